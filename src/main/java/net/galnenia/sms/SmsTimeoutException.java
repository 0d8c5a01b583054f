/*
 * SmsException for a gateway timeout, with a fixed Chinese message.
 */
package net.galnenia.sms;

/**
 * 短信网关超时异常
 */
public class SmsTimeoutException extends SmsException {

	public SmsTimeoutException() {
		super("网关超时");
	}
}
