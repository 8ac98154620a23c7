package pl.tallatia.api.soap.wallet;

import java.util.ArrayList;

import pl.tallatia.api.soap.SoapEngineResponse;

/**
 * Reply to walletReceiptsList().
 */
public class WalletReceiptsListSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_FAILED          = 2;
	public static final int STATUS_SESSION_EXPIRED = 5;
	public static final int STATUS_INVALID_PARTNER = 7;

	/** The receipts of a status 1 reply (public: SoapEngineWallet fills it from another package). */
	public final ArrayList<Receipt> allReceipts = new ArrayList<Receipt>();

	public WalletReceiptsListSoapEngineResponse()
	{
	}

	public ArrayList<Receipt> getAllReceipts()
	{
		return allReceipts;
	}
}
