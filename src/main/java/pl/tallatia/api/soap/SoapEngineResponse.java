package pl.tallatia.api.soap;

/**
 * Base of every SOAP response. The engine fills it: status is the server's status code of the
 * operation, connectionStatus tells how the exchange went.
 */
public class SoapEngineResponse
{
	/**
	 * The server's status code. -1 until a reply is parsed; no task maps -1, so a failed exchange
	 * reaches the listener's onUnexpectedError.
	 */
	protected int status = -1;

	/**
	 * 0 = reply parsed; 1 = no reply (the start value: transport failure, or the automatic login
	 * got none); 2 = automatic login refused (its status in loginStatus); 3 = HTTP status recorded
	 * but the reply was a SOAP fault (message in errorMsg).
	 */
	protected byte connectionStatus = 1;

	/** HTTP status of the exchange (extended transport only), 0 when unknown. */
	int httpStatus;

	/** The SOAP fault string, when the reply was a fault. */
	String errorMsg;

	/** The refused automatic login's status (with connectionStatus 2). */
	int loginStatus;

	public SoapEngineResponse()
	{
	}

	public int getStatus()
	{
		return status;
	}

	public byte getConnectionStatus()
	{
		return connectionStatus;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}

	public int getHttpStatus()
	{
		return httpStatus;
	}

	public int getLoginStatus()
	{
		return loginStatus;
	}
}
