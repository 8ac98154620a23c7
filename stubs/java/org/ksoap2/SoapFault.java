/*
 * Stand-in for ksoap2's org.ksoap2.SoapFault, written for this project (ksoap2 is served by no
 * registry here). A SOAP Fault received in a reply; getMessage() is the fault string.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	/** The faultcode element's text, e.g. "soapenv:Server". */
	private final String faultcode;

	public SoapFault(String faultcode, String faultstring) {
		super(faultstring);
		this.faultcode = faultcode;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + getMessage() + "'";
	}
}
