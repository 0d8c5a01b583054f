/*
 * Holds a send reply made of a response code, a message group id and a success flag, all
 * read-only.
 */
package net.galnenia.sms.mas;

/**
 * 发送结果
 */
public class MasRes {
	private String rspcod;
	private String msgGroup;
	private boolean success;

	public String getRspcod() {
		return rspcod;
	}

	public String getMsgGroup() {
		return msgGroup;
	}

	public boolean isSuccess() {
		return success;
	}
}
