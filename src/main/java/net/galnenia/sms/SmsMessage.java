/*
 * Base for binary fixed-layout SMS messages. toBytes frames a message as a 4-byte big-endian total
 * length, a 4-byte command id, then the subclass head and body. read does the reverse for a known
 * byte count and requires every byte to be consumed. The static helpers write strings as
 * zero-padded fixed-width fields and dates as 16-byte fields. getEncode maps a format code to the
 * charset used for content.
 */
package net.galnenia.sms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.galnenia.commons.util.CommonUtils;
import net.galnenia.commons.util.ExceptionUtils;

public abstract class SmsMessage {
	protected static final String DATEFORMAT = "yyMMddHHmmss";

	public abstract Object getId();
	
	/**
	 * Code 8 maps to UTF-16; 0, 15 and every other code map to GBK.
	 */
	public static String getEncode(int msgFmt) {
		switch (msgFmt) {
		case 0:
			return "GBK";
		case 8:
			return "UTF-16";
		case 15:
			return "GBK";
		}
		return "GBK";
	}

	public static byte[] readBytes(DataInputStream input, int length) throws IOException {
		byte[] buf = new byte[length];
		input.readFully(buf);
		return buf;
	}
	public static void writeBlanks(DataOutputStream output, int length) throws IOException {
		for(int i=0; i<length; i++)
			output.writeByte(0);
	}
	

	public static String readString(DataInputStream input, int length) throws IOException {
		return readString(input, length, "UTF-8");
	}

	/**
	 * Decodes all length bytes, then cuts at the first NUL character, so zero padding is dropped.
	 */
	public static String readString(DataInputStream input, int length, String encode) throws IOException {
		String s = new String(readBytes(input, length), encode);
		for (int i=0,n=s.length();i<n; i++) {
			char c=s.charAt(i);
			if (c == '\0') {
				s = s.substring(0, i);
				break;
			}
		}
		return s;
	}

	public static void writeString(DataOutputStream output, String s, int length) throws IOException, SmsException {
		writeString(output, s, length, "UTF-8");
	}

	/**
	 * Fails when the encoded bytes exceed the field and zero-pads otherwise: "ab" in a 5-byte
	 * UTF-8 field writes a, b, 0, 0, 0, and null writes five zeros.
	 */
	public static void writeString(DataOutputStream output, String s, int length, String encode) throws IOException, SmsException {
		int realLength = 0;
		if (s != null) {
			byte[] bytes = s.getBytes(encode);
			if (bytes.length > length)
				throw new SmsException("消息长度不正确,期望是" + length + "，实际是" + bytes.length);
			output.write(bytes);
			realLength = bytes.length;
		}
		writeBlanks(output, length - realLength);
	}

	public static Date readDate(DataInputStream input) throws IOException {
		try {
			// A date field is 16 bytes and only its first 12 characters are parsed; a parse
			// failure gives null instead of an exception.
			String s = readString(input, 16);
			return new SimpleDateFormat(DATEFORMAT).parse(s.substring(0, 12));
		} catch (ParseException ex) {
			return null;
		}
	}

	public static void writeDate(DataOutputStream output, Date date) throws IOException {
		if (date == null) {
			writeBlanks(output, 16);
		} else {
			// 12 formatted characters plus the 4-character suffix fill the 16-byte field that
			// readDate expects, and null writes 16 zeros.
			output.writeBytes(new SimpleDateFormat(DATEFORMAT).format(date) + "032+");
		}
	}

	public static byte[] md5(String s) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException ex) {
			ExceptionUtils.wrapException(ex);
			return null;
		}
		try {
			return md5.digest(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
			ExceptionUtils.wrapException(ex);
			return null;
		}

	}

	public byte[] toBytes(int commandId) throws SmsException {
		ByteArrayOutputStream arrayOutput = new ByteArrayOutputStream();
		try {
			DataOutputStream output = new DataOutputStream(arrayOutput);

			// A zero placeholder, because the total length is known only after head and body are
			// written.
			output.writeInt(0);//写入总长度
			output.writeInt(commandId);//写入protocol

			writeHead(output);
			writeBody(output);

			output.flush();
		} catch (IOException ex) {//不可能
			ExceptionUtils.wrapException(ex);
		}
		byte[] bs = arrayOutput.toByteArray();

		//重新写入长度
		int length = bs.length;
		// Length counts the whole frame, prefix included; 300 bytes (0x12C) becomes 0, 0, 1, 44.
		bs[0] = (byte) (length >>> 24 & 0xFF);
		bs[1] = (byte) (length >>> 16 & 0xFF);
		bs[2] = (byte) (length >>> 8 & 0xFF);
		bs[3] = (byte) (length & 0xFF);
		return bs;
	}

	protected abstract void writeHead(DataOutputStream output) throws IOException, SmsException;

	protected abstract void writeBody(DataOutputStream output) throws IOException, SmsException;

	protected abstract void readHead(DataInputStream input) throws IOException, SmsException;

	protected abstract void readBody(DataInputStream input) throws IOException, SmsException;

	/**
	 * 从input中读取指定长度的数据，构成SmsMessage对象
	 * 
	 * @param input
	 * @param smsMessageClass
	 * @param length
	 * @return
	 * @throws SmsException
	 * @throws IOException
	 */
	public static <T extends SmsMessage> T read(InputStream input, Class<T> smsMessageClass, int length) throws IOException, SmsException {
		// length is the exact byte count of head plus body; readFully blocks until that many bytes
		// arrive or throws at end of stream.
		byte[] buf = new byte[length];
		new DataInputStream(input).readFully(buf);

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
		T sms;
		try {
			// The subclass needs an accessible no-argument constructor.
			sms = smsMessageClass.newInstance();
		} catch (InstantiationException | IllegalAccessException ex) {
			throw new SmsException(ex);
		}
		sms.readHead(in);
		sms.readBody(in);
		// A non-negative read means bytes remain after head and body, so the stated length and the
		// class layout disagree.
		int l = in.read();//保证读取了所有的数据
		if (l >= 0) {
			throw new SmsException("消息长度不正确:" + smsMessageClass.getName());
		}
		return sms;
	}

	public static String toString(byte[] bs) {
		return CommonUtils.byteArrayToBase64(bs);
	}
}
