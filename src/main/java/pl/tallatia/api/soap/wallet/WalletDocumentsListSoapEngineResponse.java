package pl.tallatia.api.soap.wallet;

import java.util.ArrayList;

import pl.tallatia.api.soap.SoapEngineResponse;

/**
 * Reply to walletDocumentsList().
 */
public class WalletDocumentsListSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK              = 1;
	public static final int STATUS_FAILED          = 2;
	public static final int STATUS_SESSION_EXPIRED = 5;

	/** The documents of a status 1 reply (public: SoapEngineWallet fills it from another package). */
	public final ArrayList<Document> allDocuments = new ArrayList<Document>();

	public WalletDocumentsListSoapEngineResponse()
	{
	}

	public ArrayList<Document> getAllDocuments()
	{
		return allDocuments;
	}
}
