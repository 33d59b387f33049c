/*
 * Car record of ten strings fixed at construction and exposed only through getters. Because it is
 * Serializable, it can be put into an Intent or Bundle extra as a single value.
 */
package com.zenvidor.analysis;

import java.io.Serializable;

public class CustomandCarmessage implements Serializable {
	/**
	 * A fixed id, so serialized copies stay readable as long as the set of fields is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String carInfoID;
	private String carid;
	private String carFramNum;
	private String motorNum;
	private String carBrand;
	private String carType;
	private String buyDT;
	private String safeLimitDT;
	private String curMileage;
	private String carcolor;

	/**
	 * All ten parameters are Strings, so the compiler will not catch two swapped arguments.
	 * Callers must follow this order.
	 */
	public CustomandCarmessage(String carInfoID, String carid, String carFramNum, String motorNum, String carBrand,
			String carType, String buyDT, String safeLimitDT, String curMileage, String carcolor) {
		this.carInfoID = carInfoID;
		this.carid = carid;
		this.carFramNum = carFramNum;
		this.motorNum = motorNum;
		this.carBrand = carBrand;
		this.carType = carType;
		this.buyDT = buyDT;
		this.safeLimitDT = safeLimitDT;
		this.curMileage = curMileage;
		this.carcolor = carcolor;
	}

	public String getCarInfoID() {
		return carInfoID;
	}

	public String getCarid() {
		return carid;
	}

	public String getCarFramNum() {
		return carFramNum;
	}

	public String getMotorNum() {
		return motorNum;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public String getCarType() {
		return carType;
	}

	public String getBuyDT() {
		return buyDT;
	}

	public String getSafeLimitDT() {
		return safeLimitDT;
	}

	public String getCurMileage() {
		return curMileage;
	}

	public String getCarcolor() {
		return carcolor;
	}

}
