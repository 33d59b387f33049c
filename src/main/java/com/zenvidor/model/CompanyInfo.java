/*
 * Mutable holder for one company record: six private fields, each read and written only through
 * its getter and setter pair, with no checks on the values.
 */
package com.zenvidor.model;

public class CompanyInfo {
	/**
	 * The int fields read 0 and the String fields read null until their setters run.
	 */
	private int companyinformationID;
	private int typeMS;
	private String soleID;
	private int msNumber;
	private String shortCode;
	private String fullName;
	public int getCompanyinformationID() {
		return companyinformationID;
	}
	public void setCompanyinformationID(int companyinformationID) {
		this.companyinformationID = companyinformationID;
	}
	public int getTypeMS() {
		return typeMS;
	}
	public void setTypeMS(int typeMS) {
		this.typeMS = typeMS;
	}
	public String getSoleID() {
		return soleID;
	}
	public void setSoleID(String soleID) {
		this.soleID = soleID;
	}
	public int getMsNumber() {
		return msNumber;
	}
	public void setMsNumber(int msNumber) {
		this.msNumber = msNumber;
	}
	public String getShortCode() {
		return shortCode;
	}
	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	
	
}
