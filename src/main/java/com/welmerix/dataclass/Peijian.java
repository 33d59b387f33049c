/*
 * Holds one fittings line as three public strings, type, fittingsName and sumAmount.
 */
package com.welmerix.dataclass;

public class Peijian {
	public String type;
	public String fittingsName;
	public String sumAmount;
	
	public Peijian(String type,String fittingsName,String sumAmount){
		this.type=type;
		this.fittingsName=fittingsName;
		this.sumAmount=sumAmount;
	}

}
