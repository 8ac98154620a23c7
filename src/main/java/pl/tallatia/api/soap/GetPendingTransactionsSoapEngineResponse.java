/*
 * Lists the user's pending transactions together with the status code of the request.
 */
package pl.tallatia.api.soap;

import java.util.ArrayList;

/**
 * Reply to getPendingTransactions().
 */
public class GetPendingTransactionsSoapEngineResponse extends SoapEngineResponse
{
	/**
	 * Here 0 is a valid server code meaning nothing is pending; the base's -1 still marks a reply
	 * that was never parsed.
	 */
	public static final int STATUS_NO_PENDING_TRANSACTIONS = 0;
	public static final int STATUS_OK                      = 1;
	public static final int STATUS_SESSION_EXPIRED         = 5;

	/** The pending transactions of a status 1 reply. */
	final ArrayList<PendingTransaction> alPendingTransactions = new ArrayList<PendingTransaction>();

	public GetPendingTransactionsSoapEngineResponse()
	{
	}

	/**
	 * Returns the field itself rather than a copy, so a caller's changes to the list show in this
	 * response.
	 */
	public ArrayList<PendingTransaction> getPendingTransactions()
	{
		return alPendingTransactions;
	}
}
