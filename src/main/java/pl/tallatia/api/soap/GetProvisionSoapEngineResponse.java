package pl.tallatia.api.soap;

/**
 * Reply to sendBillGetProvision(...).
 */
public class GetProvisionSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_SESSION_EXPIRED = 5;

	/** The provision (several comma-separated values are summed; status 1 only). */
	int provision;
	boolean badCard;

	public GetProvisionSoapEngineResponse()
	{
	}

	public int getProvision()
	{
		return provision;
	}

	public boolean isBadCard()
	{
		return badCard;
	}
}
