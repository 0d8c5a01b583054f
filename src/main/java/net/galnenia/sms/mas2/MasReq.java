/*
 * Holds the account fields shared by the two request classes that extend it. They have setters
 * only, so nothing in this class reads them.
 */
package net.galnenia.sms.mas2;

/**
 * 请求的账号部分
 */
public class MasReq {
	private String ecName;
	private String apId;
	private String secretKey;

	public void setEcName(String ecName) {
		this.ecName = ecName;
	}

	public void setApId(String apId) {
		this.apId = apId;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
}
