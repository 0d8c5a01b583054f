/*
 * Holds one delivery report whose msgId is a long, unlike the yyx report's string msgid; its
 * getter-only fields are filled reflectively.
 */
package net.galnenia.sms.yyx2;

import java.util.Date;

/**
 * 状态报告, status DELIVRD为成功
 */
public class Report {
	private long msgId;
	private String phone;
	private String status;
	private Date receiveTime;

	public long getMsgId() {
		return msgId;
	}

	public String getPhone() {
		return phone;
	}

	public String getStatus() {
		return status;
	}

	public Date getReceiveTime() {
		return receiveTime;
	}
}
