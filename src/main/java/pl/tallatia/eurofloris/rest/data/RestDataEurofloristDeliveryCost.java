/*
 * Holds the postal code for a delivery cost query. The country is fixed to PL, and both values go
 * into the query string of the URL.
 */
package pl.tallatia.eurofloris.rest.data;

public class RestDataEurofloristDeliveryCost {

	private final String postalCode;
	private final String country = "PL";
	
	public RestDataEurofloristDeliveryCost(String postalCode) {
		this.postalCode = postalCode; 
	}

	public String getPostalCode() {
		return postalCode;
	}
	
	public String getCountry() {
		return country;
	}
}
