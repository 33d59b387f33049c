/*
 * Holds one company entry as five public strings.
 */
package com.welmerix.dataclass;

public class IsOldUser {
	/**
	 * maplat goes to maplats and maplng to maplngs; arguments come longitude first, then latitude.
	 */
	public IsOldUser(String companyid,String companyname,String maplng,String maplat,String state){
		this.companyid=companyid;
		this.companyname=companyname;
		this.maplats=maplat;
		this.maplngs=maplng;
		this.state=state;
	}
	public String companyid;
	public String companyname;
	public String maplats;
	public String maplngs;
	public String state;

}
