/*
 * A plain holder of six strings set once by the constructor. It is Serializable with a fixed
 * serialVersionUID of 1, so serialized instances stay compatible while the fields are unchanged.
 */
package com.example.bradaza;

import java.io.Serializable;

//筛选门店
class SelectByWords implements Serializable{
	private static final long serialVersionUID = 1L;
	String companynames;
	String companyids;
	String shortname;
	String logoimage;
	String maplng;
	String maplat;
	public SelectByWords(String companynames, String companyids,String shortname,String logoimage,String maplng,String maplat) {
		this.companynames = companynames;
		this.companyids = companyids;
		this.shortname = shortname;
		this.logoimage = logoimage;
		this.maplng = maplng;
		this.maplat = maplat;
	}
}
