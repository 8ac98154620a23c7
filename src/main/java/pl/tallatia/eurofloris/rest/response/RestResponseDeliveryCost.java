/*
 * Adds nothing to RestResponse; it only gives delivery-cost replies their own type.
 */
package pl.tallatia.eurofloris.rest.response;

public class RestResponseDeliveryCost extends RestResponse{
}
