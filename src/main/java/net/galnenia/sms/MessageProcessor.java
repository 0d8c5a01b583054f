/*
 * Declares a handler that takes one message with an Smslet, both generically typed.
 */
package net.galnenia.sms;

public interface MessageProcessor<M extends SmsMessage, S extends Smslet>
{
	
	void process(M message, S smslet) throws Exception;
	
}
