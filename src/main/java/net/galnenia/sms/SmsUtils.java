/*
 * Splits text into chunks, each starting with a header that holds a shared message id, the chunk
 * count and a one-based chunk number. splitSms uses a seven-byte header with a two-byte id and a
 * chunk length that can be set; splitSms2 uses a six-byte header with a one-byte id and a fixed
 * length of 60 characters. Ids come from static counters that start at random values and advance
 * under the class lock.
 */
package net.galnenia.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class SmsUtils {
	private SmsUtils() {
	}
	/**
	 * Starts in 1..16383; after 32767 the short wraps to negative values, which still split into
	 * two bytes.
	 */
	private static short sequenceId=(short) (new Random().nextInt(16383) + 1&0xFFFF);
	/**
	 * Starts in 1..50 and wraps to negative after 127 as a signed byte.
	 */
	private static byte sequenceId2=(byte) (new Random().nextInt(50) + 1&0xFF);
	private static final int SMSLEN = 60;
	
	public static List<byte[]> splitSms(String sms, String enconding) throws IOException {
		return splitSms(sms, enconding, false);
	}

	public static List<byte[]> splitSms(String sms, String enconding, boolean highLen) throws IOException {
		return splitSms(sms, enconding, highLen, SMSLEN);

	}
	public static List<byte[]> splitSms(String sms, String enconding, boolean highLen, int smslen) throws IOException {
		
		//一个short Big-endian 消息 id
		//一个byte 总条数
		//一个byte 顺序号
		
		int l = sms.length();
		// Without highLen, text shorter than smslen gives an empty list, meaning no split; with
		// highLen, short non-empty text gives one chunk.
		if(!highLen && l<smslen)
			return Collections.emptyList();
		// Ceiling division: with 130 characters and a length of 60, n is 2, then 3 because 120 <
		// 130.
		int n = l / smslen;
		if (smslen * n < l)
			n++;
		short id;
		synchronized(SmsUtils.class){
			id=sequenceId++;
		}
		// Big-endian: id1 is the high byte and id2 the low byte.
		byte id1=(byte) (id>>>8&0xFF);
		byte id2=(byte) (id&0xFF);
		List<byte[]> res=new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			int offest = i * smslen;
			int length = l - offest;
			if (length > smslen)
				length = smslen;
			// Chunks count characters, not encoded bytes, so a chunk's byte length depends on the
			// encoding.
			byte[] bytes = sms.substring(offest, offest + length).getBytes(enconding);
			byte[] item = new byte[bytes.length + 7];
			item[0] = 0x06;
			item[1] = 0x08;
			item[2] = 0x04;
			item[3] = id1;
			item[4] = id2;
			// Each of these values takes one byte, so only counts up to 255 fit.
			item[5] = (byte)n;
			item[6] = (byte)(i + 1);


			System.arraycopy(bytes, 0, item, 7, bytes.length);
			res.add(item);
		}
		return res;
	}

	public static List<byte[]> splitSms2(String sms, String enconding) throws IOException {
		return splitSms2(sms, enconding, false);
	}

	public static List<byte[]> splitSms2(String sms, String enconding, boolean highLen) throws IOException {
		//一个byte 消息 id
		//一个byte 总条数
		//一个byte 顺序号
		int l = sms.length();
		// Same empty-list rule as splitSms, but with the fixed length of 60.
		if(!highLen && l<SMSLEN)
			return Collections.emptyList();
		int n = l / SMSLEN;
		if (SMSLEN * n < l)
			n++;
		byte id;
		synchronized(SmsUtils.class){
			id=sequenceId2++;
		}
		List<byte[]> res=new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			int offest = i * SMSLEN;
			int length = l - offest;
			if (length > SMSLEN)
				length = SMSLEN;
			byte[] bytes = sms.substring(offest, offest + length).getBytes(enconding);
			byte[] item = new byte[bytes.length + 6];
			item[0] = 0x05;
			item[1] = 0x00;
			item[2] = 0x03;
			item[3] = id;
			item[4] = (byte)n;
			item[5] = (byte)(i + 1);

			System.arraycopy(bytes, 0, item, 6, bytes.length);
			res.add(item);
		}
		return res;
	}
}
