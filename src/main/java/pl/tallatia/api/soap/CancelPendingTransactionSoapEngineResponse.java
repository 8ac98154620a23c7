/*
 * Status codes for cancelling a pending transaction. Code 2 is a general error and 3 means the
 * payment could not be cancelled; both are read through the inherited getStatus().
 */
package pl.tallatia.api.soap;

/**
 * Reply to cancelPendingTransaction(paymentId).
 */
public class CancelPendingTransactionSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                    = 1;
	public static final int STATUS_ERROR                 = 2;
	public static final int STATUS_CANNOT_CANCEL_PAYMENT = 3;
	public static final int STATUS_SESSION_EXPIRED       = 5;

	public CancelPendingTransactionSoapEngineResponse()
	{
	}
}
