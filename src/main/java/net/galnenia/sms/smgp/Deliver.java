/*
 * Represents a message from a mobile terminal that carries either message content or, when
 * isReport is 1, a status report held in the content bytes. writeBody and readBody share one fixed
 * layout: a 10-byte id, the report flag, the format byte, a 14-character receive time, the source
 * and destination phones, a one-byte length followed by that many content bytes, 8 reserved bytes,
 * and then the TLV fields. The optional fields (TP_PID, LINKID and the rest) are kept only as TLVs
 * through the parent's getTLV and setTLV helpers.
 */
package net.galnenia.sms.smgp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.galnenia.commons.util.StringUtils;
import net.galnenia.sms.SmsException;

/**
 * 移动终端发送的MO消息/或状态报告
 */
public class Deliver extends TLVSmgpMessage {
	private byte[] msgId;
	private byte isReport;
	private byte msgFormat;
	private Date recvTime;
	private String srcTermID ;
	private String destTermID;
	private byte[] msgContent;

	public byte[] getMsgId() {
		return msgId;
	}

	public void setMsgId(byte[] msgId) {
		this.msgId = msgId;
	}

	public byte getIsReport() {
		return isReport;
	}

	public void setIsReport(byte isReport) {
		this.isReport = isReport;
	}

	public byte getMsgFormat() {
		return msgFormat;
	}

	public void setMsgFormat(byte msgFormat) {
		this.msgFormat = msgFormat;
	}

	public Date getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(Date recvTime) {
		this.recvTime = recvTime;
	}

	public String getSrcTermID() {
		return srcTermID;
	}

	public void setSrcTermID(String srcTermID) {
		this.srcTermID = srcTermID;
	}

	public String getDestTermID() {
		return destTermID;
	}

	public void setDestTermID(String destTermID) {
		this.destTermID = destTermID;
	}

	public byte[] getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}
	
	/**
	 * Decodes the content with the charset that getEncode picks for the current msgFormat, so
	 * msgFormat must be set first; an unsupported charset yields null instead of an exception.
	 */
	public String getMsgContentString(){
		try {
			return new String(msgContent,getEncode(msgFormat));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
	
	/**
	 * Encodes using the current msgFormat, so set the format before the text; if the charset is
	 * unsupported the previous content is left unchanged.
	 */
	public void setMsgContent(String msgContent){
		try {
			this.msgContent = msgContent.getBytes(getEncode(msgFormat));
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	/**
	 * Only the value 1 parses the content as a Report; any other flag value returns null.
	 */
	public Report getReport() throws IOException, SmsException{
		if(isReport == 1){
			Report report=new Report();
			report.read(msgContent);
			return report;
		}else{
			return null;
		}
	}
	
	/**
	 * Sets the flag and replaces the content with the report's bytes, so getReport can read them
	 * back; msgFormat is not changed.
	 */
	public void setReport(Report report) throws IOException, SmsException{
		isReport = 1;
		msgContent= report.toBytes();
	}
	
	public byte getTpPId() {
		return getTLVByteValue(TLV.TP_PID);
	}

	public void setTpPId(byte tpPId) {
		setTLV(TLV.TP_PID,tpPId);
	}

	public byte getTpUdhi() {
		return getTLVByteValue(TLV.TP_UDHI);
	}

	public void setTpUdhi(byte tpUdhi) {
		setTLV(TLV.TP_UDHI,tpUdhi);
	}

	public String getLinkId() {
		return getTLVStringValue(TLV.LINKID);
	}

	public void setLinkId(String linkId) {
		setTLV(TLV.LINKID,linkId,20);
	}

	public byte getSrcTermType() {
		return getTLVByteValue(TLV.SRCTERMTYPE);
	}

	public void setSrcTermType(byte srcTermType) {
		setTLV(TLV.SRCTERMTYPE,srcTermType);
	}

	public String getSrcTermPseudo() {
		return getTLVStringValue(TLV.SRCTERMPSEUDO);
	}

	public void setSrcTermPseudo(String srcTermPseudo) {
		setTLV(TLV.SRCTERMPSEUDO,srcTermPseudo);
	}

	public byte getSubmitMsgType() {
		return getTLVByteValue(TLV.SUBMITMSGTYPE);
	}

	public void setSubmitMsgType(byte submitMsgType) {
		setTLV(TLV.SUBMITMSGTYPE,submitMsgType);
	}

	public byte getSPDealResult() {
		return getTLVByteValue(TLV.SPDEALRESLT);
	}

	public void setSPDealResult(byte sPDealResult) {
		setTLV(TLV.SPDEALRESLT,sPDealResult);
	}
	
	/**
	 * A fresh SimpleDateFormat per call avoids sharing its mutable state; the pattern yields
	 * exactly 14 characters, matching the time field width.
	 */
	private DateFormat getDateFormat(){
		return new SimpleDateFormat("yyyyMMddHHmmss");
	}
	
	@Override
	protected void writeBody(DataOutputStream out) throws IOException, SmsException {
		// The id field is fixed at 10 bytes on the wire, so any other length would shift every
		// later field.
		if(msgId.length != 10){
			throw new SmsException("msgId长度不正确");
		}
		out.write(msgId);
		out.writeByte(isReport);
		out.writeByte(msgFormat);		
		writeString(out,getDateFormat().format(recvTime),14);
		writePhone(out,srcTermID);
		writePhone(out,destTermID);
		// The length is written as one byte, so 256 bytes would wrap to 0 and desynchronise the
		// reader; 255 is the largest allowed.
		if(msgContent.length > 255){
			throw new SmsException("短信内容过长:"+msgContent.length);
		}
		out.writeByte(msgContent.length);
		out.write(msgContent);
		// Reserved 8 bytes; readBody skips the same 8 before reading TLVs.
		writeBlanks(out,8);
		writeTLVs(out);
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException, SmsException {
		msgId = readBytes(in,10);
		this.isReport = in.readByte();
		this.msgFormat = in.readByte();
		
		String timeS = readString(in,14);
		// A blank or unparsable time leaves recvTime untouched (null on a freshly created message)
		// rather than failing the read.
		if(!StringUtils.isBlank(timeS)){
			try {
				this.recvTime = getDateFormat().parse(timeS);
			} catch (ParseException e) {
			}
		}
		
		this.srcTermID = readPhone(in);
		this.destTermID = readPhone(in);
		
		// Read unsigned so lengths 128 to 255 are not negative.
		int msg_Length = in.readUnsignedByte();
		msgContent = readBytes(in,msg_Length);
		in.skipBytes(8);
		readTLVs(in);
	}
	
	
	public String getMsgIdString(){
		return toString(msgId);
	}
}
