/*
 * Three public string fields set by the constructor; its isrelate argument lands in the field
 * isrelates.
 */
package com.welmerix.dataclass;

public class Attration {
	public String companyid;
	public String companyname;
	public String isrelates;
	
	public Attration(String companyid,String companyname,String isrelate){
		this.companyid=companyid;
		this.companyname=companyname;
		this.isrelates=isrelate;
	}
}
