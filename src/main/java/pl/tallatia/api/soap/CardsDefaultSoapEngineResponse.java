/*
 * Status codes for making a card the default one. The reply carries only the inherited status
 * fields.
 */
package pl.tallatia.api.soap;

/**
 * Reply to cardsDefault(cardId).
 */
public class CardsDefaultSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                    = 1;
	public static final int STATUS_CANNOT_SET_AS_DEFAULT = 2;
	public static final int STATUS_SESSION_EXPIRED       = 5;

	public CardsDefaultSoapEngineResponse()
	{
	}
}
