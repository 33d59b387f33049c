/*
 * Serializable holder of seven company strings, each also named among CompanyForjson's fields, set
 * by the constructor.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class MapJson implements Serializable{
	private static final long serialVersionUID=1L;
	/**
	 * Parameters take maplng before maplat; swapping the two coordinates would still compile,
	 * since both are Strings.
	 */
	public MapJson(String companyid,String shortname,String maplng,String maplat,String logoImage,String introduction,String fullName){
		this.companyid=companyid;
		this.shortname=shortname;
		this.maplat=maplat;
		this.maplng=maplng;
		this.logoImage=logoImage;
		this.introduction=introduction;
		this.fullName=fullName;
	}
	public String companyid;
	public String shortname;
	public String maplng;
	public String maplat;
	public String logoImage;
	public String introduction;
	public String fullName;

}
