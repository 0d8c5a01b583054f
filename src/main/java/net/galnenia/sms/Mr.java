/*
 * Carries one delivery status report as a mutable bean keyed by message id and target phone. Per
 * the class note, an empty error marks success, so readers should test error to judge the outcome.
 */
package net.galnenia.sms;

import java.util.Date;

/**
 * 状态报告，error为空表示发送成功
 */
public class Mr {
	private String messageId;
	private String targetPhone;
	private Date time;
	private String error;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTargetPhone() {
		return targetPhone;
	}

	public void setTargetPhone(String targetPhone) {
		this.targetPhone = targetPhone;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
