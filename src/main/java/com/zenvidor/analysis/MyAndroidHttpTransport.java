/*
 * A ksoap2 HTTP transport built for a given service URL; it adds no behaviour to
 * AndroidHttpTransport.
 */
package com.zenvidor.analysis;

import org.ksoap2.transport.AndroidHttpTransport;

/**
 * The app's own name for the ksoap2 HTTP transport.
 */
public class MyAndroidHttpTransport extends AndroidHttpTransport {

	public MyAndroidHttpTransport(String url) {
		super(url);
	}

}
