/*
 * Handler contract called with a Mo or an Mr, together with the SmsClient involved.
 */
package net.galnenia.sms;

public interface SmsProcessor {
	
	public void process(Mo mo, SmsClient client) throws Exception;
	
	public void process(Mr mr, SmsClient client) throws Exception;
}
