/*
 * Holds the discount code that RestEngineEntity encodes as a path segment of the discount URL.
 */
package pl.tallatia.eurofloris.rest.data;

public class RestDataEurofloristDiscount {

	private final String discountCode;
	
	public RestDataEurofloristDiscount(String discountCode) {
		
		this.discountCode = discountCode;
	}
	
	public String getDiscountCode() {
		return discountCode;
	}

}
