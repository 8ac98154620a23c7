/*
 * Sends one HTTP POST, with an optional multipart body, to a given URL and returns the status code
 * and the response body as text in an HttpEngineResponse. Each call creates its own
 * DefaultHttpClient, sets the connection and read timeouts, executes the request and shuts the
 * client down in a finally block. Any failure from executing the request or reading the body, a
 * timeout included, is thrown to the caller, and no partial response is returned.
 */
package pl.tallatia.eurofloris.rest;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import pl.tallatia.api.mpm.util.SimpleLog;

public class HttpEngine {

	private final static String TAG = HttpEngine.class.getSimpleName();
	
	/**
	 * Used for both the connection timeout and the socket read timeout, in milliseconds: 30 * 1000
	 * = 30000.
	 */
	private static final int TIMEOUT_SECONDS = 30;
	
	public static HttpEngineResponse sendRequest(String url, MultipartEntity multipartEntity) throws SocketTimeoutException, ClientProtocolException, IOException {
    	
		HttpEngineResponse httpEngineResponse = new HttpEngineResponse();
    	
    	SimpleLog.d("sending request to " + url);

    	int statusCode = 0;
    	String content = "";
    	
    	HttpClient httpclient = new DefaultHttpClient();
    	HttpPost httppost = new HttpPost(url);
    	
    	HttpParams httpParameters = httpclient.getParams();
    	HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_SECONDS*1000);
    	HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SECONDS*1000);
    	// The request is given the client's own parameter object, so the same two timeouts also
    	// apply at request level.
    	httppost.setParams(httpParameters);

    	// A null entity is accepted and the POST goes out without a body, as in the discount,
    	// delivery cost and order status calls.
    	httppost.setEntity(multipartEntity);
    	
    	HttpResponse response;
    	try {
    		response = httpclient.execute(httppost);
    	
    		statusCode = response.getStatusLine().getStatusCode();
    		httpEngineResponse.setStatus(statusCode);
    	
    		SimpleLog.d("HTTP " + statusCode);
       	
    		// zwrocone elementy
    		HttpEntity httpEntity = response.getEntity();

    		// jesli cos zwrocono - pobieramy
    		if (httpEntity != null) {
    			// pobieramy rezultat
    			content = EntityUtils.toString(httpEntity);

    			SimpleLog.d("content " + content);
    			httpEngineResponse.setContent(content);
    		
    		} else { // dostalismy null - zwracamy pusty content
    		
    			httpEngineResponse.setContent("");
    		
    		}
    	} finally {
    		// Each call builds its own client, so its connections are released here on every path.
    		httpclient.getConnectionManager().shutdown();
    	}
		
		return httpEngineResponse;
    }
}
