/*
 * Plain holder for one gift record of ten String fields with getters and setters that pass values
 * through unchanged. As a Serializable with no declared serialVersionUID, its serialized form
 * depends on the field list, so changing the fields breaks reading of earlier copies.
 */
package com.zenvidor.model;

import java.io.Serializable;

public class Gifts implements Serializable{
	/**
	 * Package-private fields, readable and writable by any class in this package without the
	 * accessors.
	 */
	String giftID;
	String gifttitle;
	String giftcontent;
	String giftimg;
	String giftvalue;
	String OperaterMan;
	String OperaterDt;
	String ModifyMan;
	String ModifyDt;
	String UnitID;
	public String getGiftID() {
		return giftID;
	}
	public void setGiftID(String giftID) {
		this.giftID = giftID;
	}
	public String getGifttitle() {
		return gifttitle;
	}
	public void setGifttitle(String gifttitle) {
		this.gifttitle = gifttitle;
	}
	public String getGiftcontent() {
		return giftcontent;
	}
	public void setGiftcontent(String giftcontent) {
		this.giftcontent = giftcontent;
	}
	public String getGiftimg() {
		return giftimg;
	}
	public void setGiftimg(String giftimg) {
		this.giftimg = giftimg;
	}
	public String getGiftvalue() {
		return giftvalue;
	}
	public void setGiftvalue(String giftvalue) {
		this.giftvalue = giftvalue;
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
	public String getUnitID() {
		return UnitID;
	}
	/**
	 * Because Java names are case-sensitive, unitID is the parameter and UnitID the field, so no
	 * this prefix is needed.
	 */
	public void setUnitID(String unitID) {
		UnitID = unitID;
	}

	
	
}
