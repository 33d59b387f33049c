/*
 * Serializable holder of four product strings. Outside the package they can only be read through
 * getters, while code in the same package can still assign the fields directly.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class ProductMessage implements Serializable{
	private static final long serialVersionUID=1L;
	String productID;
	String title;
	String companyMessage;
	String imgfirst;
	public ProductMessage(String proID,String tit,String companyMessage,String imgfirst){
		this.productID=proID;
		this.title=tit;
		this.companyMessage=companyMessage;
		this.imgfirst=imgfirst;
	}
	/**
	 * Returns the fixed serial version, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getProductID() {
		return productID;
	}
	public String getTitle() {
		return title;
	}
	public String getCompanyMessage() {
		return companyMessage;
	}
	public String getImgfirst() {
		return imgfirst;
	}
	

}
