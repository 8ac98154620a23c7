/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive, written for this project (ksoap2 is
 * served by no registry here). A text-only element of a parsed reply; toString() is its exact text
 * (not trimmed; "" for an empty element).
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
