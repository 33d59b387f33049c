/*
 * Holds one combo card entry as four public strings, combocardMID, comboName, comboMoney and
 * limitData, each set from the same-named argument.
 */
package com.welmerix.dataclass;

public class MycardCombo{
	public String combocardMID;
	public String comboName;
	public String comboMoney;
	public String limitData;
	
	public MycardCombo(String combocardMID,String comboName,String comboMoney,String limitData){
		this.combocardMID=combocardMID;
		this.comboName=comboName;
		this.comboMoney=comboMoney;
		this.limitData=limitData;
	}
}
