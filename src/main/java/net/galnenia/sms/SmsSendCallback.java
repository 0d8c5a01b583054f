/*
 * Send outcome callback: call receives an sid string, and error receives an SmsException.
 */
package net.galnenia.sms;

public interface SmsSendCallback {
	
	public void call(String sid) throws Exception;
	
	public void error(SmsException ex) throws Exception;
}
