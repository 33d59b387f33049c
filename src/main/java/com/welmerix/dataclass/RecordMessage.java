/*
 * Serializable holder of five record strings: buytypes, decideAmount, disPercent, sumAmount and
 * balanceDt. Amounts and percentages are text, so arithmetic needs parsing first.
 */
package com.welmerix.dataclass;

import java.io.Serializable;

public class RecordMessage implements Serializable{
	private static final long serialVersionUID=1L;
	public RecordMessage(String buytypes,String decideAmount,String disPercent,String sumAmount,String balanceDt){
		this.buytypes=buytypes;
		this.decideAmount=decideAmount;
		this.disPercent=disPercent;
		this.sumAmount=sumAmount;
		this.balanceDt=balanceDt;
	}
	public String buytypes;
	public String decideAmount;
	public String disPercent;
	public String sumAmount;
	public String balanceDt;

}
