/*
 * Bean holding one user's combined vehicle, customer and card data as forty-seven private strings,
 * each reached through a plain getter and setter pair. Nothing is set at construction, so every
 * property starts null until its setter runs, and setters store whatever they receive without
 * checks. The class is Serializable with no declared serialVersionUID, so the JVM computes one
 * from the class shape, and adding or removing members changes it.
 */
package com.zenvidor.model;

import java.io.Serializable;

/**
 * 用户信息
 *
 */
public class UserInfo implements Serializable{

	/**
	 * Identifier fields for the user, unit, car owner, card and car come first. All are strings,
	 * so IDs compare as text, where "07" and "7" differ.
	 */
	private String fullName;
	private String carinfoId;
	private String unitId;
	private String carownId;
	private String cardInfoId;
	private String carNum;
	private String carId;
	private String carFramnum;
	private String carcolor;
	private String buyDT;
	private String driver;
	private String driverPhone;
	private String carType;
	/**
	 * customerNamePy is kept separately from customerName and is not derived from it here.
	 */
	private String customerNo;
	private String customerName;
	private String customerNamePy;
	/**
	 * dabtMoney, like every money and score field below, is text; parse it before adding or
	 * comparing, since "9" sorts after "10" as a string.
	 */
	private String dabtMoney;
	private String address;
	private String birthday;
	private String mobile;
	private String telephone;
	private String workAddress;
	private String workTelephone;
	private String agreement;
	private String fax;
	private String zip;
	private String chechType;
	/**
	 * expr2 and expr3 have no logic attached here; they are carried and returned unchanged.
	 */
	private String expr2;
	private String cardNum;
	private String cardName;
	/**
	 * sumScore, curScore and sumAmount are independent; nothing here keeps curScore within
	 * sumScore.
	 */
	private String sumScore;
	private String curScore;
	private String sumAmount;
	private String cardCost;
	private String positon;
	private String cardType;
	private String cardCalue;
	/**
	 * beginDT and endDT are free-form strings; no ordering between them is enforced, so an end
	 * before the begin is stored as given.
	 */
	private String beginDT;
	private String endDT;
	private String cardInNum;
	/**
	 * cardPWD is held as ordinary text like the other fields and is included when the object is
	 * serialized.
	 */
	private String cardPWD;
	private String preCardInfoId;
	private String expr3;
	private String cardState;
	/**
	 * accessMoney and realMoney are stored separately; neither is computed from the other here.
	 */
	private String accessMoney;
	private String realMoney;
	private String customerType;

	/**
	 * Getter and setter pairs below follow the field order; each getter returns the stored
	 * reference, or null if it was never set.
	 */
	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getCarinfoId() {
		return carinfoId;
	}

	public void setCarinfoId(String carinfoId) {
		this.carinfoId = carinfoId;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getCarownId() {
		return carownId;
	}

	public void setCarownId(String carownId) {
		this.carownId = carownId;
	}

	public String getCardInfoId() {
		return cardInfoId;
	}
	/**
	 * The parameter is named cardInfo, but the value goes into cardInfoId, which getCardInfoId
	 * returns.
	 */
	public void setCardInfoId(String cardInfo) {
		this.cardInfoId = cardInfo;
	}
	public String getCarNum() {
		return carNum;
	}
	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	public String getCarFramnum() {
		return carFramnum;
	}
	public void setCarFramnum(String carFramnum) {
		this.carFramnum = carFramnum;
	}
	public String getCarcolor() {
		return carcolor;
	}
	public void setCarcolor(String carcolor) {
		this.carcolor = carcolor;
	}
	public String getBuyDT() {
		return buyDT;
	}
	public void setBuyDT(String buyDT) {
		this.buyDT = buyDT;
	}
	public String getDriver() {
		return driver;
	}
	public void setDriver(String driver) {
		this.driver = driver;
	}
	public String getDriverPhone() {
		return driverPhone;
	}
	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}
	public String getCarType() {
		return carType;
	}
	public void setCarType(String carType) {
		this.carType = carType;
	}
	public String getCustomerNo() {
		return customerNo;
	}
	public void setCustomerNo(String customerNo) {
		this.customerNo = customerNo;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getCustomerNamePy() {
		return customerNamePy;
	}
	public void setCustomerNamePy(String customerNamePy) {
		this.customerNamePy = customerNamePy;
	}
	public String getDabtMoney() {
		return dabtMoney;
	}
	public void setDabtMoney(String dabtMoney) {
		this.dabtMoney = dabtMoney;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getWorkAddress() {
		return workAddress;
	}
	public void setWorkAddress(String workAddress) {
		this.workAddress = workAddress;
	}
	public String getWorkTelephone() {
		return workTelephone;
	}
	public void setWorkTelephone(String workTelephone) {
		this.workTelephone = workTelephone;
	}
	public String getAgreement() {
		return agreement;
	}
	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	/**
	 * Accessor names copy the field spellings exactly, as in getChechType, getPositon and
	 * getCardCalue; bean-style property names come from these accessor names, so renaming one
	 * changes the property name.
	 */
	public String getChechType() {
		return chechType;
	}
	public void setChechType(String chechType) {
		this.chechType = chechType;
	}
	public String getExpr2() {
		return expr2;
	}
	public void setExpr2(String expr2) {
		this.expr2 = expr2;
	}
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getCardName() {
		return cardName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public String getSumScore() {
		return sumScore;
	}
	public void setSumScore(String sumScore) {
		this.sumScore = sumScore;
	}
	public String getCurScore() {
		return curScore;
	}
	public void setCurScore(String curScore) {
		this.curScore = curScore;
	}
	public String getSumAmount() {
		return sumAmount;
	}
	public void setSumAmount(String sumAmount) {
		this.sumAmount = sumAmount;
	}
	public String getCardCost() {
		return cardCost;
	}
	public void setCardCost(String cardCost) {
		this.cardCost = cardCost;
	}
	public String getPositon() {
		return positon;
	}
	public void setPositon(String positon) {
		this.positon = positon;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardCalue() {
		return cardCalue;
	}
	public void setCardCalue(String cardCalue) {
		this.cardCalue = cardCalue;
	}
	public String getBeginDT() {
		return beginDT;
	}
	public void setBeginDT(String beginDT) {
		this.beginDT = beginDT;
	}
	public String getEndDT() {
		return endDT;
	}
	public void setEndDT(String endDT) {
		this.endDT = endDT;
	}
	public String getCardInNum() {
		return cardInNum;
	}
	public void setCardInNum(String cardInNum) {
		this.cardInNum = cardInNum;
	}
	/**
	 * getCardPWD returns the stored text unchanged; no masking happens here.
	 */
	public String getCardPWD() {
		return cardPWD;
	}
	public void setCardPWD(String cardPWD) {
		this.cardPWD = cardPWD;
	}
	/**
	 * preCardInfoId is independent of cardInfoId; setting one never updates the other.
	 */
	public String getPreCardInfoId() {
		return preCardInfoId;
	}
	public void setPreCardInfoId(String preCardInfoId) {
		this.preCardInfoId = preCardInfoId;
	}
	public String getExpr3() {
		return expr3;
	}
	public void setExpr3(String expr3) {
		this.expr3 = expr3;
	}
	/**
	 * cardState is free text; the setter checks it against no set of allowed values.
	 */
	public String getCardState() {
		return cardState;
	}
	public void setCardState(String cardState) {
		this.cardState = cardState;
	}
	public String getAccessMoney() {
		return accessMoney;
	}
	public void setAccessMoney(String accessMoney) {
		this.accessMoney = accessMoney;
	}
	public String getRealMoney() {
		return realMoney;
	}
	public void setRealMoney(String realMoney) {
		this.realMoney = realMoney;
	}
	public String getCustomerType() {
		return customerType;
	}
	/**
	 * Last setter; like the rest it accepts null, which getCustomerType then returns.
	 */
	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

}
