/*
 * Makes the same SOAP call as its parent but sends it to the FastConstruct.asmx endpoint, using
 * the package-private constructor that takes a URL.
 */
package com.zenvidor.analysis;

import com.welmerix.myinterface.GetWebserverResult;

import java.util.HashMap;

/**
 * ConnectToWebServerservice for the methods of FastConstruct.asmx.
 */
public class ConnectToWebServerfast extends ConnectToWebServerservice {

	public ConnectToWebServerfast(String method, HashMap<String, String> params, GetWebserverResult.Getresult getresult) {
		super("http://service.example:8006/AppService/FastConstruct.asmx", method, params, getresult);
	}

}
