/*
 * Names the status codes the server returns when a pending transaction is accepted. The engine
 * stores the code in the inherited status field, and callers compare getStatus() with these
 * constants; -1 means no reply was parsed.
 */
package pl.tallatia.api.soap;

/**
 * Reply to acceptPendingTransaction(...).
 */
public class AcceptPendingTransactionSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                     = 1;
	public static final int STATUS_PAYMENT_REFUSED        = 2;
	public static final int STATUS_CARD_ERROR             = 3;
	public static final int STATUS_CANCEL_PAYMENT_WWW     = 4;
	public static final int STATUS_SESSION_EXPIRED        = 5;
	public static final int STATUS_CARD_NOT_AUTHORIZED    = 6;
	public static final int STATUS_NO_PAYMENT             = 7;
	public static final int STATUS_USER_DAILY_LIMIT_REACH = 8;

	public AcceptPendingTransactionSoapEngineResponse()
	{
	}
}
