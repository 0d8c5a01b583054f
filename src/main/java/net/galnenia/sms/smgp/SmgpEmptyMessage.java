/*
 * Base for SMGP messages without a body: both body methods do nothing, so only the head is written
 * and read.
 */
package net.galnenia.sms.smgp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.galnenia.sms.SmsException;

public class SmgpEmptyMessage extends SmgpMessage{

	@Override
	protected void writeBody(DataOutputStream out) throws IOException, SmsException {
		
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException, SmsException {
		
	}

}
