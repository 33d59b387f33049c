/*
 * Serializable holder of sixteen public string fields for one car record, each copied from the
 * matching constructor argument, so whole instances can be written and read with Java
 * serialization.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class Carmessage implements Serializable{
	/**
	 * Declared as 1 so the serial version stays fixed across recompiles; Java serialization reads
	 * it whatever its access modifier.
	 */
	static final long serialVersionUID=1L;
	public String carids;
	public String cartypes;
	public String opdates;
	public String opaddresss;
	public String opresions;
	public String opdeals;
	public String scores;
	public String moneys;
	public String imagesurls;
	public String isdiyas;
	public String carstates;
	public String checkdates;
	public String firstdates;
	public String tongzhishus;
	public String caijijiguangs;
	public String chulifangshis;
	/**
	 * Arguments from isdiya onward are singular while their fields carry an extra s, e.g. carstate
	 * goes into carstates. The order must match the parameter list exactly, since all sixteen are
	 * Strings and a swapped pair still compiles.
	 */
	public Carmessage(String carids,String cartypes,String opdates,String opaddresss,String opresions,String opdeals,String scores,
			String moneys,String imagesurls,String isdiya,String carstate,String checkdate,String firstdate,String tongzhishu,
			String caijijiguang,String chulifangshi){
		this.carids=carids;
		this.cartypes=cartypes;
		this.opdates=opdates;
		this.opaddresss=opaddresss;
		this.opresions=opresions;
		this.opdeals=opdeals;
		this.scores=scores;
		this.moneys=moneys;
		this.imagesurls=imagesurls;
		this.isdiyas=isdiya;
		this.carstates=carstate;
		this.checkdates=checkdate;
		this.firstdates=firstdate;
		this.tongzhishus=tongzhishu;
		this.caijijiguangs=caijijiguang;
		this.chulifangshis=chulifangshi;
	}
	
	
}
