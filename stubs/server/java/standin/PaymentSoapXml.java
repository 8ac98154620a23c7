/*
 * Part of the payment stand-in (see PaymentServer): the project's own reading and writing of the
 * SOAP 1.1 wire format below, server side (the ksoap2 stand-in is the client side). JDK XML only.
 *   request: Envelope/Body/<op> whose children are the fields; a nested element is an object;
 *            an element named "_" + digits is read as the name made of the digits;
 *            an element with nil="true" is a null value.
 *   reply:   Envelope/Body/<opResponse> whose direct children are the fields; repeated children
 *            for lists; a Fault (HTTP 500) for a request that cannot be answered.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

final class PaymentSoapXml {

	static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private PaymentSoapXml() {
	}

	/** A request that cannot be answered; sent back as a SOAP Fault with HTTP 500. */
	static final class Fault extends Exception {
		private static final long serialVersionUID = 1L;

		Fault(String message) {
			super(message);
		}
	}

	/** One element of a request: a value (text, or null when nil) or an object (children). */
	static final class Field {
		final String name;
		final String text;
		final boolean nil;
		final List<Field> children = new ArrayList<>();

		Field(String name, String text, boolean nil) {
			this.name = name;
			this.text = text;
			this.nil = nil;
		}

		/** First child named name, or null. */
		Field child(String name) {
			for (Field f : children) {
				if (f.name.equals(name)) {
					return f;
				}
			}
			return null;
		}

		/** Text of the first child named name; null when absent, nil or an object. */
		String value(String name) {
			Field f = child(name);
			if (f == null || f.nil || !f.children.isEmpty()) {
				return null;
			}
			return f.text;
		}

		/** Trimmed text of the child, "" when absent or nil. */
		String trimmed(String name) {
			String v = value(name);
			return v == null ? "" : v.trim();
		}

		boolean has(String name) {
			return child(name) != null;
		}
	}

	/** A parsed request: the operation element (local name, namespace) and its fields. */
	static final class Request {
		final String operation;
		final String namespace;
		final Field body;

		Request(String operation, String namespace, Field body) {
			this.operation = operation;
			this.namespace = namespace;
			this.body = body;
		}
	}

	/** A reply element: fields in order; a value is written as text, a Reply as a nested element. */
	static final class Reply {
		final String name;
		private final List<String> names = new ArrayList<>();
		private final List<Object> values = new ArrayList<>();

		Reply(String name) {
			this.name = name;
		}

		Reply add(String field, Object value) {
			names.add(field);
			values.add(value);
			return this;
		}

		/** Appends a nested element and returns it for filling. */
		Reply object(String field) {
			Reply child = new Reply(field);
			names.add(field);
			values.add(child);
			return child;
		}

		int size() {
			return names.size();
		}
	}

	static Request parse(byte[] data) throws Fault {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// parser without that feature: nothing else to do
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(new InputSource(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			throw new Fault("malformed SOAP request: " + e.getMessage());
		}
		Element envelope = doc.getDocumentElement();
		if (envelope == null || !"Envelope".equals(localName(envelope))) {
			throw new Fault("the request is not a SOAP envelope");
		}
		Element body = null;
		for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
			if ("Body".equals(localName(e))) {
				body = e;
				break;
			}
		}
		if (body == null) {
			throw new Fault("the SOAP request has no Body");
		}
		Element op = firstElement(body);
		if (op == null) {
			throw new Fault("the SOAP Body is empty");
		}
		return new Request(decodeName(localName(op)), op.getNamespaceURI(), toField(op));
	}

	private static Field toField(Element element) {
		String name = decodeName(localName(element));
		if (firstElement(element) != null) {
			Field f = new Field(name, null, false);
			for (Element c = firstElement(element); c != null; c = nextElement(c)) {
				f.children.add(toField(c));
			}
			return f;
		}
		if ("true".equals(nilAttribute(element))) {
			return new Field(name, null, true);
		}
		return new Field(name, element.getTextContent(), false);
	}

	static byte[] envelope(Reply reply, String namespace) {
		StringBuilder sb = new StringBuilder(512);
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV_NS).append("\"><soapenv:Body>");
		String ns = namespace == null ? "" : namespace;
		String name = encodeName(reply.name);
		sb.append("<ns1:").append(name).append(" xmlns:ns1=\"").append(escape(ns)).append("\">");
		writeFields(sb, reply);
		sb.append("</ns1:").append(name).append('>');
		sb.append("</soapenv:Body></soapenv:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void writeFields(StringBuilder sb, Reply reply) {
		for (int i = 0; i < reply.names.size(); i++) {
			String name = encodeName(reply.names.get(i));
			Object value = reply.values.get(i);
			if (value instanceof Reply) {
				sb.append('<').append(name).append('>');
				writeFields(sb, (Reply) value);
				sb.append("</").append(name).append('>');
			} else if (value == null) {
				sb.append('<').append(name).append(" nil=\"true\"/>");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name)
						.append('>');
			}
		}
	}

	static byte[] fault(String message) {
		StringBuilder sb = new StringBuilder(256);
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV_NS).append("\"><soapenv:Body>");
		sb.append("<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>");
		sb.append(escape(message == null ? "" : message));
		sb.append("</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** "0" -> "_0": a name made only of digits is not a legal XML name. */
	private static String encodeName(String name) {
		return isDigits(name) ? "_" + name : name;
	}

	/** "_0" -> "0". */
	private static String decodeName(String name) {
		if (name != null && name.length() > 1 && name.charAt(0) == '_' && isDigits(name.substring(1))) {
			return name.substring(1);
		}
		return name;
	}

	private static boolean isDigits(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	private static String nilAttribute(Element e) {
		if (e.hasAttribute("nil")) {
			return e.getAttribute("nil");
		}
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			if ("nil".equals(a.getLocalName())) {
				return a.getNodeValue();
			}
		}
		return null;
	}

	private static String localName(Node n) {
		String local = n.getLocalName();
		if (local != null) {
			return local;
		}
		String name = n.getNodeName();
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element nextElement(Node node) {
		for (Node n = node.getNextSibling(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}
}
