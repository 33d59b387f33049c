/*
 * A serializable record of one combo package with text fields and getters and setters. The money
 * and date fields hold strings as received, not parsed values.
 */
package com.zenvidor.model;

import java.io.Serializable;

public class Combo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String comboMID;
	private String comboName;
	private String comboMoney;
	private String companyname;
	/**
	 * remark starts as an empty string rather than null, while every other field starts as null.
	 */
	private String remark = "";
	private String modifyDt1;

	public String getComboMID() {
		return comboMID;
	}

	public void setComboMID(String comboMID) {
		this.comboMID = comboMID;
	}

	public String getComboName() {
		return comboName;
	}

	public void setComboName(String comboName) {
		this.comboName = comboName;
	}

	public String getComboMoney() {
		return comboMoney;
	}

	public void setComboMoney(String comboMoney) {
		this.comboMoney = comboMoney;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getModifyDt1() {
		return modifyDt1;
	}

}
