/*
 * Builds and parses the submit body for outgoing text: sender and charge numbers, a byte-counted
 * recipient list, company and service codes, fee fields, flags, encoded content and reserved
 * bytes. Defaults supply a zero charge number, fee type 1, fee values "0", morelatetoMTFlag 2 and
 * reportFlag 1, so callers mostly set numbers, ids and content. Text is encoded with the charset
 * chosen by getEncode(messageCoding), so messageCoding must be set before the string form of
 * setMessageContent runs.
 */
package net.galnenia.sms.sgip;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import net.galnenia.sms.SmsException;

//包体: SPNumber(21) ChargeNumber(21) UserCount(1) UserNumber(21*UserCount) CorpId(5) ServiceType(10) FeeType(1)
//FeeValue(6) GivenValue(6) AgentFlag(1) MorelatetoMTFlag(1) Priority(1) ExpireTime(16) ScheduleTime(16) ReportFlag(1)
//TP_pid(1) TP_udhi(1) MessageCoding(1) MessageType(1) MessageLength(4) MessageContent Reserve(8)
public class Submit extends SgipMessage {
	private String spNumber;
	private String chargeNumber = "000000000000000000000";
	private String[] userNumber;
	private String corpId;
	private String serviceType;
	private byte feeType = 1;
	private String feeValue = "0";
	private String givenValue = "0";
	private byte agentFlag;
	private byte morelatetoMTFlag = 2;
	private byte priority;
	private byte reportFlag = 1;
	private byte tpPid;
	private byte tpUdhi;
	private byte messageCoding;
	private byte[] messageContent;

	public String getSpNumber() {
		return spNumber;
	}

	public void setSpNumber(String spNumber) {
		this.spNumber = spNumber;
	}

	public String[] getUserNumber() {
		return userNumber;
	}

	/**
	 * 手机号码前加86
	 */
	public void setUserNumber(String[] userNumber) {
		// Numbers are copied into a new array, each given a leading 86 unless it already starts
		// with it, so 138xxxxxxxx becomes 86138xxxxxxxx.
		this.userNumber = new String[userNumber.length];
		for (int i = 0; i < userNumber.length; i++)
			this.userNumber[i] = userNumber[i].startsWith("86") ? userNumber[i] : "86" + userNumber[i];
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public byte getTpUdhi() {
		return tpUdhi;
	}

	public void setTpUdhi(byte tpUdhi) {
		this.tpUdhi = tpUdhi;
	}

	public void setMessageCoding(byte messageCoding) {
		this.messageCoding = messageCoding;
	}

	public byte[] getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(byte[] messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageContentString() {
		try {
			// Decodes with the charset chosen by messageCoding and returns null when that charset
			// is unsupported.
			return new String(messageContent, getEncode(messageCoding));
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
	}

	public void setMessageContent(String msgContent) {
		try {
			// If the charset is unsupported, the exception is swallowed and messageContent keeps
			// its previous value.
			messageContent = msgContent.getBytes(getEncode(messageCoding));
		} catch (UnsupportedEncodingException ex) {
		}
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException, SmsException {
		writePhone(out, spNumber);
		writePhone(out, chargeNumber);
		// UserCount is a single byte, so the list must hold at most 255 numbers for the count to
		// match the numbers written.
		out.writeByte(userNumber.length);
		for (String number : userNumber)
			writePhone(out, number);
		writeString(out, corpId, 5);
		writeString(out, serviceType, 10);
		out.writeByte(feeType);
		writeString(out, feeValue, 6);
		writeString(out, givenValue, 6);
		out.writeByte(agentFlag);
		out.writeByte(morelatetoMTFlag);
		out.writeByte(priority);
		writeBlanks(out, 32);//ExpireTime, ScheduleTime
		out.writeByte(reportFlag);
		out.writeByte(tpPid);
		out.writeByte(tpUdhi);
		out.writeByte(messageCoding);
		out.writeByte(0);//MessageType
		// MessageLength counts encoded bytes, not characters.
		out.writeInt(messageContent.length);
		out.write(messageContent);
		writeBlanks(out, 8);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException, SmsException {
		spNumber = readPhone(in);
		chargeNumber = readPhone(in);
		// readUnsignedByte keeps counts from 128 to 255 positive, matching the single byte that
		// writeBody emits.
		userNumber = new String[in.readUnsignedByte()];
		for (int i = 0; i < userNumber.length; i++)
			userNumber[i] = readPhone(in);
		corpId = readString(in, 5);
		serviceType = readString(in, 10);
		feeType = in.readByte();
		feeValue = readString(in, 6);
		givenValue = readString(in, 6);
		agentFlag = in.readByte();
		morelatetoMTFlag = in.readByte();
		priority = in.readByte();
		in.skipBytes(32);
		reportFlag = in.readByte();
		tpPid = in.readByte();
		tpUdhi = in.readByte();
		messageCoding = in.readByte();
		// The MessageType byte is read and dropped, and writeBody always sends 0 for it.
		in.readByte();
		// The 4-byte length is read first and sizes the content read next, so the two reads must
		// stay in this order.
		messageContent = readBytes(in, in.readInt());
		in.skipBytes(8);
	}
}
