/*
 * Holds one incoming message: sender mobile, text, send time and extension serial, all read-only
 * strings.
 */
package net.galnenia.sms.mas2;

/**
 * 上行短信
 */
public class Deliver {
	private String mobile;
	private String smsContent;
	private String sendTime;
	private String addSerial;

	public String getMobile() {
		return mobile;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public String getSendTime() {
		return sendTime;
	}

	public String getAddSerial() {
		return addSerial;
	}
}
