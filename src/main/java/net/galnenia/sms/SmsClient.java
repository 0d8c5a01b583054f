package net.galnenia.sms;

import java.io.IOException;

public interface SmsClient {

	/**
	 * 发送短信
	 * 
	 * @param sms
	 * @param callback
	 * @throws IOException
	 * @throws SmsException
	 */
	public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException;

	/**
	 * 发送短信
	 * 
	 * @param content
	 * @param destNumber
	 * @param callback
	 * @throws IOException
	 * @throws SmsException
	 */
	public void sendSms(String content, String destNumber, SmsSendCallback callback) throws IOException, SmsException;

	public void sendSms(String content, String[] phone, SmsSendCallback callback) throws IOException, SmsException;
	
	public void setSmsProcessor(SmsProcessor smsProcessor);

	public void close() throws IOException, SmsException;
}
