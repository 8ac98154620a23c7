/*
 * Names the HTTP codes an orders reply may carry, for comparison with getHttpStatus.
 */
package pl.tallatia.eurofloris.rest.response;

public class RestResponseOrders extends RestResponse {

	// 400 - bad response
	public static final int STATUS_HTTP_ORDERS_ERROR = 400;
	// 500 - unexpected error
    public static final int STATUS_HTTP_ORDERS_ERROR_UNEXPECTED = 500;
    
}
