/*
 * Write-only holder of a user's id, name and password; nothing shown reads these fields back.
 */
package com.zenvidor.model;

public class User {
	private int userId;
	private String userName;
	private String passWord;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

}
