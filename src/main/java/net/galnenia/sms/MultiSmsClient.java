/*
 * Extends SmsClient with a setter that accepts an MUsersProvider.
 */
package net.galnenia.sms;

public interface MultiSmsClient extends SmsClient
{
	
	void setUsersProvider(MUsersProvider provider);
	
}
