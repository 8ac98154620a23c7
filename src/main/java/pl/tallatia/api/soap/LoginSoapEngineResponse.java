package pl.tallatia.api.soap;

/**
 * Reply to login(): on status 1 the engine keeps the session token.
 */
public class LoginSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                      = 1;
	public static final int STATUS_INVALID_CODE            = 2;
	public static final int STATUS_ACCOUNT_SUSPENDED       = 3;
	public static final int STATUS_NO_USER_WITH_SUCH_PHONE = 4;
	public static final int STATUS_MOBILE_ACCESS_DISABLED  = 5;
	public static final int STATUS_INVALID_PARTNER_ID      = 6;
	public static final int STATUS_PLATFORM_DENIED         = 7;
	public static final int STATUS_APP_DEPRECATED          = 9;

	/**
	 * The session token on status 1 ("" when the reply has none).
	 */
	String token;

	public LoginSoapEngineResponse()
	{
	}
}
