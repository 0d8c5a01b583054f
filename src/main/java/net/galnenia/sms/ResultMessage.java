/*
 * Response message type that exposes a numeric error code and its text.
 */
package net.galnenia.sms;

public interface ResultMessage extends RespMessage{
	
	public int getErrorCode();
	
	public String getErrorMessage();
}
