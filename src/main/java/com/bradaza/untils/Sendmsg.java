/*
 * Builds a random four-digit numeric code and sends it, with the given phone number and a fixed
 * type value, to the newMobileMessageSend web service. The call runs through an asynchronous
 * ConnectToWebServerservice whose callback ignores the reply, and the code itself is kept only in
 * the appends field.
 */
package com.bradaza.untils;

import com.zenvidor.analysis.ConnectToWebServerservice;
import com.welmerix.myinterface.GetWebserverResult;

import java.security.SecureRandom;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class Sendmsg {
	private	StringBuffer appends ;

	public void getphonecode( String phonenumber) {
		// 生成4位数字验证码
		StringBuffer passyz = new StringBuffer() ;
		// Each pass adds exactly one digit, so the code always has four characters, leading zeros
		// included.
		for(int i =0 ; i<4 ;i++) {
			String pas = Sendmsg.getpasword() ;
			this.appends = passyz.append(pas) ;
		}
		HashMap<String , String> hashmap = new HashMap<String, String>() ;
		hashmap.put("Mobile", phonenumber) ;
		hashmap.put("SendContent", appends.toString()) ;
		hashmap.put("type", "11495") ;
		
		ConnectToWebServerservice connneServer = new ConnectToWebServerservice("newMobileMessageSend", hashmap, new GetWebserverResult.Getresult() {
			
			@Override
			public Void getresult(SoapObject result) {
				return null;
			}
		});
		connneServer.execute("");
		
	}
	private static String getpasword() {
		String[] str = {"0","1","2","3","4","5","6","7","8","9"} ;
		SecureRandom random = new SecureRandom() ;
		// SecureRandom.nextInt(10) picks uniformly from 0 to 9, so every digit string is equally
		// likely.
		int turn = random.nextInt(str.length) ;
		return str[turn];
		
	}

}
