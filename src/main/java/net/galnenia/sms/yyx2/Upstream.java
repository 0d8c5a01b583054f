/*
 * Holds one message from a phone with its extcode and receive time; only getters exist, so it is
 * filled reflectively.
 */
package net.galnenia.sms.yyx2;

import java.util.Date;

/**
 * 上行短信
 */
public class Upstream {
	private String phone;
	private String content;
	private String extcode;
	private Date receiveTime;

	public String getPhone() {
		return phone;
	}

	public String getContent() {
		return content;
	}

	public String getExtcode() {
		return extcode;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}
}
