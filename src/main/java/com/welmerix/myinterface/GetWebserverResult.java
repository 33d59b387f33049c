/*
 * Declares the callback through which a caller receives a SOAP result object.
 */
package com.welmerix.myinterface;

import org.ksoap2.serialization.SoapObject;

public class GetWebserverResult {

	/**
	 * 接口：通过实现这个接口获取soap回传的数据
	 */
	public interface Getresult{
		Void getresult(SoapObject result);
	}
}
