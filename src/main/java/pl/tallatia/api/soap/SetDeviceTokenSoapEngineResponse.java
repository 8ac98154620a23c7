/*
 * Status codes for sending the device token. The reply carries only the inherited status fields.
 */
package pl.tallatia.api.soap;

/**
 * Reply to setDeviceToken().
 */
public class SetDeviceTokenSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_SESSION_EXPIRED = 5;

	public SetDeviceTokenSoapEngineResponse()
	{
	}
}
