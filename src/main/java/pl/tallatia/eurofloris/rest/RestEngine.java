/*
 * Turns each request data object into a server call. A RestEngineEntity method builds the URL, the
 * data object supplies a JSON body where one is needed, HttpEngine posts it, and the HTTP status
 * and body text are copied into a typed response object. The constructor must run before any URL
 * is built, because it fills the static URL that every RestEngineEntity builder reads. Network and
 * JSON failures are printed, and the response object is then returned without status or content
 * set.
 */
package pl.tallatia.eurofloris.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.core.EuroflorisApplication;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDeliveryCost;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDiscount;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDiscountFull;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrderStatus;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrders;
import pl.tallatia.eurofloris.rest.response.RestResponseDeliveryCost;
import pl.tallatia.eurofloris.rest.response.RestResponseDiscount;
import pl.tallatia.eurofloris.rest.response.RestResponseDiscountFull;
import pl.tallatia.eurofloris.rest.response.RestResponseOrderStatus;
import pl.tallatia.eurofloris.rest.response.RestResponseOrders;

public class RestEngine {

	/**
	 * Shared by all instances and overwritten by each constructor. RestEngineEntity appends paths
	 * to it, so before the first RestEngine exists the built URLs start with the text null.
	 */
	public static String URL;
	
	public final static String TAG = RestEngine.class.getSimpleName();
	
	private Context context;
	private boolean blindData = false;

	public RestEngine(Context context) {
		
		this.context = context;
		
		// Copied once here, so a later change to the application flag does not reach an engine
		// that already exists.
		this.blindData = EuroflorisApplication.BLIND_DATA;
		
		setUrl(context);
	}
	
	private void setUrl(Context context) {

		// With a version name V the URL becomes base/android/V/rest/, where base comes from a
		// system property if one is set and otherwise from the default in the next statement. Each
		// path built in RestEngineEntity follows the trailing slash.
		String urlVersion = "/" + getApplicationVersion();
		
		// adres uslugi
		URL = System.getProperty("orders.example", "https://orders.example") + "/android" + urlVersion + "/rest/";
	}
	
	public RestResponseDiscount sendDiscount(RestDataEurofloristDiscount data) {
		
		RestResponseDiscount restResponse = new RestResponseDiscount();

        try {

    		// No body is sent, because the code travels in the URL path. A timeout arrives as
    		// SocketTimeoutException, which the IOException catch below handles.
    		HttpEngineResponse engineResponse = HttpEngine.sendRequest(RestEngineEntity.buildDiscountUrl(data, blindData), null);
        	
        	SimpleLog.d("sendDiscount status " + engineResponse.getStatus());
        	SimpleLog.d("sendDiscount content " + engineResponse.getContent());

            restResponse.setHttpStatus(engineResponse.getStatus());
            restResponse.setHttpContent(engineResponse.getContent());
        }
        catch (ClientProtocolException e) {
        	e.printStackTrace();
        }
        catch (IOException e) {
        	e.printStackTrace();
        }

        // After a failure this is still the freshly created object, so the caller gets no server
        // status or content in that case.
        return restResponse;
	}
	
	public RestResponseDiscountFull sendDiscountFull(RestDataEurofloristDiscountFull data) {
		

		MultipartEntity multipartEntity = new MultipartEntity();
		RestResponseDiscountFull restResponse = new RestResponseDiscountFull();

        try {

    		// The products, delivery product included, go as one UTF-8 part named products.
    		// generateJson can throw JSONException before any request is made.
    		multipartEntity.addPart("products", new StringBody(data.generateJson(), Charset.forName("UTF-8")));
    		
			HttpEngineResponse engineResponse = HttpEngine.sendRequest(RestEngineEntity.buildDiscountFullUrl(data, blindData), multipartEntity);
        	
        	SimpleLog.d("sendDiscountFull status " + engineResponse.getStatus());
        	SimpleLog.d("sendDiscountFull content " + engineResponse.getContent());

			restResponse.setHttpStatus(engineResponse.getStatus());
			restResponse.setHttpContent(engineResponse.getContent());
        }
        catch (ClientProtocolException e) {
        	e.printStackTrace();
        }
        catch (IOException e) {
        	e.printStackTrace();
        }
		catch (JSONException e) {
			e.printStackTrace();
		}

        return restResponse;
	}

	public RestResponseDeliveryCost sendDeliveryCost(RestDataEurofloristDeliveryCost data) {
		

		RestResponseDeliveryCost restResponse = new RestResponseDeliveryCost();

        try {

			// The postal code and country travel in the query string, and no body is sent.
			HttpEngineResponse engineResponse = HttpEngine.sendRequest(RestEngineEntity.buildDeliveryCostUrl(data, blindData), null);
        	
        	SimpleLog.d("sendDeliveryCost status " + engineResponse.getStatus());
        	SimpleLog.d("sendDeliveryCost content " + engineResponse.getContent());
        	
        	restResponse.setHttpStatus(engineResponse.getStatus());
        	restResponse.setHttpContent(engineResponse.getContent());
        }
        catch (ClientProtocolException e) {
        	e.printStackTrace();
        }
        catch (IOException e) {
        	e.printStackTrace();
        }

        return restResponse;
	}
	
	public RestResponseOrders sendOrders(RestDataEurofloristOrders data) {
		
		
		MultipartEntity multipartEntity = new MultipartEntity();
		RestResponseOrders restResponse = new RestResponseOrders();

        try {

			
			// The whole order is serialized into one UTF-8 part named content. If generateJson
			// throws, no request is sent and the empty response is returned.
			multipartEntity.addPart("content", new StringBody(data.generateJson(), Charset.forName("UTF-8")));
		
			HttpEngineResponse engineResponse = HttpEngine.sendRequest(RestEngineEntity.buildOrdersUrl(data, blindData), multipartEntity);
        	
        	SimpleLog.d("sendOrders status " + engineResponse.getStatus());
        	SimpleLog.d("sendOrders content " + engineResponse.getContent());
        	
        	restResponse.setHttpStatus(engineResponse.getStatus());
        	restResponse.setHttpContent(engineResponse.getContent());
        	
        	
        }

        catch (ClientProtocolException e) {
        	e.printStackTrace();
        }
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
        	e.printStackTrace();
        }
		catch (JSONException e) {
			e.printStackTrace();
		}

        return restResponse;
	}
	
	public RestResponseOrderStatus sendOrderStatus(RestDataEurofloristOrderStatus data) {
		

        RestResponseOrderStatus restResponse = new RestResponseOrderStatus();

        try {

			// The order ids are path segments of the URL, and no body is sent.
			HttpEngineResponse engineResponse = HttpEngine.sendRequest(RestEngineEntity.buildOrderStatusUrl(data, blindData), null);
        	
        	SimpleLog.d("sendOrderStatus status " + engineResponse.getStatus());
        	SimpleLog.d("sendOrderStatus content " + engineResponse.getContent());

            restResponse.setHttpStatus(engineResponse.getStatus());
            restResponse.setHttpContent(engineResponse.getContent());
        }
        catch (ClientProtocolException e) {
        	e.printStackTrace();
        }
        catch (IOException e) {
        	e.printStackTrace();
        }

        return restResponse;
	}
	
	/**
	 * Returns the package versionName, or UnknownVersion when the package lookup fails. The result
	 * becomes a path segment of URL.
	 */
	private String getApplicationVersion() {

		String versionName = "UnknownVersion";
		
		try {
		
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
		
			// zostaje UnknownVersion
		}
		
		return versionName;
	}
}
