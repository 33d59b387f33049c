/*
 * Serializable holder of four String fields with plain accessors; each field stays null until its
 * setter runs.
 */
package com.zenvidor.model;

import java.io.Serializable;

public class NewTypes implements Serializable{

	/**
	 * Package-private, so classes in this package can bypass the accessors.
	 */
	String inforLId;
	String inforLname;
	String infoLintro;
	String uintId;
	public String getInforLId() {
		return inforLId;
	}
	public void setInforLId(String inforLId) {
		this.inforLId = inforLId;
	}
	public String getInforLname() {
		return inforLname;
	}
	public void setInforLname(String inforLname) {
		this.inforLname = inforLname;
	}
	public String getInfoLintro() {
		return infoLintro;
	}
	public void setInfoLintro(String infoLintro) {
		this.infoLintro = infoLintro;
	}
	public String getUintId() {
		return uintId;
	}
	public void setUintId(String uintId) {
		this.uintId = uintId;
	}
	
}
