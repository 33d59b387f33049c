/*
 * Three public strings for one combo card entry; the constructor maps itemname to itemName and
 * buytype to buyType.
 */
package com.welmerix.dataclass;

public class CombocardList {
	public String itemName;
	public String buyType;
	public String serviceTimes;
	public CombocardList(String itemname,String buytype,String serviceTimes){
		this.itemName=itemname;
		this.buyType=buytype;
		this.serviceTimes=serviceTimes;
	}

}
