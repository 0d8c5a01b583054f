/*
 * Factory contract: accept tests a client name, and create builds an SmsClient.
 */
package net.galnenia.sms;

import java.io.IOException;

public interface SmsClientFactory {
	public SmsClient create() throws SmsException,IOException;
	
	public boolean accept(String clientName);
}
