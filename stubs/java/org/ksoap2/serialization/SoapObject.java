/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapObject, written for this project (ksoap2 is
 * served by no registry here). Only the members this project uses.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * A named element with ordered, named properties. A property value is a String/number (written as
 * text), null (written as nil), a nested SoapObject, or, in a parsed reply, a SoapPrimitive.
 * Several properties may share a name (repeated elements); lookups by name take the first.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	/** Property names and values, in insertion order (same index in both lists). */
	final ArrayList<String> propertyNames = new ArrayList<String>();
	final ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	/** Adds a property; value may be null. Returns this. */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	/** Adds a nested object as a property named by the object's name. Returns this. */
	public SoapObject addSoapObject(SoapObject soapObject) {
		return addProperty(soapObject.getName(), soapObject);
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	/** The value at index; IndexOutOfBoundsException for a bad index. */
	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/** The first value with that name; RuntimeException when there is none. */
	public Object getProperty(String name) {
		int i = indexOf(name);
		if (i < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return propertyValues.get(i);
	}

	/** The first value with that name as text (null for a nil value); RuntimeException when absent. */
	public String getPropertyAsString(String name) {
		Object value = getProperty(name);
		return value == null ? null : value.toString();
	}

	/** The first value with that name as text, or "" when absent (or nil). */
	public String getPropertySafelyAsString(String name) {
		int i = indexOf(name);
		if (i < 0 || propertyValues.get(i) == null) {
			return "";
		}
		return propertyValues.get(i).toString();
	}

	/** The first value with that name as text, or defaultThing.toString() when absent (or nil). */
	public String getPropertySafelyAsString(String name, Object defaultThing) {
		int i = indexOf(name);
		if (i < 0 || propertyValues.get(i) == null) {
			return defaultThing == null ? null : defaultThing.toString();
		}
		return propertyValues.get(i).toString();
	}

	private int indexOf(String name) {
		for (int i = 0; i < propertyNames.size(); i++) {
			String n = propertyNames.get(i);
			if (n == null ? name == null : n.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
