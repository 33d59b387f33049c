// Stand-in for ksoap2's SoapEnvelope (ksoap2-android, not on Maven Central): the SOAP 1.1 envelope a call writes and the reply it reads back.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	public Object bodyIn;
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public String request() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
				+ " xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>" + writeBody() + "</v:Body></v:Envelope>";
	}

	protected String writeBody() {
		return "";
	}

	/**
	 * Reads the reply with a DOM parser rather than ksoap2's XmlPullParser, so any non-I/O parse
	 * failure becomes an XmlPullParserException carrying the parser's message.
	 */
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlPullParserException("unreadable reply: " + e.getMessage());
		}
		Element body = child(root, "Body");
		Element first = body == null ? null : child(body, null);
		if (!"Envelope".equals(root.getLocalName()) || first == null) {
			throw new XmlPullParserException("no SOAP body in the reply");
		}
		if ("Fault".equals(first.getLocalName())) {
			bodyIn = new SoapFault(text(child(first, "faultcode")), text(child(first, "faultstring")));
		} else {
			bodyIn = readBody(first);
		}
	}

	protected Object readBody(Element body) {
		return body.getTextContent();
	}

	protected static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e) {
		return e == null ? "" : e.getTextContent();
	}
}
