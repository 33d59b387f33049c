/*
 * Holds one record as three public strings, set together by the constructor and then read or
 * replaced directly through the fields.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class RecordMessage2 implements Serializable {

	public String itemName;
	public String itemAmount;
	public String realNumber;

	public RecordMessage2( String itemName, String itemAmount, String realNumber) {
		super();
		this.itemName = itemName;
		this.itemAmount = itemAmount;
		this.realNumber = realNumber;
	}

}
