/*
 * Status codes for adding a wallet document. Code 3 concerns the image type and 6 the document
 * type.
 */
package pl.tallatia.api.soap.wallet;

import pl.tallatia.api.soap.SoapEngineResponse;

/**
 * Reply to walletDocumentAdd(document).
 */
public class WalletDocumentAddSoapEngineResponse extends SoapEngineResponse
{
	public static final int STATUS_OK                = 1;
	public static final int STATUS_FAILED            = 2;
	public static final int STATUS_BAD_IMAGE_TYPE    = 3;
	public static final int STATUS_SESSION_EXPIRED   = 5;
	public static final int STATUS_BAD_DOCUMENT_TYPE = 6;

	public WalletDocumentAddSoapEngineResponse()
	{
	}
}
