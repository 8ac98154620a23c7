/*
 * Status codes for changing the user's limit. The reply carries only the inherited status fields.
 */
package pl.tallatia.api.soap;

/**
 * Reply to changeLimit(limit).
 */
public class ChangeLimitSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                  = 1;
	public static final int STATUS_CANNOT_CHANGE_LIMIT = 2;
	public static final int STATUS_SESSION_EXPIRED     = 5;

	public ChangeLimitSoapEngineResponse()
	{
	}
}
