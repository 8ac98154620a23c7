/*
 * Status codes for freezing money on a card. The reply carries only the inherited status and
 * connection fields.
 */
package pl.tallatia.api.soap;

/**
 * Reply to freezeMoney(cardId, cvc2, force).
 */
public class CardsFreezeMoneySoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                   = 1;
	public static final int STATUS_REJECT               = 2;
	public static final int STATUS_INVALID_CARD         = 3;
	public static final int STATUS_CARD_ALREADY_FREEZED = 4;
	public static final int STATUS_SESSION_EXPIRED      = 5;
	/**
	 * No constants are defined for 6 or 8, so replies with those codes match none of the names
	 * here.
	 */
	public static final int STATUS_ERROR                = 7;
	public static final int STATUS_CARD_BLOCKED         = 9;

	public CardsFreezeMoneySoapEngineResponse()
	{
	}
}
