/*
 * Status codes for an IBAN check. The reply carries nothing beyond the inherited status and
 * connection fields.
 */
package pl.tallatia.api.soap;

/**
 * Reply to sendBillCheckIban(iban).
 */
public class BillCheckIbanSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_SESSION_EXPIRED = 5;

	public BillCheckIbanSoapEngineResponse()
	{
	}
}
