/*
 * Holds one map-page entry: an ID, full and short names, longitude and latitude kept as strings,
 * and a logo image value. It implements Serializable, so it can be put into an Intent or Bundle.
 * All fields are public, and shortname and logoimage have no accessors.
 */
package com.example.bradaza;

import java.io.Serializable;

/***
 * 地图服务页面数据JavaBean
 */
public class MapInformation implements Serializable {
   
	/**
	 * A fixed version ID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String companyinformationid;
	public  String fullname;
	public  String maplng;
	public  String mapLat;
	public String shortname;
	public String logoimage;
    
	/**
	 * Arguments come in field order, longitude before latitude; since all are Strings, swapping
	 * them still compiles.
	 */
	public MapInformation(String companyinformationid,String fullname,String maplng,String mapLat,String shortname,String logoimage){
		this.companyinformationid = companyinformationid;
		this.fullname = fullname;
		this.maplng = maplng;
		this.mapLat = mapLat;
		this.shortname = shortname;
		this.logoimage = logoimage;
	}

	public String getCompanyinformationid() {
		return companyinformationid;
	}

	public void setCompanyinformationid(String companyinformationid) {
		this.companyinformationid = companyinformationid;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getMaplng() {
		return maplng;
	}

	public void setMaplng(String maplng) {
		this.maplng = maplng;
	}

	public String getMapLat() {
		return mapLat;
	}

	public void setMapLat(String mapLat) {
		this.mapLat = mapLat;
	}
	
}
