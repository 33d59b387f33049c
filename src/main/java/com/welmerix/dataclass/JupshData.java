/*
 * Serializable holder of one pushed message as five strings. isRead is a string, not a boolean, so
 * reading it as a flag means comparing text.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class JupshData implements Serializable{
	private static final long serialVersionUID=1L;
	public JupshData(String isRead,String fullName,String pushSendTime,String pushContent,String pushID){
		this.isRead=isRead;
		this.fullName=fullName;
		this.pushSendTime=pushSendTime;
		this.pushContent=pushContent;
		this.pushID=pushID;
		
	}
	public String isRead;
	public String fullName;
	public String pushSendTime;
	public String pushContent;
	public String pushID;
	

}
