/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope, written for this
 * project (ksoap2 is served by no registry here). Writes and reads the SOAP 1.1 wire format that
 * the project's payment stand-in server reads on its side (described in standin.PaymentSoapXml).
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Request: {@code <soapenv:Envelope xmlns:soapenv=ENV><soapenv:Body><n0:OP xmlns:n0="NS">...}
 * with the request object's properties as child elements in order (text XML-escaped, null as an
 * empty element with nil="true", nested SoapObjects as nested elements). An element name made only
 * of digits is written as "_" + digits, and read back without the "_".
 * Reply: the Body's first element becomes bodyIn: a SoapObject whose children are SoapPrimitives
 * (text-only elements) or SoapObjects (elements with child elements); a Fault becomes a SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Throws the SoapFault the reply carried. Otherwise, when the response element has exactly one
	 * property, returns it; with no properties returns null; with several returns a Vector of them
	 * (never a SoapObject, so callers fall back to bodyIn).
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject)) {
			return null;
		}
		SoapObject body = (SoapObject) bodyIn;
		int count = body.getPropertyCount();
		if (count == 0) {
			return null;
		}
		if (count == 1) {
			return body.getProperty(0);
		}
		Vector<Object> all = new Vector<Object>();
		for (int i = 0; i < count; i++) {
			all.add(body.getProperty(i));
		}
		return all;
	}

	// ---------------------------------------------------------------- writing

	@Override
	public byte[] createRequestData() throws IOException {
		if (!(bodyOut instanceof SoapObject)) {
			throw new IOException("no output SoapObject set");
		}
		SoapObject root = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV).append("\"><soapenv:Body>");
		String rootName = encodeName(root.getName());
		String rootNs = root.getNamespace() == null ? "" : root.getNamespace();
		sb.append("<n0:").append(rootName).append(" xmlns:n0=\"").append(escape(rootNs)).append("\">");
		writeProperties(sb, root, rootNs, new int[] { 1 });
		sb.append("</n0:").append(rootName).append('>');
		sb.append("</soapenv:Body></soapenv:Envelope>");
		return sb.toString().getBytes(UTF8);
	}

	/**
	 * Writes the properties of so. Plain values are unqualified elements; a nested SoapObject is
	 * written with prefix n0 when it shares the request's namespace, else with a fresh prefix.
	 */
	private static void writeProperties(StringBuilder sb, SoapObject so, String rootNs, int[] nextPrefix) {
		for (int i = 0; i < so.getPropertyCount(); i++) {
			String name = encodeName(so.propertyNames.get(i));
			Object value = so.propertyValues.get(i);
			if (value instanceof SoapObject) {
				SoapObject child = (SoapObject) value;
				String ns = child.getNamespace() == null ? "" : child.getNamespace();
				String qname;
				String decl = "";
				if (ns.equals(rootNs)) {
					qname = "n0:" + name;
				} else if (ns.length() == 0) {
					qname = name;
				} else {
					String prefix = "n" + (nextPrefix[0]++);
					qname = prefix + ":" + name;
					decl = " xmlns:" + prefix + "=\"" + escape(ns) + "\"";
				}
				sb.append('<').append(qname).append(decl).append('>');
				writeProperties(sb, child, rootNs, nextPrefix);
				sb.append("</").append(qname).append('>');
			} else if (value == null) {
				sb.append('<').append(name).append(" nil=\"true\"/>");
			} else {
				sb.append('<').append(name).append('>');
				sb.append(escape(value.toString()));
				sb.append("</").append(name).append('>');
			}
		}
	}

	/** "0" -> "_0": a name made only of digits is not a legal XML name. */
	private static String encodeName(String name) {
		if (isDigits(name)) {
			return "_" + name;
		}
		return name;
	}

	/** "_0" -> "0". */
	private static String decodeName(String name) {
		if (name != null && name.length() > 1 && name.charAt(0) == '_' && isDigits(name.substring(1))) {
			return name.substring(1);
		}
		return name;
	}

	private static boolean isDigits(String s) {
		if (s == null || s.length() == 0) {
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

	private static String escape(String s) {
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

	// ---------------------------------------------------------------- reading

	@Override
	public void parseResponse(byte[] data) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// not supported by this parser; replies come from our own server anyway
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Errors end up in the exception below instead of being printed.
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(new InputSource(new ByteArrayInputStream(data)));
		} catch (Exception e) {
			IOException io = new IOException("cannot parse the SOAP reply: " + e.getMessage());
			io.initCause(e);
			throw io;
		}
		Element envelope = doc.getDocumentElement();
		if (envelope == null || !"Envelope".equals(localName(envelope))) {
			throw new IOException("the reply is not a SOAP envelope");
		}
		Element body = null;
		for (Element e = firstElement(envelope); e != null; e = nextElement(e)) {
			if ("Body".equals(localName(e))) {
				body = e;
				break;
			}
		}
		if (body == null) {
			throw new IOException("the SOAP reply has no Body");
		}
		Element response = firstElement(body);
		if (response == null) {
			bodyIn = null;
			return;
		}
		if ("Fault".equals(localName(response))) {
			String code = null;
			String message = null;
			for (Element e = firstElement(response); e != null; e = nextElement(e)) {
				if ("faultcode".equals(localName(e))) {
					code = e.getTextContent();
				} else if ("faultstring".equals(localName(e))) {
					message = e.getTextContent();
				}
			}
			bodyIn = new SoapFault(code, message);
			return;
		}
		bodyIn = toSoapObject(response);
	}

	private static SoapObject toSoapObject(Element element) {
		SoapObject so = new SoapObject(element.getNamespaceURI(), decodeName(localName(element)));
		for (Element child = firstElement(element); child != null; child = nextElement(child)) {
			String name = decodeName(localName(child));
			if (firstElement(child) != null) {
				so.addProperty(name, toSoapObject(child));
			} else if ("true".equals(nilAttribute(child))) {
				so.addProperty(name, null);
			} else {
				so.addProperty(name, new SoapPrimitive(child.getTextContent()));
			}
		}
		return so;
	}

	/** The nil attribute, unqualified or in any namespace (e.g. xsi:nil). */
	private static String nilAttribute(Element e) {
		if (e.hasAttribute("nil")) {
			return e.getAttribute("nil");
		}
		org.w3c.dom.NamedNodeMap attrs = e.getAttributes();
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
