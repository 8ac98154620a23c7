/*
 * Reads a full discount reply whose outcome comes from the server's own "status" field instead of
 * from local checks. initializeResponse parses the body without looking at the HTTP status. It
 * keeps that status and fills message for certain error codes. Only for STATUS_OK does it read the
 * MasterCard flag and the product list through initProducts. A JSON error overwrites status with
 * STATUS_JSON_EXCEPTION.
 */
package pl.tallatia.eurofloris.rest.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.mpm.util.SimpleLog;
import pl.tallatia.eurofloris.type.ProductSmall;

public class RestResponseDiscountFull extends RestResponse {

	public static final int STATUS_OK = 1;
	public static final int STATUS_ERROR_DATE_END = 10;
	public static final int STATUS_ERROR_DATE_START = 11;
	public static final int STATUS_ERROR_USERNAME = 12;
	public static final int STATUS_ERROR_MINIMUM_ORDER_PRICE = 13;
	public static final int STATUS_ERROR_USAGE_COUNT_LEFT = 14;
	public static final int STATUS_ERROR_PRODUCT_SYMBOL = 15;

	public static final int STATUS_ERROR_APPLIES_TO_NOT_SUPPORTED = 16;
	public static final int STATUS_ERROR_UNEXPECTED = 17;
	public static final int STATUS_ERROR_FULL_REFUND_ONLY = 18;
	
	private ArrayList<ProductSmall> products;
	private String message = "";
	private int status;
	private boolean masterCardOnly = false;
	
	public void initializeResponse() {
		try {
			JSONObject jsonObject = new JSONObject(getHttpContent());
			status = jsonObject.getInt("status");
			
			switch (status) {
				case STATUS_ERROR_DATE_START:
				case STATUS_ERROR_DATE_END:
				case STATUS_ERROR_MINIMUM_ORDER_PRICE:
					// The number becomes text with "00" appended, so 65 becomes "6500"; statuses
					// without a case leave message empty.
					message = String.valueOf(jsonObject.getInt("message")) + "00";
					break;
				case STATUS_ERROR_FULL_REFUND_ONLY:
					message = jsonObject.getString("message") + "00";
					break;
				case STATUS_ERROR_PRODUCT_SYMBOL:
					// Passed through unchanged, without the "00" suffix.
					message = jsonObject.getString("message");
					break;
			}
			
			if (status == STATUS_OK) {
				masterCardOnly = jsonObject.getBoolean("masterCardOnly");
				products = initProducts(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			setStatus(STATUS_JSON_EXCEPTION);
		}
	}
	
	/**
	 * The field is assigned before the loop, so if one entry throws, getProducts still returns the
	 * entries added before it. Every entry needs identifier, priceEnd and delivery.
	 */
	private ArrayList<ProductSmall> initProducts(JSONObject jsonObject) throws JSONException {
		products = new ArrayList<ProductSmall>();
		JSONArray jsonArray = jsonObject.getJSONArray("products");
		for (int i = 0; i  < jsonArray.length(); i++) {
			JSONObject productObject = jsonArray.getJSONObject(i);
			ProductSmall productSmall = new ProductSmall(productObject.getString("identifier"), 
														productObject.getInt("priceEnd"), 
														productObject.getBoolean("delivery"));
			SimpleLog.d("get boolean"+productObject.getBoolean("delivery"));
			products.add(productSmall);
		}
		
		return products;
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * null unless initializeResponse saw STATUS_OK.
	 */
	public ArrayList<ProductSmall> getProducts() {
		return products;
	}	
	
	public boolean isMasterCardOnly() {
		return masterCardOnly;
	}
	
}
