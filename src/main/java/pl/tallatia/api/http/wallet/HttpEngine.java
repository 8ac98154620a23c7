/*
 * Uploads receipt, document and card photos and fetches a stored photo from a file server, each as
 * a multipart POST. Every public method first calls beforeRequest, which tries an automatic login
 * through the shared SoapEngine. A request is sent only when that login reports a working
 * connection and a live session; the path is built from an action, the session token and any id.
 * Failures are not thrown but come back as connection and status codes in the returned response.
 * Once an upload is attempted, the resized copies in the cache are cleared whatever the outcome.
 */
package pl.tallatia.api.http.wallet;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import pl.tallatia.api.core.VersionManager;
import pl.tallatia.api.soap.SoapEngine;

public class HttpEngine {
	private static final String TAG = HttpEngine.class.getSimpleName();
	/**
	 * Static and set by every constructor, so all instances use the host chosen by the most
	 * recently built one.
	 */
	private static String URL_HOST;
	private final SoapEngine mSoapEngine;
	private final Context mContext;
	private static final int TIMEOUT_SECONDS = 30;

	public HttpEngine(Context context, SoapEngine soapEngine) {
		// Only RELEASE uses the main host; ALPHA and BETA use the beta host. Either host can be
		// overridden by a system property of the same name.
		if (VersionManager.sRelease == VersionManager.ReleaseType.RELEASE) {
			URL_HOST = System.getProperty("wallet.example", "https://wallet.example") + "/filesManager/";
		} else {
			URL_HOST = System.getProperty("beta.wallet.example", "https://beta.wallet.example") + "/filesManager/";
		}
		mContext = context;
		mSoapEngine = soapEngine;
	}

	/**
	 * Returns the photo as an open stream that the caller reads and closes. The path is
	 * view/<token>/<photoId>, and the multipart body is empty.
	 */
	public TallatiaApiHttpEngineDownloadImageResponse viewPhoto(String photoId) {
		TallatiaApiHttpEngineResponse beforeRequest = beforeRequest();
		TallatiaApiHttpEngineDownloadImageResponse response = new TallatiaApiHttpEngineDownloadImageResponse();

		// When the connection failed or the session expired, the login outcome is copied unchanged
		// and nothing is sent.
		if (beforeRequest.getConnectionStatus() != TallatiaApiHttpEngineResponse.CONNECTION_OK
				|| beforeRequest.getStatus() == TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED) {
			response.setConnectionStatus(beforeRequest
					.getConnectionStatus());
			response.setStatus(beforeRequest.getStatus());
		} else {

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("view");
			stringBuilder.append("/");
			stringBuilder.append(mSoapEngine.getSessionToken());
			stringBuilder.append("/");
			stringBuilder.append(photoId);
			try {
				InputStream serverResponseAsInputStream = sendRequestForInputStream(
						stringBuilder.toString(),
						HttpEngineEntity.buildViewPhotoEntity(mContext));
				response.setInputStream(serverResponseAsInputStream);
				response.setStatus(TallatiaApiHttpEngineResponse.STATUS_OK);
			} catch (SocketTimeoutException ste) {
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
			} catch (AuthenticationException authenticationException) {
				response.setStatus(TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED);
			} catch (Exception e) {
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
			}
		}
		return response;

	}

	/**
	 * The path is addReceiptPhoto/<token>, and the server's reply text is parsed into the response
	 * as JSON.
	 */
	public TallatiaApiHttpEngineAddReceiptPhotoResponse addReceiptPhoto(
			File file, int bitmapWidth) {
		TallatiaApiHttpEngineResponse beforeRequest = beforeRequest();
		TallatiaApiHttpEngineAddReceiptPhotoResponse response = new TallatiaApiHttpEngineAddReceiptPhotoResponse();

		if (beforeRequest.getConnectionStatus() != TallatiaApiHttpEngineResponse.CONNECTION_OK
				|| beforeRequest.getStatus() == TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED) {
			response.setConnectionStatus(beforeRequest
					.getConnectionStatus());
			response.setStatus(beforeRequest.getStatus());
		} else {

			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("addReceiptPhoto");
			stringBuilder.append("/");
			stringBuilder.append(mSoapEngine.getSessionToken());
			try {
				String serverResponseAsString = sendRequestForString(
						stringBuilder.toString(),
						HttpEngineEntity.buildAddReceiptPhotoEntity(mContext,
								file, bitmapWidth));
				response.initializeJsonContent(serverResponseAsString);
			} catch (SocketTimeoutException ste) {
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
			} catch (Exception e) {
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
			} finally {
				// Runs after both success and failure, so this attempt's resized copies do not
				// stay in the cache.
				HttpEngineEntity.deleteResizedFiles(mContext);
			}
		}
		return response;
	}

	public TallatiaApiHttpEngineAddDocumentPhotoResponse addDocumentPhoto(
			File fileFirst, File fileSecond, int bitmapWidth) {
		TallatiaApiHttpEngineResponse beforeRequest = beforeRequest();
		TallatiaApiHttpEngineAddDocumentPhotoResponse response = new TallatiaApiHttpEngineAddDocumentPhotoResponse();

		// The same gate as the other methods, with the test inverted: the request goes ahead only
		// with a working connection and a live session.
		if (beforeRequest.getConnectionStatus() == TallatiaApiHttpEngineResponse.CONNECTION_OK
				&& beforeRequest.getStatus() != TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("addDocumentPhoto");
			stringBuilder.append("/");
			stringBuilder.append(mSoapEngine.getSessionToken());
			try {
				String serverResponseAsString = sendRequestForString(
						stringBuilder.toString(),
						HttpEngineEntity.buildAddDocumentPhotoEntity(mContext,
								fileFirst, fileSecond, bitmapWidth));
				response.initializeJsonContent(serverResponseAsString);
			} catch (SocketTimeoutException ste) {
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
				ste.printStackTrace();
			} catch (Exception e) {
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
				e.printStackTrace();
			} finally {
				// Unlike the other uploads, this one also deletes the caller's source files, so
				// they must not be needed afterwards. A null fileSecond is skipped.
				HttpEngineEntity.deleteResizedFiles(mContext);
				try {
					fileFirst.getCanonicalFile().delete();
					if (fileSecond != null) {
						fileSecond.getCanonicalFile().delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			response.setConnectionStatus(beforeRequest
					.getConnectionStatus());
			response.setStatus(beforeRequest.getStatus());
		}
		return response;
	}

	/**
	 * The path is addCardPhoto/<token>/<cardId>; a null cardBack sends only the front image.
	 */
	public TallatiaApiHttpEngineAddCardPhotoResponse addCardPhoto(
			String cardId, File cardFront, File cardBack, int bitmapWidth) {
		TallatiaApiHttpEngineResponse beforeRequest = beforeRequest();
		TallatiaApiHttpEngineAddCardPhotoResponse response = new TallatiaApiHttpEngineAddCardPhotoResponse();

		if (beforeRequest.getConnectionStatus() != TallatiaApiHttpEngineResponse.CONNECTION_OK
				|| beforeRequest.getStatus() == TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED) {
			response.setConnectionStatus(beforeRequest
					.getConnectionStatus());
			response.setStatus(beforeRequest.getStatus());
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("addCardPhoto");
			stringBuilder.append("/");
			stringBuilder.append(mSoapEngine.getSessionToken());
			stringBuilder.append("/");
			stringBuilder.append(cardId);
			try {
				String serverResponseAsString = sendRequestForString(
						stringBuilder.toString(),
						HttpEngineEntity.buildAddCardPhotoEntity(mContext,
								cardFront, cardBack, bitmapWidth));
				response.initializeJsonContent(serverResponseAsString);
			} catch (SocketTimeoutException ste) {
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_TIMEOUT);
			} catch (Exception e) {
				response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
			} finally {
				HttpEngineEntity.deleteResizedFiles(mContext);
			}
		}

		return response;
	}

	/**
	 * Yields one of three outcomes. A successful login gives CONNECTION_OK and leaves the status
	 * untouched. A refused login gives CONNECTION_OK with STATUS_SESSION_EXPIRED. An
	 * HttpResponseException during login gives CONNECTION_ERROR with STATUS_NO_STATUS. Only that
	 * exception type is caught here.
	 */
	private TallatiaApiHttpEngineResponse beforeRequest() {
		TallatiaApiHttpEngineResponse response = new TallatiaApiHttpEngineResponse();
		try {
			boolean autologin = mSoapEngine.sendAutoLogin();
			if (!autologin) {
				response.setStatus(TallatiaApiHttpEngineResponse.STATUS_SESSION_EXPIRED);
			}
			response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_OK);
		} catch (HttpResponseException e) {
			response.setConnectionStatus(TallatiaApiHttpEngineResponse.CONNECTION_ERROR);
			response.setStatus(TallatiaApiHttpEngineResponse.STATUS_NO_STATUS);
		}
		return response;
	}

	/**
	 * The HTTP status is not checked on this path, so whatever body the server sends is returned
	 * for parsing.
	 */
	private String sendRequestForString(String urlAction,
			MultipartEntity multipartEntity)
			throws SocketTimeoutException, Exception {
		HttpResponse httpResponse = sendRequest(urlAction, multipartEntity);
		HttpEntity httpEntityResponse = httpResponse.getEntity();
		String responseAsString = EntityUtils.toString(httpEntityResponse);
		if (httpEntityResponse == null) {
			throw new Exception();
		}
		return responseAsString;
	}

	/**
	 * Only this path turns a 401 into AuthenticationException. The returned stream stays open and
	 * belongs to the caller.
	 */
	private InputStream sendRequestForInputStream(String urlAction,
			MultipartEntity multipartEntity)
			throws SocketTimeoutException, Exception, AuthenticationException {
		HttpResponse httpResponse = sendRequest(urlAction, multipartEntity);
		if (httpResponse.getStatusLine().getStatusCode() == 401) {
			throw new AuthenticationException();
		}
		HttpEntity httpEntityResponse = httpResponse.getEntity();
		InputStream inputStreamContent = httpEntityResponse.getContent();
		if (inputStreamContent == null) {
			throw new Exception();
		}
		return inputStreamContent;
	}

	/**
	 * Appends the action to URL_HOST and uses a fresh client for each call. Connect and read
	 * timeouts are 30 * 1000 = 30000 ms, and the POST carries a Basic Authorization header.
	 */
	private HttpResponse sendRequest(String urlAction,
			MultipartEntity multipartEntity)
			throws SocketTimeoutException, Exception {
		String url = new StringBuilder(URL_HOST).append(urlAction).toString();
		try {

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_SECONDS * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SECONDS
					* 1000);
			// NO_WRAP keeps the encoded value on a single line, as a header value needs.
			String base64EncodedCredentials = "Basic "
					+ Base64.encodeToString("API_USER:API_PASSWORD".getBytes(),
							Base64.NO_WRAP);
			httpPost.setHeader("Authorization", base64EncodedCredentials);
			httpPost.setParams(httpParameters);
			httpPost.setEntity(multipartEntity);
			return httpClient.execute(httpPost);
		} catch (Exception e) {
			throw e;
		}
	}

}
