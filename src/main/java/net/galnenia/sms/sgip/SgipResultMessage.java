/*
 * Base for SGIP responses whose body is one result byte followed by eight reserved bytes. The
 * result drives both the error code and, through SgipMessage's table, the error text.
 */
package net.galnenia.sms.sgip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.galnenia.sms.ResultMessage;
import net.galnenia.sms.SmsException;

public abstract class SgipResultMessage extends SgipMessage implements ResultMessage {
	private byte result;

	public byte getResult() {
		return result;
	}

	public void setResult(byte result) {
		this.result = result;
	}

	@Override
	protected void writeBody(DataOutputStream output) throws IOException, SmsException {
		output.writeByte(result);
		// Eight reserved bytes keep the written body the same length that readBody skips.
		writeBlanks(output, 8);
	}

	@Override
	protected void readBody(DataInputStream input) throws IOException, SmsException {
		result = input.readByte();
		input.skipBytes(8);
	}

	@Override
	public int getErrorCode() {
		return result;
	}

	@Override
	public String getErrorMessage() {
		return SgipMessage.getErrorMessage(result);
	}

}
