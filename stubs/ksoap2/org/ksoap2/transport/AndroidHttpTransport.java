// Stand-in for ksoap2's AndroidHttpTransport: posts the envelope to the URL with HttpURLConnection (SOAP 1.1) and parses the reply into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class AndroidHttpTransport {
	private static final int TIMEOUT = 15000;

	protected final String url;
	/**
	 * Has no effect here; ksoap2's transport keeps requestDump and responseDump when it is set.
	 */
	public boolean debug;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.request().getBytes("UTF-8");
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setFixedLengthStreamingMode(request.length);
			OutputStream out = c.getOutputStream();
			out.write(request);
			out.close();
			int status = c.getResponseCode();
			if (status != 200 && status != 500) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			c.disconnect();
		}
	}
}
