/*
 * Holds the order ids that are written, one per path segment, into the order status URL. The list
 * is kept as passed, not copied.
 */
package pl.tallatia.eurofloris.rest.data;

import java.util.ArrayList;

public class RestDataEurofloristOrderStatus {

	private final ArrayList<String> orderIds;
	
	public RestDataEurofloristOrderStatus(ArrayList<String> orderIds) {
		
		this.orderIds = orderIds;
	}
	
	public ArrayList<String> getOrderIds() {
		return orderIds;
	}
}
