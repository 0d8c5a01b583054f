/*
 * Plain data holder with a long message id and an SMS count, filled from the mass-send response.
 */
package net.galnenia.sms.yyx2;

public class MassResult {

	private long msgId;

	private int smsCount;

	public long getMsgId() {
		return msgId;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public int getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}
}
