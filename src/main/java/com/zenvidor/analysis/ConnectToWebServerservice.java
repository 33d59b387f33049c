/*
 * One instance serves one call. The constructor copies the parameters, doInBackground builds and
 * sends the SOAP request off the UI thread, and onPostExecute passes the response, or null, to the
 * callback.
 */
package com.zenvidor.analysis;

import android.os.AsyncTask;

import com.welmerix.myinterface.GetWebserverResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Calls one method of AppService.asmx with the map's entries as string parameters and hands the
 * result (null when the call fails) to the callback on the UI thread.
 */
public class ConnectToWebServerservice extends AsyncTask<String, Void, SoapObject> {
	/**
	 * Used as the request namespace and, with the method name appended, as the SOAPAction.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	private String url;
	private String method;
	private HashMap<String, String> params;
	private GetWebserverResult.Getresult getresult;

	public ConnectToWebServerservice(String method, HashMap<String, String> params, GetWebserverResult.Getresult getresult) {
		this("http://service.example:8006/AppService/AppService.asmx", method, params, getresult);
	}

	ConnectToWebServerservice(String url, String method, HashMap<String, String> params, GetWebserverResult.Getresult getresult) {
		this.url = url;
		this.method = method;
		// Copied so that later changes to the caller's map do not alter the request.
		this.params = new HashMap<String, String>(params);
		this.getresult = getresult;
	}

	@Override
	protected SoapObject doInBackground(String... arg0) {
		SoapObject soapObject = new SoapObject(NAMESPACE, method);
		// Parameters are sent in HashMap iteration order, not in the order they were put in.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			soapObject.addProperty(entry.getKey(), entry.getValue());
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 use the encoding that .NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);
		envelope.bodyOut = soapObject;
		new MarshalBase64().register(envelope);
		AndroidHttpTransport transport = new AndroidHttpTransport(url);
		try {
			transport.call(NAMESPACE + method, envelope);
			// A response that is not a SoapObject, such as a bare primitive, throws
			// ClassCastException and yields null, the same as a network or parse failure.
			return (SoapObject) envelope.getResponse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(SoapObject result) {
		super.onPostExecute(result);
		getresult.getresult(result);
	}

}
