/*
 * Holds one consumption record as fourteen public strings, all assigned by one constructor whose
 * parameters match the field names.
 */
package com.welmerix.dataclass;

public class Customrecord {
	

	/**
	 * Payment amounts such as willcash, cashPay, transferPay, prepayCardPay, couponPay and
	 * brushPay are kept as text exactly as given; nothing here sums them or checks them against
	 * willcash.
	 */
	public Customrecord(String worksmid,String shortname,String willcash,String payType,String cashPay,String transferPay,String prepayCardPay
			,String couponPay,String brushPay,String carNumber,String buyTypes,String ctype,String date,String remark){
		this.worksmid=worksmid;
		this.shortname=shortname;
		this.willcash=willcash;
		this.payType=payType;
		this.cashPay=cashPay;
		this.transferPay=transferPay;
		this.prepayCardPay=prepayCardPay;
		this.couponPay=couponPay;
		this.brushPay=brushPay;
		this.carNumber=carNumber;
		this.buyTypes=buyTypes;
		this.ctype=ctype;
		this.date=date;
		this.remark=remark;
	}
	public String worksmid;
	public String shortname;
	public String willcash;
	public String payType;
	public String cashPay;
	public String transferPay;
	public String prepayCardPay;
	public String couponPay;
	public String brushPay;
	public String carNumber;
	public String buyTypes;
	public String ctype;
	public String date;
	public String remark;

}
