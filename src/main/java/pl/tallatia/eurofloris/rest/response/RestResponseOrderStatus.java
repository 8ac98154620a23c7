/*
 * Parses an order-status reply into a list of OrderStatus entries; the reply is a JSON object
 * whose keys are order ids and whose values hold a status code and a payment flag.
 * initializeResponse works only on HTTP 200, adds one entry per key and then sets STATUS_OK. Any
 * exception stops the loop and sets STATUS_ERROR_JSON_EXCEPTION, leaving the entries already added
 * in the list.
 */
package pl.tallatia.eurofloris.rest.response;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import pl.tallatia.api.mpm.util.SimpleLog;

public class RestResponseOrderStatus extends RestResponse{

	/**
	 * Outcome of parsing, distinct from the OrderStatus codes even where the values coincide.
	 */
	public static final int STATUS_OK = 1;
	public static final int STATUS_ERROR_JSON_EXCEPTION = 20;
	
	private int status;
	/**
	 * One order's state; status takes the codes below, where 0 means awaiting manual input.
	 */
	public static class OrderStatus {
		public static final int STATUS_OK_ACCEPTED = 1;
		public static final int STATUS_OK_AWAITING_PAYMENT = 2;
		public static final int STATUS_OK_PARTNER_NOT_MATCHED = 3;
		public static final int STATUS_OK_AWAITING_PARTNER_ACCEPTANCE = 4;
		public static final int STATUS_OK_PREPARING_EXTERNAL_SUPPLIER = 5;
		public static final int STATUS_OK_SENT = 6;
		public static final int STATUS_OK_DELIVERED = 7;
		public static final int STATUS_OK_HALTED = 8;
		public static final int STATUS_OK_CANCELED = 9;
		public static final int STATUS_OK_AWAITING_MANUAL_INPUT = 0;
		
		private String orderId;
		private int status;
		private boolean paymentReceived = false;
		
		public void setStatus(int status) {
			this.status = status;
		}
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public void setPaymentReceived(boolean paymentReceived) {
			this.paymentReceived = paymentReceived;
		}

		public String getOrderId() {
			return orderId;
		}
		public int getStatus() {
			return status;
		}
		public boolean isPaymentReceived() {
			return paymentReceived;
		}
	}
	
	/**
	 * Never cleared, so calling initializeResponse again appends a second copy of every order.
	 */
	private ArrayList<OrderStatus> orderStatuses = new ArrayList<OrderStatus>();
	
	public void initializeResponse() {
		if (getHttpStatus() == STATUS_HTTP_OK) {
			SimpleLog.d("initialize response");
			try {
				JSONObject json = new JSONObject(getHttpContent());
				@SuppressWarnings("rawtypes")
				Iterator iter = json.keys();
				while(iter.hasNext()) {
					String orderId = (String)iter.next();
					SimpleLog.d("initialize response has key "+orderId);
					JSONObject orderIdObject = json.getJSONObject(orderId);
					OrderStatus orderStatus = new OrderStatus();
					orderStatus.setOrderId(orderId);
					// Both keys are required; a missing one throws and ends parsing for all
					// remaining orders.
					orderStatus.setPaymentReceived(orderIdObject.getBoolean("paymentReceived"));
					orderStatus.setStatus(orderIdObject.getInt("status"));
					orderStatuses.add(orderStatus);
				}
				setStatus(STATUS_OK);
			} catch (JSONException e) {
				e.printStackTrace();
				setStatus(STATUS_ERROR_JSON_EXCEPTION);
			} catch (Exception ex) {
				ex.printStackTrace();
				setStatus(STATUS_ERROR_JSON_EXCEPTION);
			}
		}
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public ArrayList<OrderStatus> getOrderStatuses() {
		return orderStatuses;
	}
	
}
