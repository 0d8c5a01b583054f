/*
 * Encodes and decodes a delivery report body: the sequence number of the submit it answers, report
 * type, user number, state and error code, followed by 8 reserved bytes. writeBody and readBody
 * follow the same field order as the layout comment above the class, so both must change together.
 */
package net.galnenia.sms.sgip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.galnenia.sms.SmsException;

//包体: SubmitSequenceNumber(12) ReportType(1) UserNumber(21) State(1) ErrorCode(1) Reserve(8)
public class Report extends SgipMessage {
	private SequenceNumber submitSequenceNumber;
	/**
	 * reportType has no accessor, so a report built through the setters writes 0 here unless
	 * readBody filled it.
	 */
	private byte reportType;
	private String userNumber;
	//0: 发送成功, 1: 等待发送, 2: 发送失败
	private byte state;
	private byte errorCode;

	public SequenceNumber getSubmitSequenceNumber() {
		return submitSequenceNumber;
	}

	public void setSubmitSequenceNumber(SequenceNumber submitSequenceNumber) {
		this.submitSequenceNumber = submitSequenceNumber;
	}

	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public byte getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(byte errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException, SmsException {
		// submitSequenceNumber must be set before writing, because it is written first and nothing
		// here substitutes a value.
		submitSequenceNumber.write(out);
		out.writeByte(reportType);
		writePhone(out, userNumber);
		out.writeByte(state);
		out.writeByte(errorCode);
		writeBlanks(out, 8);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException, SmsException {
		submitSequenceNumber = SequenceNumber.read(in);
		reportType = in.readByte();
		userNumber = readPhone(in);
		state = in.readByte();
		errorCode = in.readByte();
		in.skipBytes(8);
	}
}
