package pl.tallatia.api.soap;

/**
 * Reply to check(phone): whether a user with that phone exists.
 */
public class CheckSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_USER_EXISTS        = 1;
	public static final int STATUS_USER_NOT_EXISTS    = 2;
	public static final int STATUS_INVALID_PARTNER_ID = 3;
	public static final int STATUS_PLATFORM_DENIED    = 4;
	public static final int STATUS_APP_DEPRECATED     = 9;

	/**
	 * The SMS code found in the raw reply in the test environment (status 1 only), else null.
	 */
	String smsTokenForTestEnv;

	public CheckSoapEngineResponse()
	{
	}
}
