/*
 * Status codes for removing a card. The reply carries only the inherited status fields.
 */
package pl.tallatia.api.soap;

/**
 * Reply to cardsRemove(cardId).
 */
public class CardsRemoveSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                 = 1;
	public static final int STATUS_CANNOT_DELETE_CARD = 2;
	public static final int STATUS_SESSION_EXPIRED    = 5;

	public CardsRemoveSoapEngineResponse()
	{
	}
}
