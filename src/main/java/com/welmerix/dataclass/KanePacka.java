/*
 * Holds one package entry as six public strings.
 */
package com.welmerix.dataclass;

public class KanePacka {
	
	/**
	 * itemName, buyType and stopDt go into fields with an extra s: itemNames, buyTypes and
	 * stopDts.
	 */
	public KanePacka(String itemName,String buyType,String buyDt,String stopDt,String serviceTimes,String unitid){
		this.itemNames=itemName;
		this.buyTypes=buyType;
		this.buyDt=buyDt;
		this.stopDts=stopDt;
		this.serviceTimes=serviceTimes;
		this.unitid=unitid;
	}
	
	public String itemNames;
	public String buyTypes;
	public String buyDt;
	public String stopDts;
	public String serviceTimes;
	public String unitid;

}
