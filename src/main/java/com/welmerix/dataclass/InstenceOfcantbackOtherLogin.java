/*
 * Eager singleton holding one boolean flag that is false until set. Every caller of getinstence
 * shares the same instance, so a value set anywhere is seen everywhere.
 */
package com.welmerix.dataclass;

public class InstenceOfcantbackOtherLogin {
	private static InstenceOfcantbackOtherLogin instenceoflogin=new InstenceOfcantbackOtherLogin();
	private boolean ifotherlogin=false;

	public static InstenceOfcantbackOtherLogin getinstence(){
		return instenceoflogin;
		
	}
	
	private InstenceOfcantbackOtherLogin(){}

	public boolean getisIfotherlogin() {
		return ifotherlogin;
	}

	public void setIfotherlogin(boolean ifotherlogin) {
		this.ifotherlogin = ifotherlogin;
	}
	
	

}
