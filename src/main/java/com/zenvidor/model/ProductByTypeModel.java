/*
 * Plain holder for one product record of ten String fields, each with a getter and setter and no
 * checks. It implements Serializable without declaring serialVersionUID, so Java computes one from
 * the class shape, and editing the fields makes copies serialized earlier unreadable.
 */
package com.zenvidor.model;

import java.io.Serializable;

public class ProductByTypeModel implements Serializable{
	/**
	 * Package-private fields: code in com.zenvidor.model can set them directly, skipping the
	 * setters.
	 */
	String productID;
	String UnitID;
	String producttitle;
	String productcontent;
	String cateid;
	String productimg;
	String OperaterMan;
	String OperaterDt;
	String ModifyMan;
	String ModifyDt;
	
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getUnitID() {
		return UnitID;
	}
	public void setUnitID(String unitID) {
		UnitID = unitID;
	}
	public String getProducttitle() {
		return producttitle;
	}
	public void setProducttitle(String producttitle) {
		this.producttitle = producttitle;
	}
	public String getProductcontent() {
		return productcontent;
	}
	public void setProductcontent(String productcontent) {
		this.productcontent = productcontent;
	}
	public String getCateid() {
		return cateid;
	}
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
	public String getProductimg() {
		return productimg;
	}
	public void setProductimg(String productimg) {
		this.productimg = productimg;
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
	/**
	 * The parameter name differs from the field only in its first letter's case, so the plain
	 * assignment targets the field.
	 */
	public void setModifyDt(String modifyDt) {
		ModifyDt = modifyDt;
	}
	
}
