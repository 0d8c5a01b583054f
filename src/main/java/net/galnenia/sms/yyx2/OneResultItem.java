/*
 * Holds one number's send result, with a long msgId and an int smsCount, filled reflectively.
 */
package net.galnenia.sms.yyx2;

/**
 * 一个号码的发送结果
 */
public class OneResultItem {
	private String phone;
	private long msgId;
	private int smsCount;

	public String getPhone() {
		return phone;
	}

	public long getMsgId() {
		return msgId;
	}

	public int getSmsCount() {
		return smsCount;
	}
}
