/*
 * Holds comboname and servicetimes as two public strings set by the constructor.
 */
package com.welmerix.dataclass;

public class JishMsg {
	public String comboname;
	public String servicetimes;
	public JishMsg(String comboname,String servicetimes){
		this.comboname=comboname;
		this.servicetimes=servicetimes;
	}
}
