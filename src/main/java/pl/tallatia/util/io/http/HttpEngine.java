/*
 * Builds Apache HttpClient clients and GET, POST and PUT requests that share one User-Agent rule,
 * with bodies sent as UTF-8 text or URL-encoded forms. doHttpGetRequest ties these together: it
 * makes a fresh client, runs one GET, reads the whole body into bytes and wraps status and bytes
 * in an HttpEngineResponse. No client is kept between calls; each doHttpGetRequest creates its own
 * and shuts its connection manager down before returning.
 */
package pl.tallatia.util.io.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpEngine {

	private static final String TAG = HttpEngine.class.getSimpleName();

	/**
	 * In milliseconds, so 40 seconds; createHttpParams uses it for both the connect timeout and
	 * the socket read timeout.
	 */
	public static final int CONNECTION_TIMEOUT = 40 * 1000;

	public static HttpClient createHttpClient() {
		return new DefaultHttpClient(createHttpParams());
	}

	private static HttpParams createHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
		return params;
	}

	public static HttpGet createHttpGet(String url, String userAgent) {
		HttpGet httpGet = new HttpGet(url);
		setDefaultParams(httpGet, userAgent);
		return httpGet;
	}

	public static HttpGet createHttpGet(URI uri, String userAgent) {
		HttpGet httpGet = new HttpGet(uri);
		setDefaultParams(httpGet, userAgent);
		return httpGet;
	}

	public static HttpPost createHttpPost(String url, String userAgent) {
		HttpPost httpPost = new HttpPost(url);
		setDefaultParams(httpPost, userAgent);
		return httpPost;
	}

	/**
	 * A null content leaves the request with no entity, so it is sent without a body.
	 */
	public static HttpPost createHttpPost(String url, String content, String userAgent) {
		HttpPost httpPost = new HttpPost(url);
		setDefaultParams(httpPost, userAgent);
		if (content != null) {
			try {
				httpPost.setEntity(new StringEntity(content, HTTP.UTF_8));
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				// nie ma opcji ;)
			}
		}
		return httpPost;
	}

	/**
	 * A null parameter list becomes an empty one, so the request still carries an empty form body.
	 */
	public static HttpPost createHttpPostUrlEncodedForm(String url, List<? extends NameValuePair> parameters, String userAgent) {
		if (parameters == null)
			parameters = new ArrayList<NameValuePair>();
		HttpPost httpPost = new HttpPost(url);
		setDefaultParams(httpPost, userAgent);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		} catch (UnsupportedEncodingException uee) {
			// nie ma opcji ;)
		}
		return httpPost;
	}

	public static HttpPut createHttpPut(String url, String content, String userAgent) {
		HttpPut httpPut = new HttpPut(url);
		setDefaultParams(httpPut, userAgent);
		if (content != null) {
			try {
				httpPut.setEntity(new StringEntity(content, HTTP.UTF_8));
			} catch (java.nio.charset.UnsupportedCharsetException e) {
				// nie ma opcji ;)
			}
		}
		return httpPut;
	}

	/**
	 * Unlike the POST form variant, parameters go straight to UrlEncodedFormEntity with no null
	 * replacement.
	 */
	public static HttpPut createHttpPutUrlEncodedForm(String url, List<? extends NameValuePair> parameters, String userAgent) {
		HttpPut httpPut = new HttpPut(url);
		setDefaultParams(httpPut, userAgent);
		try {
			httpPut.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		} catch (UnsupportedEncodingException uee) {
			// nie ma opcji ;)
		}
		return httpPut;
	}

	/**
	 * Adds rather than replaces the header, so calling this twice on one request gives two
	 * User-Agent headers; a null or empty userAgent falls back to "HttpEngine/Android".
	 */
	public static void setDefaultParams(HttpRequestBase request, String userAgent) {
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = "HttpEngine/Android";
			request.addHeader("User-Agent", userAgent);
		} else {
			request.addHeader("User-Agent", userAgent);
		}
	}

	/**
	 * Any exception during execute or the body read, such as a timeout, yields status 0 with null
	 * content, so callers test the status instead of catching. A response with no entity gives the
	 * real status with null content.
	 */
	public static HttpEngineResponse doHttpGetRequest(String url, String userAgent) {
		final HttpClient httpClient = HttpEngine.createHttpClient();
		final HttpGet httpRequest = HttpEngine.createHttpGet(url, userAgent);
		try {
			final HttpResponse httpResponse = httpClient.execute(httpRequest);
			final int httpStatus = httpResponse.getStatusLine().getStatusCode();

			final HttpEntity entity = httpResponse.getEntity();
			final byte buf[];
			if (entity != null) {
				buf = EntityUtils.toByteArray(entity);
			} else {
				buf = null;
			}

			return new HttpEngineResponse(httpStatus, buf);
		} catch (Exception e) {
            return new HttpEngineResponse(0, null);
		} finally {
			// Runs on every path, after the body has already been copied into the byte array, so
			// the returned response never depends on the closed connection.
			httpClient.getConnectionManager().shutdown();
		}
	}

    /**
     * Sets, replacing any existing one, an Authorization header that BasicScheme computes from the
     * fixed credentials; if authenticate throws, the request is left without that header.
     */
    public static void addTestEnvCredentials(HttpRequest request) {
        final Credentials credentials = new UsernamePasswordCredentials("<username>", "<password>");
        try {
            request.setHeader(new BasicScheme().authenticate(credentials, request));
        } catch (AuthenticationException e) {
        }
    }

}
