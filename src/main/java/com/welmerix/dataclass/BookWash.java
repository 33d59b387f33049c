/*
 * Plain holder of eight public string fields for one booking record, all assigned in a single
 * constructor call.
 */
package com.welmerix.dataclass;

public class BookWash {
	public String mTime;//订车消毒时间
	public String startTime;//开始时间
	public String endTime;//结束时间
	public String sumAcount;//总人数
	public String booKID;//是否参与
	public String placeAcount;//总名额
	public String jTime;//截止时间
	public String companyid;
	
	/**
	 * The last argument, unitid, is stored in the field companyid, not in a field of its own name.
	 */
	public BookWash(String mTime,String startTime,String endTime,String sumAcount,String booKID,String placeAcount,String jTime,String unitid){
		this.mTime=mTime;
		this.startTime=startTime;
		this.endTime=endTime;
		this.sumAcount=sumAcount;
		this.booKID=booKID;
		this.placeAcount=placeAcount;
		this.jTime=jTime;
		this.companyid=unitid;
	}
	
}
