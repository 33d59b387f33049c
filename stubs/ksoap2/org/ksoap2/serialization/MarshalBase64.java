// Stand-in for ksoap2's MarshalBase64: once registered, byte[] properties are written as base64Binary.
package org.ksoap2.serialization;

public class MarshalBase64 {
	public void register(SoapSerializationEnvelope envelope) {
		envelope.base64 = true;
	}
}
