/*
 * Holds one card record as three public strings, date, paymoney and costname, set by the
 * constructor.
 */
package com.welmerix.dataclass;

public class CardRecord {
	public String date;
	public String paymoney;
	public String costname;
	
	public CardRecord(String date,String paymoney,String costname){
		this.date=date;
		this.paymoney=paymoney;
		this.costname=costname;
		
	}
}
