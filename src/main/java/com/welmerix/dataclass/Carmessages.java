/*
 * Plain holder of fifteen public string fields for one car's details, filled once by the
 * constructor; unlike Carmessage it is not Serializable.
 */
package com.welmerix.dataclass;

public class Carmessages {
	public String carType;
	public String willPrice;
	public String carColor;
	public String gearbox;
	public String displacement;
	public String curMileage;
	public String carPosition;
	public String yearCheckDT;
	public String safeLimitQZXDT;
	public String firstCarnumdt;
	public String driving;
	public String registration;
	public String purchase;
	public String remark;
	public String carID;
	/**
	 * Several parameters differ from their fields: color to carColor, curmile to curMileage,
	 * carpostion to carPosition, carid to carID. All fifteen are Strings, so the compiler cannot
	 * catch arguments passed in the wrong order.
	 */
	public Carmessages(String cartype,String willprice,String color,String gearbox,String displacement,String curmile,String carpostion
			,String yearcheckdt,String safeLimitQZXDT,String firstCarnumdt,String driving,String registration,String purchase,String remark,
			String carid){
		this.carType=cartype;
		this.willPrice=willprice;
		this.carColor=color;
		this.gearbox=gearbox;
		this.displacement=displacement;
		this.curMileage=curmile;
		this.carPosition=carpostion;
		this.yearCheckDT=yearcheckdt;
		this.safeLimitQZXDT=safeLimitQZXDT;
		this.firstCarnumdt=firstCarnumdt;
		this.driving=driving;
		this.registration=registration;
		this.purchase=purchase;
		this.remark=remark;
		this.carID=carid;
	}
}
