/*
 * Holds a send reply, but only the message group id has a getter.
 */
package net.galnenia.sms.mas2;

/**
 * 发送结果
 */
public class SubmitRes {
	private boolean success;
	private String rspcod;
	private String msgGroup;

	public String getMsgGroup() {
		return msgGroup;
	}
}
