/*
 * Status codes for authorising a card with a code and PIN. The reply carries no data of its own,
 * only the inherited status and connection fields.
 */
package pl.tallatia.api.soap;

/**
 * Reply to authorizeCard(code, cardId, pin).
 */
public class CardsAuthorizeSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                      = 1;
	public static final int STATUS_NO_FREEZE_MONEY         = 2;
	public static final int STATUS_CARD_NOT_FOUND          = 3;
	public static final int STATUS_CARD_ALREADY_AUTHORIZED = 4;
	public static final int STATUS_SESSION_EXPIRED         = 5;
	/**
	 * No constant is defined for 6, so a reply with that code matches none of these constants.
	 */
	public static final int STATUS_ERROR                   = 7;
	public static final int STATUS_BAD_AUTHORIZATION_CODE  = 8;
	public static final int STATUS_CARD_BLOCKED            = 9;

	public CardsAuthorizeSoapEngineResponse()
	{
	}
}
