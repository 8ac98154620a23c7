/*
 * Builds the full request URL for each service by appending a path to RestEngine.URL, so that
 * field must first be set by constructing a RestEngine. When blind data is on, a blind:1 segment
 * is added. It goes at the end of the path for discounts and orders, before the query string for
 * delivery cost, and before the ids for order statuses.
 */
package pl.tallatia.eurofloris.rest;

import android.net.Uri;

import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDeliveryCost;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDiscount;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristDiscountFull;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrderStatus;
import pl.tallatia.eurofloris.rest.data.RestDataEurofloristOrders;

public class RestEngineEntity {

	private static final String BLIND_DATA = "blind:1";

	private final static String TAG = RestEngineEntity.class.getSimpleName();

	public static String buildDiscountUrl(RestDataEurofloristDiscount data, boolean blindData) {

		StringBuilder stringBuilder = new StringBuilder();		
		stringBuilder.append(RestEngine.URL);
		stringBuilder.append("shops/customers/discounts/");
		// The code is URL-encoded as one path segment, so characters such as space or '/' stay
		// inside it.
		stringBuilder.append(Uri.encode(data.getDiscountCode()));
		if( blindData ) {
			stringBuilder.append("/" + BLIND_DATA);
		}
		return stringBuilder.toString();
	}

	public static String buildDiscountFullUrl(RestDataEurofloristDiscountFull data, boolean blindData) {

		StringBuilder stringBuilder = new StringBuilder();		
		stringBuilder.append(RestEngine.URL);
		stringBuilder.append("computeDiscount/");
		stringBuilder.append(Uri.encode(data.getDiscountCode()));
		if( blindData ) {
			stringBuilder.append("/" + BLIND_DATA);
		}
		return stringBuilder.toString();
	}
	
	public static String buildDeliveryCostUrl(RestDataEurofloristDeliveryCost data, boolean blindData) {

		StringBuilder stringBuilder = new StringBuilder();		
		stringBuilder.append(RestEngine.URL);
		stringBuilder.append("shops/deliveryCost");
		if( blindData ) {
			stringBuilder.append("/" + BLIND_DATA);
		}
		// For postal code 00-950 the tail is shops/deliveryCost?postal_code=00-950&country=PL. The
		// country is appended as given.
		stringBuilder.append("?postal_code=" + Uri.encode(data.getPostalCode()));
		stringBuilder.append("&country=" + data.getCountry());
		
		return stringBuilder.toString();
	}

	public static String buildOrdersUrl(RestDataEurofloristOrders data, boolean blindData) {

		StringBuilder stringBuilder = new StringBuilder();		
		stringBuilder.append(RestEngine.URL);
		// The order itself goes in the request body, so the path is only orders plus the optional
		// blind segment.
		stringBuilder.append("orders");
		if( blindData ) {
			stringBuilder.append("/" + BLIND_DATA);
		}
		return stringBuilder.toString();
	}
	
	public static String buildOrderStatusUrl(RestDataEurofloristOrderStatus data, boolean blindData) {
		StringBuilder stringBuilder = new StringBuilder();		
		stringBuilder.append(RestEngine.URL);
		stringBuilder.append("orderStatuses/");
		if( blindData ) {
			stringBuilder.append(BLIND_DATA + "/");
		}
		
		// Each id is followed by a slash, after any blind segment. For example, ids 12 and 34 give
		// orderStatuses/blind:1/12/34/, while an empty list leaves the URL ending at
		// orderStatuses/ or orderStatuses/blind:1/.
		for(String id : data.getOrderIds()) {
			stringBuilder.append(id + "/");
		}
		
		return stringBuilder.toString();
	}
}
