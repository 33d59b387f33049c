/*
 * Pairs a type string with a message string, both set by the constructor.
 */
package com.welmerix.dataclass;

public class IsOldUserNew {
	public IsOldUserNew(String type,String message){
		this.type=type;
		this.message=message;
	}
	public String type;
	public String message;

}
