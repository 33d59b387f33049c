/*
 * Two package-private strings exposed through getters and setters; both start null until set, and
 * the setters store values unchecked.
 */
package com.welmerix.dataclass;

public class Companyid {
	String companyid;
	String isrelate;

	public String getIsrelate() {
		return isrelate;
	}

	public void setIsrelate(String isrelate) {
		this.isrelate = isrelate;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}
	
}
