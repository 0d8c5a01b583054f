/*
 * Reads and writes the fixed-width status report carried in an SMGP Deliver. read cuts the bytes
 * into values at fixed offsets, and toBytes writes each value zero-padded to the same width, which
 * read strips again. Reports can also be built with the setters, in which case sub, dlvrd, err and
 * text keep their defaults.
 */
package net.galnenia.sms.smgp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsMessage;

/**
 * Deliver中携带的状态报告(SMGP 3.0)：
 * id:IIIIIIIIII sub:001 dlvrd:001 submit date:yyMMddHHmm done date:yyMMddHHmm stat:DDDDDDD err:EEE text:...
 */
public class Report {
	private static final String[] KEYS = { "id:", " sub:", " dlvrd:", " submit date:", " done date:", " stat:", " err:", " text:" };
	/**
	 * Keys take 56 bytes and the first seven values 46, so read needs at least 102 bytes, while
	 * toBytes always writes 122.
	 */
	private static final int[] LENGTHS = { 10, 3, 3, 10, 10, 7, 3, 20 };
	private static final String DATEFORMAT = "yyMMddHHmm";

	private byte[] msgId;
	private String sub = "001";
	private String dlvrd = "001";
	private Date submitDate;
	private Date doneDate;
	private String stat;
	private String err = "000";
	private String text = "";

	/**
	 * Keys are skipped by their length and never compared with the input.
	 */
	public void read(byte[] bs) throws IOException, SmsException {
		String[] values = new String[KEYS.length];
		int offset = 0;
		for (int i = 0; i < KEYS.length; i++) {
			offset += KEYS[i].length();
			int length = Math.min(LENGTHS[i], bs.length - offset);
			// All values but text must be whole: 101 bytes leave the text length at -1 and throw,
			// 102 give an empty text, and bytes past 122 are ignored.
			if (length < 0 || i < KEYS.length - 1 && length < LENGTHS[i])
				throw new SmsException("状态报告长度不正确:" + bs.length);
			if (i == 0)
				msgId = Arrays.copyOfRange(bs, offset, offset + length);
			else
				values[i] = new String(bs, offset, length, StandardCharsets.ISO_8859_1).replace("\0", "").trim();
			offset += length;
		}
		sub = values[1];
		dlvrd = values[2];
		submitDate = parseDate(values[3]);
		doneDate = parseDate(values[4]);
		stat = values[5];
		err = values[6];
		text = values[7];
	}

	public byte[] toBytes() throws IOException, SmsException {
		if (msgId == null || msgId.length != 10)
			throw new SmsException("msgId长度不正确");
		String[] values = { null, sub, dlvrd, formatDate(submitDate), formatDate(doneDate), stat, err, text };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < KEYS.length; i++) {
			out.write(KEYS[i].getBytes(StandardCharsets.ISO_8859_1));
			// copyOf cuts each value to its width or pads it with zero bytes, so err "0" becomes
			// '0',0,0.
			byte[] value = i == 0 ? msgId : Arrays.copyOf(String.valueOf(values[i]).getBytes(StandardCharsets.ISO_8859_1), LENGTHS[i]);
			out.write(value);
		}
		return out.toByteArray();
	}

	private static Date parseDate(String s) {
		try {
			return s.isEmpty() ? null : new SimpleDateFormat(DATEFORMAT).parse(s);
		} catch (ParseException ex) {
			return null;
		}
	}

	private static String formatDate(Date date) {
		// A null date writes ten zero bytes, which read turns back into null through parseDate.
		return date == null ? "" : new SimpleDateFormat(DATEFORMAT).format(date);
	}

	public void setMsgId(byte[] msgId) {
		this.msgId = msgId;
	}

	public String getMsgIdString() {
		return SmsMessage.toString(msgId);
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public Date getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(Date doneDate) {
		this.doneDate = doneDate;
	}

	public void setErr(String err) {
		this.err = err;
	}

	/**
	 * 失败的状态及错误码
	 */
	public String getErrorMessage() {
		return stat + ":" + err;
	}
}
