/*
 * Status codes for removing a wallet document. Code 3 means no document with that id exists, and 2
 * is a general failure.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

/**
 * Reply to documentRemove(id).
 */
public class WalletDocumentRemoveSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                = 1;
	public static final int STATUS_FAILED            = 2;
	public static final int STATUS_NO_DOCUMENT_FOUND = 3;
	public static final int STATUS_SESSION_EXPIRED   = 5;

	public WalletDocumentRemoveSoapEngineResponse()
	{
	}
}
