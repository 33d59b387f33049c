/*
 * Holds subject, body and price as private strings, set only through the constructor.
 */
package com.welmerix.dataclass;

public class Products {
	private String subject;
	private String body;
	private String price;
	
	public Products(String subjects,String bodys,String prices){
		this.subject=subjects;
		this.body=bodys;
		this.price=prices;
	}

}
