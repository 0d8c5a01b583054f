/*
 * Carries one incoming message as a mutable bean holding sender phone, text, a serial string and a
 * timestamp. It does no validation, and every field is null until set.
 */
package net.galnenia.sms;

import java.util.Date;

/**
 * 上行短信
 */
public class Mo {
	private String srcPhone;
	private String content;
	private String serial;
	private Date time;

	public String getSrcPhone() {
		return srcPhone;
	}

	public void setSrcPhone(String srcPhone) {
		this.srcPhone = srcPhone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
