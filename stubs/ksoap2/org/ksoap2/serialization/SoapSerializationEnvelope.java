// Stand-in for ksoap2's SoapSerializationEnvelope: writes the SoapObject request and reads the reply into a SoapObject / SoapPrimitive tree.
package org.ksoap2.serialization;

import java.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	boolean base64;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	@Override
	protected String writeBody() {
		SoapObject o = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		String tag = dotNet ? o.name : "n0:" + o.name;
		sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(o.namespace))
				.append("\" id=\"o0\" c:root=\"1\">");
		for (int i = 0; i < o.names.size(); i++) {
			String name = o.names.get(i);
			Object v = o.values.get(i);
			sb.append('<').append(name);
			if (v == null) {
				sb.append(" i:null=\"true\" />");
				continue;
			}
			String text;
			if (v instanceof byte[]) {
				if (!base64) {
					throw new RuntimeException("Cannot serialize: " + v);
				}
				sb.append(" i:type=\"d:base64Binary\">");
				text = Base64.getEncoder().encodeToString((byte[]) v);
			} else {
				// Only Integer gets d:int; Boolean, Long, nested SoapObjects and all other values
				// are written as an escaped d:string of toString(), whereas ksoap2 types and nests
				// them.
				sb.append(v instanceof Integer ? " i:type=\"d:int\">" : " i:type=\"d:string\">");
				text = escape(v.toString());
			}
			sb.append(text).append("</").append(name).append('>');
		}
		return sb.append("</").append(tag).append('>').toString();
	}

	@Override
	protected Object readBody(Element body) {
		SoapObject o = new SoapObject(body.getNamespaceURI(), body.getLocalName());
		fill(o, body);
		return o;
	}

	private static Object read(Element e) {
		if (child(e, null) == null && e.getTextContent().length() > 0) {
			return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
		}
		SoapObject o = new SoapObject(e.getNamespaceURI(), "anyType");
		fill(o, e);
		return o;
	}

	private static void fill(SoapObject o, Element e) {
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			if (!"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
				o.attributes.add(a.getLocalName() != null ? a.getLocalName() : a.getName());
			}
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				o.addProperty(n.getLocalName(), read((Element) n));
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
