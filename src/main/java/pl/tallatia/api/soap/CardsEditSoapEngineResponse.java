/*
 * Status codes for editing a card. Codes 2 and 3 concern the number typed, and 4 is a general
 * refusal to edit; no other data is returned.
 */
package pl.tallatia.api.soap;

/**
 * Reply to cardsEdit(...).
 */
public class CardsEditSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                              = 1;
	public static final int STATUS_INVALID_CARD_NUMBER             = 2;
	public static final int STATUS_CARD_ALREADY_EXISTS_IN_DATABASE = 3;
	public static final int STATUS_CANNOT_EDIT_CARD                = 4;
	public static final int STATUS_SESSION_EXPIRED                 = 5;

	public CardsEditSoapEngineResponse()
	{
	}
}
