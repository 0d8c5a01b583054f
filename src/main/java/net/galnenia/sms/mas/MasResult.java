/*
 * Holds one pushed record with the fields of both a status report (status, error code, message
 * group, receive date) and an incoming message (content, send time, extension serial). All are
 * read-only strings, dates included.
 */
package net.galnenia.sms.mas;

/**
 * 推送的状态报告或上行短信
 */
public class MasResult {
	private String reportStatus;
	private String errorCode;
	private String mobile;
	private String msgGroup;
	private String receiveDate;
	private String addSerial;
	private String smsContent;
	private String sendTime;

	public String getReportStatus() {
		return reportStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMsgGroup() {
		return msgGroup;
	}

	public String getReceiveDate() {
		return receiveDate;
	}

	public String getAddSerial() {
		return addSerial;
	}

	public String getSmsContent() {
		return smsContent;
	}

	public String getSendTime() {
		return sendTime;
	}
}
