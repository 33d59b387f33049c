/*
 * Serializable holder of four combo strings, comboname, combomoney, combomid and operaterdt, set
 * by a constructor declared ahead of the fields.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class ComboMessage implements Serializable{
	private static final long serialVersionUID=1L;
	public ComboMessage(String comboname,String combomoney,String combomid,String operaterdt){
		this.comboname=comboname;
		this.combomoney=combomoney;
		this.combomid=combomid;
		this.operaterdt=operaterdt;
	}
	public String comboname;
	public String combomoney;
	public String combomid;
	public String operaterdt;
}
