/*
 * Gathers eighteen public String fields for one car entry. A single constructor sets them all at
 * once, and callers then read the fields directly rather than through accessors.
 */
package com.welmerix.dataclass;

public class Usermessage {
	public String carid;
	public String shortName;
	public String companyAddress;
	public String gongwei;
	public String waitshigong;
	public String xingji;
	public String curScore;
	public String phone;
	public String businessdt;
	public String carownid;
	public String mycomboname;
	public String comboname;
	public String cardstockname;
	public String ischeck;
	public String shigonging;
	public String blendMode;//1 accurate model, 0 Fuzzy
	/**
	 * Kept as text, so it must be parsed before any comparison or arithmetic.
	 */
	public String paiHaoCount;//还没等待的人数
    public String carInfoID ;

	/**
	 * Every parameter is a String taken by position, so two swapped arguments still compile.
	 * Callers must keep this exact order, in which carownID fills the field spelled carownid.
	 */
	public Usermessage(String carid, String shortName, String companyAddress, String gongwei, String waitshigong, String xingji, String curScore, String phone, String businessdt, String carownID, String mycomboname, String comboname, String cardstockname, String ischeck, String shigonging, String blendMode, String paiHaoCount, String carInfoID) {
		this.carid = carid;
		this.shortName = shortName;
		this.companyAddress = companyAddress;
		this.gongwei = gongwei;
		this.waitshigong = waitshigong;
		this.xingji = xingji;
		this.curScore = curScore;
		this.phone = phone;
		this.businessdt = businessdt;
		// The parameter is carownID, but the field is the lowercase carownid.
		this.carownid = carownID;
		this.mycomboname = mycomboname;
		this.comboname = comboname;
		this.cardstockname = cardstockname;
		this.ischeck = ischeck;
		this.shigonging = shigonging;
		this.blendMode = blendMode;
		this.paiHaoCount = paiHaoCount;
		this.carInfoID = carInfoID;
	}
}
