package pl.tallatia.api.soap;

/**
 * Reply to sendBillByIban(...).
 */
public class BillByIbanSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_SESSION_EXPIRED = 5;

	/** The ctn the server gives the bill (status 1 only). */
	int ctn;

	public BillByIbanSoapEngineResponse()
	{
	}

	public int getCtn()
	{
		return ctn;
	}
}
