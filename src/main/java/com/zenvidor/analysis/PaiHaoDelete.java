/*
 * Sends a PaiHaoDeleteNew request to the SOAP service in the background. The unit comes from the
 * constructor's unitid and the car from the id currently held in the NowCarID singleton. The reply
 * is never read and the task always yields null, so callers learn nothing about success.
 */
package com.zenvidor.analysis;

import android.os.AsyncTask;

import com.welmerix.dataclass.NowCarID;

import java.io.IOException;

import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

class PaiHaoDelete extends AsyncTask<String, Void, String> {
	String unitid;
	String appuserid;

	public PaiHaoDelete(String unitid, String appuserid) {
		this.unitid = unitid;
		this.appuserid = appuserid;

	}

	@Override
	protected String doInBackground(String... params) {
		NowCarID nowcarid = NowCarID.getinstence();
		// Read when the task runs, not when it is built, so whatever id NowCarID holds at that
		// moment is sent.
		String carinforid = nowcarid.getCarinforid();
		String nameSpace = "http://zenvidor.com/";
		String methodName = "PaiHaoDeleteNew";
		SoapObject soapObject = new SoapObject(nameSpace, methodName);
		soapObject.addProperty("UnitID", unitid);
		soapObject.addProperty("CarInfoId", carinforid);
		SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelop.dotNet = true;
		envelop.setOutputSoapObject(soapObject);
		envelop.bodyOut = soapObject;
		envelop.dotNet = true;
		MarshalBase64 marshalBase64 = new MarshalBase64();
		marshalBase64.register(envelop);
		String url = "http://service.example:8006/AppService/AppService.asmx";

		AndroidHttpTransport ht = new AndroidHttpTransport(url);

		// Only transport and XML parse errors are caught and printed; other exceptions are not
		// handled here.
		try {
			ht.call(nameSpace + methodName, envelop);
			

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;

	}

}
