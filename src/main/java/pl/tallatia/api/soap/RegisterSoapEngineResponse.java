/*
 * Status codes for registering a new user. Unlike many replies here, 5 means an invalid card
 * number, not an expired session.
 */
package pl.tallatia.api.soap;

/**
 * Reply to register(...).
 */
public class RegisterSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                     = 1;
	public static final int STATUS_EMAIL_ALREADY_IN_DB    = 2;
	public static final int STATUS_INVALID_EMAIL_FORMAT   = 3;
	public static final int STATUS_CARD_ALREADY_IN_DB     = 4;
	public static final int STATUS_INVALID_CARD_NUMBER    = 5;
	public static final int STATUS_INVALID_PARTNER_ID     = 6;
	public static final int STATUS_PLATFORM_DENIED        = 7;
	public static final int STATUS_REQUIRED_FIELD_MISSING = 8;
	public static final int STATUS_PASSWORD_TOO_EASY      = 9;

	public RegisterSoapEngineResponse()
	{
	}
}
