/*
 * Status report for one mobile number: status, submit and receive dates, error code and message
 * group. All are kept as strings with getters only, so nothing in the class ever sets them.
 */
package net.galnenia.sms.mas2;

/**
 * 状态报告
 */
public class Report {
	private String reportStatus;
	private String mobile;
	private String submitDate;
	private String receiveDate;
	private String errorCode;
	private String msgGroup;

	public String getReportStatus() {
		return reportStatus;
	}

	public String getMobile() {
		return mobile;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public String getReceiveDate() {
		return receiveDate;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMsgGroup() {
		return msgGroup;
	}
}
