/*
 * Status codes for the reply to removing a wallet receipt, compared with the status that
 * SoapEngineResponse carries. 3 reports that no receipt matched the id, and 5 has the same value
 * as in the other wallet replies.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

/**
 * Reply to receiptRemove(id).
 */
public class WalletReceiptRemoveSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK               = 1;
	public static final int STATUS_FAILED           = 2;
	public static final int STATUS_NO_RECEIPT_FOUND = 3;
	public static final int STATUS_SESSION_EXPIRED  = 5;

	public WalletReceiptRemoveSoapEngineResponse()
	{
	}
}
