/*
 * Holds one user's login name and password as plain get/set fields with no checks.
 */
package net.galnenia.sms;

/**
 * 多用户客户端中的一个用户
 */
public class MUser {
	private String loginName;
	private String password;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
