/*
 * Declares a source that returns a list of MUser entries and may throw any exception.
 */
package net.galnenia.sms;

import java.util.List;

public interface MUsersProvider
{
	
	List<MUser> getUsers() throws Exception;
	
}
