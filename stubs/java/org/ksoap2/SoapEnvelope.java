/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope, written for this project (ksoap2 is served by no
 * registry here). Only the members this project uses, plus the two hooks the stand-in transport
 * needs to write the request and read the reply.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * Holds the outgoing body object and, after a call, the parsed incoming body: the Body's first
 * element as a SoapObject, or a SoapFault when the Body holds a Fault.
 */
public abstract class SoapEnvelope {
	/** SOAP 1.1. */
	public static final int VER11 = 110;

	/** The SOAP 1.1 envelope namespace. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The parsed reply body (a SoapObject), or the SoapFault the reply carried; null before a call. */
	public Object bodyIn;

	/** The request body set by setOutputSoapObject. */
	protected Object bodyOut;

	protected final int version;

	protected SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Serialises the whole request envelope (UTF-8). Used by the transport. */
	public abstract byte[] createRequestData() throws IOException;

	/** Parses a whole reply envelope into bodyIn. Used by the transport. */
	public abstract void parseResponse(byte[] data) throws IOException;
}
