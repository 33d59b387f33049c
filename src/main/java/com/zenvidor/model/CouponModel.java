/*
 * Plain holder for one coupon record of eleven String fields, each with a getter and setter that
 * store and return the value unchanged. It implements Serializable without declaring
 * serialVersionUID, so Java derives one from the class shape, and adding or renaming fields makes
 * earlier serialized copies unreadable.
 */
package com.zenvidor.model;

import java.io.Serializable;

public class CouponModel implements Serializable{
	/**
	 * Fields are package-private, so code in com.zenvidor.model can read and write them without
	 * the accessors.
	 */
	String couID;
	String UnitID;
	String coutitle;
	String coucontent;
	String couimg;
	String coucount;
	String couscount;
	String OperaterMan;
	String OperaterDt;
	String ModifyMan;
	String ModifyDt;
	public String getCouID() {
		return couID;
	}
	
	public void setCouID(String couID) {
		this.couID = couID;
	}
	public String getUnitID() {
		return UnitID;
	}
	/**
	 * The parameter differs from the field only in case, so the bare assignment writes the field;
	 * the other capitalized fields work the same way.
	 */
	public void setUnitID(String unitID) {
		UnitID = unitID;
	}
	public String getCoutitle() {
		return coutitle;
	}
	public void setCoutitle(String coutitle) {
		this.coutitle = coutitle;
	}
	public String getCoucontent() {
		return coucontent;
	}
	public void setCoucontent(String coucontent) {
		this.coucontent = coucontent;
	}
	public String getCouimg() {
		return couimg;
	}
	public void setCouimg(String couimg) {
		this.couimg = couimg;
	}
	public String getCoucount() {
		return coucount;
	}
	public void setCoucount(String coucount) {
		this.coucount = coucount;
	}
	public String getCouscount() {
		return couscount;
	}
	public void setCouscount(String couscount) {
		this.couscount = couscount;
	}
	public String getOperaterMan() {
		return OperaterMan;
	}
	public void setOperaterMan(String operaterMan) {
		OperaterMan = operaterMan;
	}
	public String getOperaterDt() {
		return OperaterDt;
	}
	public void setOperaterDt(String operaterDt) {
		OperaterDt = operaterDt;
	}
	public String getModifyMan() {
		return ModifyMan;
	}
	public void setModifyMan(String modifyMan) {
		ModifyMan = modifyMan;
	}
	public String getModifyDt() {
		return ModifyDt;
	}
	public void setModifyDt(String modifyDt) {
		ModifyDt = modifyDt;
	}
	
}
