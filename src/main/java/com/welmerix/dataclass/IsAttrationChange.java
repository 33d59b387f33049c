/*
 * Eager singleton sharing two values across callers: a boolean flag starting false and a cardmoney
 * string starting null. getInstance returns the one instance created at class load.
 */
package com.welmerix.dataclass;

public class IsAttrationChange {
	private static IsAttrationChange ischanged=new IsAttrationChange();
	private boolean isattchange=false;
	private String cardmoney;
	private IsAttrationChange(){}
	
	public static IsAttrationChange getInstance(){
		return ischanged;
	}

	public boolean getisIsattchange() {
		return isattchange;
	}

	public void setIsattchange(boolean isattchange) {
		this.isattchange = isattchange;
	}

	public String getCardmoney() {
		return cardmoney;
	}

	public void setCardmoney(String cardmoney) {
		this.cardmoney = cardmoney;
	}
	

}
