/*
 * Wraps each wallet operation (add, list and remove for documents and for receipts) as a SOAP call
 * made through a shared SoapEngine. Each public method first checks how long the session token has
 * been idle and logs in again through the engine if needed. It then runs a private *Part method
 * that builds the request, sends it over HttpTransportSE and parses the reply into a new response
 * object. If that reply has status 5, the method logs in once more and repeats the call a single
 * time. The engine supplies the namespace, URL, session token and request factory, and it is
 * expected to refresh that token during autoLogin.
 */
package pl.tallatia.api.soap;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.tallatia.api.soap.wallet.Document;
import pl.tallatia.api.soap.wallet.Receipt;
import pl.tallatia.api.soap.wallet.WalletDocumentAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletDocumentRemoveSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletDocumentsListSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptRemoveSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptsListSoapEngineResponse;
import pl.tallatia.api.util.Log;

public class SoapEngineWallet {
	/**
	 * Built from SoapEngine rather than this class, so log lines from these methods appear under
	 * the SoapEngine tag.
	 */
	private static final String TAG = SoapEngine.class.getSimpleName();

	/**
	 * Returns the result of the last request sent. If a login attempt fails, it returns the
	 * response object that autoLogin was given instead. Only one retry is made, so a second status
	 * 5 reply is returned to the caller unchanged.
	 */
	public WalletDocumentAddSoapEngineResponse walletDocumentAdd(Document document, SoapEngine soapEngine) {
		Log.logCurrentMethodName(TAG);
		WalletDocumentAddSoapEngineResponse response = new WalletDocumentAddSoapEngineResponse();
		// auto-login if the token has been idle for more than 10 minutes
		boolean loginNotNeeded = true;
		// The comparison is strict, so a token idle for exactly TOKEN_EXPIRATION_TIME milliseconds
		// is still used without a new login.
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			// The fresh response is passed in so that autoLogin can record its failure details
			// there. That object is returned as is when login fails.
			loginNotNeeded = soapEngine.autoLogin(response);
		}
		if (loginNotNeeded) {
			response = walletDocumentAddPart(document, soapEngine);
			// connectionStatus is set to 0 only once a status has been parsed. A value of 1 is
			// treated as a failed exchange, and it is returned without a retry.
			if (response.connectionStatus == 1) { 
				return response;
			} else 
				if (response.status == 5) {
					if (soapEngine.autoLogin(response)) {
						response = walletDocumentAddPart(document, soapEngine);
					} else {
						return response;
					}
			}
		} else {
			return response;
		}
		return response;
	}

	/**
	 * Sends documentAdd with the token, name, type, optional barcode and a photos element that
	 * wraps one userParam list of file IDs. It returns a new response each time and never reuses
	 * the caller's object.
	 */
	private WalletDocumentAddSoapEngineResponse walletDocumentAddPart(Document document, SoapEngine soapEngine) {
		SoapObject soPhotos = new SoapObject(soapEngine.getNamespace(), "photos");
		SoapObject soUserParam = new SoapObject(soapEngine.getNamespace(), "userParam");
		for (int i = 0; i < document.getFilesIDs().size(); i++) {
			// Each file ID is keyed by its list index. With IDs [a, b], the entries are ("0", a,
			// 0) and ("1", b, 1). Receipts use the fixed key "id" instead.
			soUserParam.addSoapObject(soapEngine.addUserParam(Integer.toString(i), document.getFilesIDs().get(i), i));
		}
		soPhotos.addSoapObject(soUserParam);

		SoapObject request = soapEngine.createSoapRequest("documentAdd");
		request.addProperty("token", soapEngine.getSessionToken());
		request.addProperty("name", document.getName());
		request.addProperty("type", document.getDocumentTypeAsString());
		// The barcode is sent only for gift cards. Every other document type omits the element
		// entirely.
		if (document.getDocumentType() == Document.DOCUMENT_TYPE.GIFT_CARD) {
			request.addProperty("barcode", document.getBarcode());
		}
		request.addSoapObject(soPhotos);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletDocumentAddSoapEngineResponse response = new WalletDocumentAddSoapEngineResponse();
		// The second argument is the connection timeout in milliseconds, which is 40 seconds. The
		// endpoint URL is also passed as the SOAP action in the call below.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		SoapObject so;
		try {
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		} catch (Exception e) {
			// On a transport failure, the response is returned without going through
			// handleException. Status and error text stay at their initial values.
			return response;
		}
		// A body that is not a SoapObject or has no numeric status leaves status unset, and a
		// SOAP fault's message goes to errorMsg; connectionStatus is set only after status parsed.
		try {
			so = SoapEngine.getSoapObjectFromEnvelope(envelope);
			response.status = Integer.parseInt(so.getPropertyAsString("status"));
			response.connectionStatus = 0;
		} catch (Exception e) {
			SoapEngine.handleException(response, e);
		}
		return response;
	}

	/**
	 * Follows the same idle check, first attempt and single retry on status 5 as
	 * walletDocumentAdd.
	 */
	public WalletDocumentsListSoapEngineResponse walletDocumentsList(SoapEngine soapEngine) {
		Log.logCurrentMethodName(TAG);
		WalletDocumentsListSoapEngineResponse response = new WalletDocumentsListSoapEngineResponse();
		// auto-login if the token has been idle for more than 10 minutes
		boolean loginNotNeeded = true;
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			loginNotNeeded = soapEngine.autoLogin(response);
		}
		if (loginNotNeeded) {	
			response = walletDocumentsListPart(soapEngine);
			if (response.connectionStatus == 1) {
				return response;
			} else 
				if (response.status == 5) {
					if (soapEngine.autoLogin(response)) {
						response = walletDocumentsListPart(soapEngine);
					} else {
						return response;
					}
			}
		} else {
			return response;
		}
		return response;
	}

	/**
	 * Sends documentsList with only the token. When the status is 1, it fills
	 * response.allDocuments with one Document per child of the documents element, in server order.
	 */
	private WalletDocumentsListSoapEngineResponse walletDocumentsListPart(SoapEngine soapEngine) {
		SoapObject request = soapEngine.createSoapRequest("documentsList");
		request.addProperty("token", soapEngine.getSessionToken());

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletDocumentsListSoapEngineResponse response = new WalletDocumentsListSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		SoapObject so;
		try {
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		} catch (Exception e1) {
			return response;
		}
		try {
			// The body is cast directly instead of going through getSoapObjectFromEnvelope. A
			// fault body therefore throws here and is swallowed below, leaving status and
			// connectionStatus unset.
			so = (SoapObject) envelope.bodyIn;
			response.status = Integer.parseInt(so.getPropertyAsString("status"));
			response.connectionStatus = 0;
			// The list is read only for status 1. Any other status returns an empty allDocuments.
			if (response.status == 1) {
				SoapObject sodocuments = ((SoapObject) so.getProperty("documents"));
				for (int i = 0; i < sodocuments.getPropertyCount(); i++) {
					ArrayList<String> photosIDs = new ArrayList<String>();
					SoapObject sodocument = (SoapObject) sodocuments.getProperty(i);

					// get all photos to parse them
					SoapObject sophotos = (SoapObject) sodocument.getProperty("photos");
					for (int j = 0; j < sophotos.getPropertyCount(); j++) {
						SoapObject sophoto = (SoapObject) sophotos.getProperty(j);
						photosIDs.add(sophoto.getPropertyAsString("id"));
					}
					// Each document needs id, name, type and a photos element. If one is missing,
					// an exception ends the loop. Documents parsed earlier stay in the list, and
					// the status is already set.
					String id = sodocument.getPropertyAsString("id");
					String name = sodocument.getPropertyAsString("name");
					Document.DOCUMENT_TYPE type = Document.getDocumentType(sodocument.getPropertyAsString("type"));
					String barcode = null;
					// barcode optional
					if (type == Document.DOCUMENT_TYPE.GIFT_CARD) {
						// When a gift card has no barcode property, the lookup throws and the
						// document is added with a null barcode instead of being dropped.
						try {
							barcode = sodocument.getPropertyAsString("barcode");
							Document d = new Document(photosIDs, name, type, barcode);
							d.setId(id);
							response.allDocuments.add(d);
						} catch (Exception e) {
							Document d = new Document(photosIDs, name, type, null);
							d.setId(id);
							response.allDocuments.add(d);
						}
					} else {
						// Non-gift-card documents use the three-argument constructor and never
						// read a barcode, even if the server sends one.
						Document d = new Document(photosIDs, name, type);
						d.setId(id);
						response.allDocuments.add(d);
					}
				}
			}
		} catch (Exception e) {

		}
		return response;
	}

	/**
	 * Uses the same login check and single retry on status 5 as the other public methods. The
	 * receipt is passed unchanged to both attempts.
	 */
	public WalletReceiptAddSoapEngineResponse walletReceiptAdd(Receipt receipt, SoapEngine soapEngine) {
		Log.logCurrentMethodName(TAG);
		WalletReceiptAddSoapEngineResponse response = new WalletReceiptAddSoapEngineResponse();
		// auto-login if the token has been idle for more than 10 minutes
		boolean loginNotNeeded = true;
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			loginNotNeeded = soapEngine.autoLogin(response);
		}
		if (loginNotNeeded) {
			response = walletReceiptAddPart(receipt, soapEngine);
			if (response.connectionStatus == 1) {
				return response;
			} else 
				if (response.status == 5) {
					if (soapEngine.autoLogin(response)) {
						response = walletReceiptAddPart(receipt, soapEngine);
					} else {
						return response;
					}
			}
		} else {
			return response;
		}
		return response;
	}

	/**
	 * Builds the receiptAdd request from the receipt's name, amount, creation date and file IDs.
	 * The reply is parsed the same way as in walletDocumentAddPart.
	 */
	private WalletReceiptAddSoapEngineResponse walletReceiptAddPart(Receipt receipt, SoapEngine soapEngine) {
		SoapObject soPhotos = new SoapObject(soapEngine.getNamespace(), "photos");
		SoapObject soUserParam = new SoapObject(soapEngine.getNamespace(), "userParam");
		for (int i = 0; i < receipt.getFilesIDs().size(); i++) {
			// Every entry uses the key "id" and differs only by its index, unlike documents, whose
			// keys are the index strings.
			soUserParam.addSoapObject(soapEngine.addUserParam("id", receipt.getFilesIDs().get(i), i));
		}
		soPhotos.addSoapObject(soUserParam);

		SoapObject request = soapEngine.createSoapRequest("receiptAdd");
		request.addProperty("token", soapEngine.getSessionToken());
		request.addProperty("name", receipt.getName());
		request.addProperty("amount", receipt.getAmount());
		// The date is sent in whatever form Receipt.getDate returns. List parsing later reads it
		// back from the created property.
		request.addProperty("created", receipt.getDate());
		request.addSoapObject(soPhotos);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletReceiptAddSoapEngineResponse response = new WalletReceiptAddSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		SoapObject so;
		try {
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		} catch (Exception e) {
			return response;
		}
		try {
			so = SoapEngine.getSoapObjectFromEnvelope(envelope);
			response.status = Integer.parseInt(so.getPropertyAsString("status"));
			response.connectionStatus = 0;
		} catch (Exception e) {
			SoapEngine.handleException(response, e);
		}
		return response;
	}

	/**
	 * Uses the same login check and single retry on status 5 as the other public methods, around
	 * walletReceiptsListPart.
	 */
	public WalletReceiptsListSoapEngineResponse walletReceiptsList(SoapEngine soapEngine) {
		Log.logCurrentMethodName(TAG);
		WalletReceiptsListSoapEngineResponse response = new WalletReceiptsListSoapEngineResponse();
		// auto-login if the token has been idle for more than 10 minutes
		boolean loginNotNeeded = true;
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			loginNotNeeded = soapEngine.autoLogin(response);
		}
		if (loginNotNeeded) {
			response = walletReceiptsListPart(soapEngine);
			if (response.connectionStatus == 1) {
				return response;
			} else 
				if (response.status == 5) {
					if (soapEngine.autoLogin(response)) {
						response = walletReceiptsListPart(soapEngine);
					} else {
						return response;
					}
			}
		} else {
			return response;
		}
		return response;
	}

	/**
	 * Sends receiptsList with only the token. On status 1, it builds one Receipt per child of the
	 * receipts element from its photo IDs, name, amount and created date.
	 */
	private WalletReceiptsListSoapEngineResponse walletReceiptsListPart(SoapEngine soapEngine) {
		SoapObject request = soapEngine.createSoapRequest("receiptsList");
		request.addProperty("token", soapEngine.getSessionToken());

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletReceiptsListSoapEngineResponse response = new WalletReceiptsListSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);

		SoapObject so;
		try {
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		} catch (Exception e1) {
			return response;
		}
		try {
			// As with documents, the body is cast directly, so a fault reply ends in the catch
			// below with no status set.
			so = (SoapObject) envelope.bodyIn;
			response.status = Integer.parseInt(so.getPropertyAsString("status"));
			response.connectionStatus = 0;
			if (response.status == 1) {
				SoapObject soreceipts = ((SoapObject) so.getProperty("receipts"));
				for (int i = 0; i < soreceipts.getPropertyCount(); i++) {
					ArrayList<String> photosIDs = new ArrayList<String>();
					SoapObject soreceipt = (SoapObject) soreceipts.getProperty(i);

					// get all photos to parse them
					SoapObject sophotos = (SoapObject) soreceipt.getProperty("photos");
					for (int j = 0; j < sophotos.getPropertyCount(); j++) {
						SoapObject sophoto = (SoapObject) sophotos.getProperty(j);
						photosIDs.add(sophoto.getPropertyAsString("id"));
					}

					String id = soreceipt.getPropertyAsString("id");
					String name = soreceipt.getPropertyAsString("name");
					String amount = soreceipt.getPropertyAsString("amount");
					// Amount and date are kept as the server's strings and passed straight to the
					// Receipt constructor.
					String date = soreceipt.getPropertyAsString("created");
					
					Receipt receipt = new Receipt(photosIDs, name, amount, date);
					receipt.setId(id);
					response.allReceipts.add(receipt);
				}
			}
		} catch (Exception e) {
			// Parsing stops at the first bad receipt. Receipts parsed so far are still returned,
			// together with the status that was already read.
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Does not log the method name, unlike the add and list methods. Otherwise it uses the same
	 * login check and single retry on status 5.
	 */
	public WalletReceiptRemoveSoapEngineResponse receiptRemove(String id, SoapEngine soapEngine) {
		WalletReceiptRemoveSoapEngineResponse response = new WalletReceiptRemoveSoapEngineResponse();
		// auto-login if the token has been idle for more than 10 minutes
		boolean loginNotNeeded = true;
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			loginNotNeeded = soapEngine.autoLogin(response);
		}
		if (loginNotNeeded) {
			response = receiptRemovePart(id, soapEngine);
			if (response.connectionStatus == 1) {
				return response;
			} else if (response.status == 5) {
				if (soapEngine.autoLogin(response)) {
					response = receiptRemovePart(id, soapEngine);
				} else {
					return response;
				}
			}
		} else {
			return response;
		}
		return response;
	}
	
	/**
	 * Sends receiptRemove with the token and the given receipt ID. The outcome is only the numeric
	 * status, and no payload is parsed.
	 */
	private WalletReceiptRemoveSoapEngineResponse receiptRemovePart(String id, SoapEngine soapEngine) {
		SoapObject request = soapEngine.createSoapRequest("receiptRemove");
		request.addProperty("token", soapEngine.getSessionToken());
		request.addProperty("receiptId", id);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletReceiptRemoveSoapEngineResponse response = new WalletReceiptRemoveSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		SoapObject so;
		try {
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		} catch (Exception e) {
			// Unlike the add methods, a transport failure goes through handleException, so the
			// caller can inspect its details on the response.
			SoapEngine.handleException(response, e);
			return response;
		}
		try {
			so = SoapEngine.getSoapObjectFromEnvelope(envelope);
			response.status = Integer.parseInt(so.getPropertyAsString("status"));
			response.connectionStatus = 0;
		} catch (SoapFault e) {
			SoapEngine.handleException(response, e);
		}
		return response;
	}
	
	/**
	 * Uses the same login check and single retry on status 5 as receiptRemove, around
	 * documentRemovePart.
	 */
	public WalletDocumentRemoveSoapEngineResponse documentRemove(String id, SoapEngine soapEngine) {
		WalletDocumentRemoveSoapEngineResponse response = new WalletDocumentRemoveSoapEngineResponse();
		// auto-login if the token has been idle for more than 10 minutes
		boolean loginNotNeeded = true;
		if (soapEngine.getTokenLastUsageTime() + SoapEngine.TOKEN_EXPIRATION_TIME < System.currentTimeMillis()) {
			loginNotNeeded = soapEngine.autoLogin(response);
		}
		if (loginNotNeeded) {
			response = documentRemovePart(id, soapEngine);
			if (response.connectionStatus == 1) {
				return response;
			} else if (response.status == 5) {
				if (soapEngine.autoLogin(response)) {
					response = documentRemovePart(id, soapEngine);
				} else {
					return response;
				}
			}
		} else {
			return response;
		}
		return response;
	}
	
	/**
	 * Sends documentRemove with the token and documentId. Its error handling matches
	 * receiptRemovePart: transport errors go to handleException, and only SoapFault is caught
	 * while parsing.
	 */
	private WalletDocumentRemoveSoapEngineResponse documentRemovePart(String id, SoapEngine soapEngine) {
		SoapObject request = soapEngine.createSoapRequest("documentRemove");
		request.addProperty("token", soapEngine.getSessionToken());
		request.addProperty("documentId", id);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		WalletDocumentRemoveSoapEngineResponse response = new WalletDocumentRemoveSoapEngineResponse();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(soapEngine.getUrl(), 40000);
		SoapObject so;
		try {
			androidHttpTransport.call(soapEngine.getUrl(), envelope);
		} catch (Exception e) {
			SoapEngine.handleException(response, e);
			return response;
		}
		try {
			so = SoapEngine.getSoapObjectFromEnvelope(envelope);
			response.status = Integer.parseInt(so.getPropertyAsString("status"));
			response.connectionStatus = 0;
		} catch (SoapFault e) {
			SoapEngine.handleException(response, e);
		}
		return response;
	}
}
