/*
 * Plain holder for the ten string fields of one custom message. The constructor sets them in
 * parameter order, and the fields stay public and writable.
 */
package com.zenvidor.analysis;

public class CustomMsgofJpush {
	public String worksnum;
	public String customername;
	public String cardNum;
	public String carid;
	public String itemName;
	public String hourPrice;
	public String saleamout;
	public String address;
	public String phone;
	public String position;

	/**
	 * All ten parameters are Strings, so swapping two of them still compiles. Callers must keep
	 * this order.
	 */
	public CustomMsgofJpush(String worksnum, String customername, String cardNum, String carid, String itemName,
			String hourPrice, String saleamout, String address, String phone, String position) {
		this.worksnum = worksnum;
		this.customername = customername;
		this.cardNum = cardNum;
		this.carid = carid;
		this.itemName = itemName;
		this.hourPrice = hourPrice;
		this.saleamout = saleamout;
		this.address = address;
		this.phone = phone;
		this.position = position;
	}

}
