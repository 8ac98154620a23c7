/*
 * Status codes for the reply to adding a receipt to the wallet. The class adds only these
 * constants to SoapEngineResponse. A caller compares the reply's status with them: 1 means the
 * receipt was added, and the others name why it was not.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

/**
 * Reply to walletReceiptAdd(receipt).
 */
public class WalletReceiptAddSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                = 1;
	public static final int STATUS_FAILED            = 2;
	public static final int STATUS_BAD_IMAGE_TYPE    = 3;
	public static final int STATUS_BAD_AMOUNT_FORMAT = 4;
	public static final int STATUS_SESSION_EXPIRED   = 5;
	public static final int STATUS_INVALID_PARTNER   = 7;
	public static final int STATUS_INVALID_DATE      = 8;
	public static final int STATUS_INVALID_NAME      = 9;

	public WalletReceiptAddSoapEngineResponse()
	{
	}
}
