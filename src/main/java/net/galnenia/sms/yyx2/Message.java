/*
 * Collects one point-to-point message, its extcode and callData, through setters only; no getters
 * exist, so only reflection reads the fields back.
 */
package net.galnenia.sms.yyx2;

/**
 * 一条点对点短信
 */
public class Message {
	private String phone;
	private String content;
	private String extcode;
	private String callData;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtcode(String extcode) {
		this.extcode = extcode;
	}

	public void setCallData(String callData) {
		this.callData = callData;
	}
}
