/*
 * Turns a discount-code reply into a discount and decides whether it may be used for the current
 * order. initializeResponseNew runs only on HTTP 200. It first parses the body and checks the
 * dates, username, minimum order price and remaining uses, stopping at the first check that fails
 * and recording that check's status. Only if all of them pass does it read the plain fields and
 * then the amounts, and set STATUS_OK_NORMAL. Any exception in these steps sets
 * STATUS_ERROR_JSON_EXCEPTION, so fields read before it stay filled. Amounts end up as whole grosz
 * for cash discounts and as whole percents otherwise.
 */
package pl.tallatia.eurofloris.rest.response;

import android.text.TextUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.mpm.util.SimpleLog;

public class RestResponseDiscount extends RestResponse {
	
	/**
	 * Values for status, which is separate from the HTTP status; 10 to 14 name the check in
	 * initJsonObjectsAndCheckErrors that rejected the code.
	 */
	public static final int STATUS_OK_NORMAL = 1;
	public static final int STATUS_ERROR_DATE_END = 10;
	public static final int STATUS_ERROR_DATE_START = 11;
	public static final int STATUS_ERROR_USERNAME = 12;
	public static final int STATUS_ERROR_MINIMUM_ORDER_PRICE = 13;
	public static final int STATUS_ERROR_USAGE_COUNT_LEFT = 14;
	
	/**
	 * Private, so callers see it only as the number 20 from getStatus; it is also set for
	 * exceptions that are not JSONException.
	 */
	private static final int STATUS_ERROR_JSON_EXCEPTION = 20;

	private String 	code;
	private int 	type;
	/**
	 * -1 marks an amount the reply did not give; the same holds for the two percentage fields
	 * below.
	 */
	private int 	discountAmountInGr = -1; 
	private int 	discountAmountDeliveryInGr = -1; 
	private String 	productSymbol = "";
	private int 	appliesTo;
	private int discountPercentage = -1;
	private int discountDeliveryPercentage = -1;
	private boolean includesDeliveryCost = false;
	private int minimumOrderPrice;
	private int usageCountLeft;
	private String username;
	private boolean fullRefundOnly = false;
	
	/**
	 * Seconds since the epoch, as sent; -1 until read or when absent.
	 */
	private long startDate = -1;
	private long endDate = -1;

	private boolean masterCardOnly = false;
	
	private JSONObject jsonObject;
	
	// parses the response and checks whether the discount can be used
	public void initializeResponseNew(int fullOrderPriceWithoutDelivery) {
		// On any other HTTP status nothing is parsed, and status keeps its default 0, which
		// matches none of the constants.
		if (getHttpStatus() == STATUS_HTTP_OK) {
			try {
				// Values are read only when every check passes, so a rejected code leaves them at
				// their defaults.
				if (initJsonObjectsAndCheckErrors(fullOrderPriceWithoutDelivery)) {
					initNormalValues();
					initDiscountValues();
					setStatus(STATUS_OK_NORMAL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				setStatus(STATUS_ERROR_JSON_EXCEPTION);
			} catch(Exception ex) {
				ex.printStackTrace();
				setStatus(STATUS_ERROR_JSON_EXCEPTION);
			}
		}
	}
	
	// init main JSONObject and check for common errors
	private boolean initJsonObjectsAndCheckErrors(int fullOrderPriceWithoutDelivery) throws JSONException {
		// Server dates are in seconds, so the clock is cut to seconds as well.
		long now = System.currentTimeMillis() / 1000;
		jsonObject = new JSONObject(getHttpContent());
		
		// date start
		try {
			startDate = jsonObject.getLong("startDate"); // seconds (timestamp)
			
			// compare to now, and check if it starts after now (other timestamp)
			if (startDate > now) {
				setStatus(STATUS_ERROR_DATE_START);
				return false;
			}
		} catch(Exception ex) {
		}

		// date end
		try {
			endDate = jsonObject.getLong("endDate"); // seconds (timestamp)

			// compare to now, and check if it has already ended
			if (endDate < now) {
				setStatus(STATUS_ERROR_DATE_END);
				return false;
			}
		} catch(Exception ex) {
		}
		
		// username
		try {
			username = jsonObject.getString("username");
			// A non-empty username rejects the code unless its lowercase form contains "null"; so
			// "NULL" and an empty value both pass.
			if (!TextUtils.isEmpty(username) && !username.toLowerCase().contains("null")) {
				SimpleLog.d("username"+username);
				setStatus(STATUS_ERROR_USERNAME);
				return false;
			}
		} catch(Exception ex) {
		}

		// minimum order price
		try {
			double minDouble = jsonObject.getDouble("minimumOrderPrice");
			String minStr = String.valueOf(minDouble);
			// String.valueOf of a double gives at least one digit after the dot. A single digit is
			// padded so that dropping the dot multiplies by 100, e.g. 65.0 gives "65.00" and then
			// 6500.
			if(minStr.indexOf(".") == minStr.length() - 2) {
				minStr += "0"; // pads e.g. 65.0 to 65.00
			}
			minimumOrderPrice =  Integer.parseInt(minStr.replace(".", "")); // in Gr
		
			// The minimum and the order total are compared in the same units, so a 6500 minimum
			// rejects an order of 6499.
			if(minimumOrderPrice > fullOrderPriceWithoutDelivery) {
				setStatus(STATUS_ERROR_MINIMUM_ORDER_PRICE);
				return false;
			}
		} catch(Exception ex) {
		}
		
		try {
			usageCountLeft = jsonObject.getInt("usageCountLeft");
			// Only exactly 0 rejects, and negative counts pass. A missing key makes getInt throw
			// before the comparison, so that case skips the check.
			if (usageCountLeft == 0) {
				setStatus(STATUS_ERROR_USAGE_COUNT_LEFT);
				return false;
			}
		} catch(Exception ex) {
		}

		return true;
	}

	private void initNormalValues() throws JSONException {
		// Unlike the checks above, these getters throw on a missing key, and the JSONException
		// reaches initializeResponseNew, which sets STATUS_ERROR_JSON_EXCEPTION.
		appliesTo = jsonObject.getInt("appliesTo");
		code = jsonObject.getString("code");
		type =  jsonObject.getInt("type");
		productSymbol = jsonObject.getString("productSymbol");

		// The value is read as text, so a JSON null or false both count as no, while any other
		// value, "true" included, counts as yes.
		String str = jsonObject.getString("includesDeliveryCost");
		includesDeliveryCost = !str.equals("null") && !str.equals("false");
		
		// These two flags are optional: absent or unreadable values fall back to false.
		try {
			fullRefundOnly = jsonObject.getBoolean("fullRefundOnly");
		} catch (JSONException ex) {
			fullRefundOnly = false;
		}

		try {
			masterCardOnly = jsonObject.getBoolean("masterCardOnly");
		} catch (JSONException ex) {
			masterCardOnly = false;
		}

	}
	
	private void initDiscountValues() {

		// An empty string means the amount was absent or unreadable, which keeps the -1 default
		// below.
		String discountAmountDeliveryString = "";
		try {
			// The server sends amounts as decimals; a single decimal digit is padded, e.g. 65.0 into
			// "65.00" and 0.5 into "0.50", so removing the dot later gives 6500 and 50 gr.
			Double doubleDeliveryString = jsonObject.getDouble("discountAmountDelivery");
			discountAmountDeliveryString = String.valueOf(doubleDeliveryString);
			if(discountAmountDeliveryString.indexOf(".") == discountAmountDeliveryString.length() - 2) {
				discountAmountDeliveryString += "0";
			}
		} catch(Exception ex) {
		}
		String discountAmountString = "";
		try {
			Double doubleString = jsonObject.getDouble("discountAmount");
			discountAmountString = String.valueOf(doubleString);
			if(discountAmountString.indexOf(".") == discountAmountString.length() - 2) {
				discountAmountString += "0";
			}
		} catch (Exception e) {
		}
		
		SimpleLog.d("discountAmountDelivery "+discountAmountDeliveryString);
		SimpleLog.d("discountAmountString "+discountAmountString);

		// Any type other than CASH_DISCOUNT_TYPE is read as a percentage.
		if(type == Type.CASH_DISCOUNT_TYPE) {

			// number in GR
			if (!TextUtils.isEmpty(discountAmountDeliveryString)) {
				this.discountAmountDeliveryInGr =  Integer.parseInt(discountAmountDeliveryString.replace(".", "")); // in Gr
				SimpleLog.d("discountAmountDelivery Int "+this.discountAmountDeliveryInGr);

			}
			if (!TextUtils.isEmpty(discountAmountString)) {
				this.discountAmountInGr =  Integer.parseInt(discountAmountString.replace(".", "")); // in Gr
				SimpleLog.d("discountAmountString Int "+this.discountAmountInGr);
			}
		} else {
			// number in %
			if (!TextUtils.isEmpty(discountAmountDeliveryString)) {
				// discountAmountDeliveryString 0.00
				String[] vals = discountAmountDeliveryString.split("\\.");
				// Only the whole part is kept, so 7.5 gives 7 and 15.0 gives 15.
				discountDeliveryPercentage = Integer.parseInt(vals[0]);
			}
			if (!TextUtils.isEmpty(discountAmountString)) {
				String[] vals = discountAmountString.split("\\.");
				discountPercentage = Integer.parseInt(vals[0]);
			}
		}
	}


	// rounds to the given precision with the given rounding mode
    public static double round(double unrounded, int precision, int roundingMode)
    {
        // new BigDecimal(double) keeps the exact binary value, so a number that only looks like a
        // halfway point may round the other way. roundingMode takes BigDecimal's int ROUND_
        // constants.
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(precision, roundingMode);
        return rounded.doubleValue();
    }

	/**
	 * Codes the server sends in "type"; they decide how initDiscountValues reads the amounts.
	 */
	public static class Type {
		// rabat procentowy
		public static final int PERCENTAGE_DISCOUNT_TYPE = 2;
		// rabat kwotowy
		public static final int CASH_DISCOUNT_TYPE = 1;
	}

	public int getType() {
		return type;
	}

	/**
	 * Codes the server sends in "appliesTo"; this class stores the value without checking it
	 * against them.
	 */
	public static class AppliesTo {
		public static final int GIFTS = 1;
		public static final int FLOWERS = 2;
		public static final int ALL = 3;
		public static final int DELIVERY_ONLY = 4;
		public static final int PAYBACK = 5;
		public static final int GIFTS_OR_FLOWERS = 6;
	}

	public int getAppliesTo() {
		return appliesTo;
	}

	public String getCode() {
		return code;
	}

	public int getDiscountAmountInGr() {
		return discountAmountInGr;
	}

	// WARN: not float/%
	// means if 5.00 = discountPercentage is 5 
	public int getDiscountPercentage() {
		return discountPercentage;
	}

	public int getDiscountAmountDeliveryInGr() {
		return discountAmountDeliveryInGr;
	}

	// WARN: not float/%
	// means if 9.00 = discountDeliveryPercentage is 9
	public int getDiscountDeliveryPercentage() {
		return discountDeliveryPercentage;
	}

	public String getProductSymbol() {
		return productSymbol;
	}
	
	public boolean isIncludesDeliveryCost() {
		return includesDeliveryCost;
	}

	/**
	 * Package-visible and separate from httpStatus; initializeResponseNew stores one of the
	 * STATUS_ constants above in it.
	 */
	int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * In grosz, as converted in initJsonObjectsAndCheckErrors; 0 when the reply had no minimum.
	 */
	public int getMinimumOrderPrice() {
		return minimumOrderPrice;
	}
	
	public boolean isFullRefundOnly() {
		return fullRefundOnly;
	}

	public boolean isMasterCardOnly() {
		return masterCardOnly;
	}
	
	@Override
	public String toString() {
		// applies to
		String appliesI = "applies to "+appliesTo+" ";
		String codeS = "code "+code+" ";
		String typeS = "type "+type+" ";
		String amountS = "discountAmountInGr "+discountAmountInGr+" ";
		String percentageS = "discountPercentage "+discountPercentage+" ";
		String discountAmountDeliveryS = "discountAmountInGr Delivery "+discountAmountDeliveryInGr+" ";
		String discountDeliveryPercentageS = "discountPercentage Delivery "+discountDeliveryPercentage+" ";
		String productSymbolS = "productSymbol "+productSymbol+" ";
		return appliesI+codeS+typeS+amountS+percentageS+discountAmountDeliveryS+discountDeliveryPercentageS+productSymbolS;
	}

	
	
}
