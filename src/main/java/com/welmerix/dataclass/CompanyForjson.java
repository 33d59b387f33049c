/*
 * Serializable holder of twenty public string fields describing one company, all copied from a
 * single constructor whose parameters share the field names and order.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class CompanyForjson implements Serializable{
	private static final long serialVersionUID=1L;
	/**
	 * Every parameter is a String, including coordinates, prices and flags such as maplng, maplat,
	 * nowprice, oldprice, ischeck and isnightwash, so numbers arrive as text and must be parsed
	 * before arithmetic. The twenty arguments are positional, and a swapped pair still compiles.
	 */
	public CompanyForjson(String companyid,String shortname,String address,String gongwei,String waitshigong,String identification,String cardstockname,
			String maplng,String maplat,String ischeck,String logoImage,String introduction,String fullName,String companyworktime,String companyphone,
			String nowprice,String oldprice,String blendMode,String attentionstock,String isnightwash){
		this.companyid=companyid;
		this.shortname=shortname;
		this.address=address;
		this.gongwei=gongwei;
		this.waitshigong=waitshigong;
		this.identification=identification;
		this.cardstockname=cardstockname;
		this.maplng=maplng;
		this.maplat=maplat;
		this.ischeck=ischeck;
		this.logoImage=logoImage;
		this.introduction=introduction;
		this.fullName=fullName;
		this.companyworktime=companyworktime;
		this.companyphone=companyphone;
		this.nowprice=nowprice;
		this.oldprice=oldprice;
		this.blendMode=blendMode;
		this.attentionstock=attentionstock;
		this.isnightwash=isnightwash;
		
	}
	/**
	 * Fields follow the constructor in the same order as its parameters, which keeps the
	 * one-to-one mapping easy to check.
	 */
	public String companyid;
	public String shortname;
	public String address;
	public String gongwei;
	public String waitshigong;
	public String identification;
	public String cardstockname;
	public String maplng;
	public String maplat;
	public String ischeck;
	public String logoImage;
	public String introduction;
	public String fullName;
	public String companyworktime;
	public String companyphone;
	public String nowprice;
	public String oldprice;
	public String blendMode;
	public String attentionstock;
	public String isnightwash;
	

}
