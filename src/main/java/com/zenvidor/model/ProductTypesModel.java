/*
 * Plain holder for one product category record of ten String fields with pass-through getters and
 * setters. Being Serializable with no declared serialVersionUID, any change to its fields alters
 * the computed version, and earlier serialized copies no longer read back.
 */
package com.zenvidor.model;

import java.io.Serializable;

public class ProductTypesModel implements Serializable{
	/**
	 * Package-private fields, open to direct access from the rest of this package.
	 */
	String pcateID;
	String UnitID;
	String pcatename;
	String pcateimg;
	String pcateintro;
	String pcateSuperID;
	String OperaterMan;
	String OperaterDt;
	String ModifyMan;
	String ModifyDt;
	public String getPcateID() {
		return pcateID;
	}
	public void setPcateID(String pcateID) {
		this.pcateID = pcateID;
	}
	public String getUnitID() {
		return UnitID;
	}
	/**
	 * The names differ only in case, so the assignment writes the field UnitID from the parameter
	 * unitID.
	 */
	public void setUnitID(String unitID) {
		UnitID = unitID;
	}
	public String getPcatename() {
		return pcatename;
	}
	public void setPcatename(String pcatename) {
		this.pcatename = pcatename;
	}
	public String getPcateimg() {
		return pcateimg;
	}
	public void setPcateimg(String pcateimg) {
		this.pcateimg = pcateimg;
	}
	public String getPcateintro() {
		return pcateintro;
	}
	public void setPcateintro(String pcateintro) {
		this.pcateintro = pcateintro;
	}
	public String getPcateSuperID() {
		return pcateSuperID;
	}
	public void setPcateSuperID(String pcateSuperID) {
		this.pcateSuperID = pcateSuperID;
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
