/*
 * Eager singleton carrying three shared strings, uidata, carid and carinforid, each null until its
 * setter runs. Every holder of getinstence reads and writes the same values, so the last set wins.
 */
package com.welmerix.dataclass;

public class NowCarID {
	private static NowCarID nowcarid=new NowCarID();
	private String uidata;
	private String carid;
	private String carinforid;
	
	private NowCarID(){}
	
	public static NowCarID getinstence(){
		return nowcarid;
	}

	public String getCarinforid() {
		return carinforid;
	}

	public void setCarinforid(String carinforid) {
		this.carinforid = carinforid;
	}

	public String getCarid() {
		return carid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public String getUidata() {
		return uidata;
	}

	public void setUidata(String uidata) {
		this.uidata = uidata;
	}

}
