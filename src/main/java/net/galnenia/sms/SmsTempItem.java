/*
 * Parses one segment of a concatenated message from raw bytes. read() accepts the header 05 00 03,
 * which has a one-byte reference, or 06 08 04, which has a two-byte reference. It stores the
 * reference id, the total part count and this part's number, and keeps the remaining bytes as
 * payload. compareTo orders segments by part number, so sorting the parts puts their payloads in
 * sequence.
 */
package net.galnenia.sms;

import java.util.Arrays;

/**
 * 长短信的一部分：05 00 03 或 06 08 04 开头的用户数据头加内容
 */
public class SmsTempItem implements Comparable<SmsTempItem> {
	private int id;
	private int count;
	private int number;
	private byte[] bytes;

	public void read(byte[] content) throws SmsException {
		int offset;
		if (content.length >= 6 && content[0] == 0x05 && content[1] == 0x00 && content[2] == 0x03) {
			id = content[3] & 0xFF;
			count = content[4] & 0xFF;
			number = content[5] & 0xFF;
			offset = 6;
		} else if (content.length >= 7 && content[0] == 0x06 && content[1] == 0x08 && content[2] == 0x04) {
			// The high byte comes first, so 0x01 followed by 0x2C gives id 300.
			id = (content[3] & 0xFF) << 8 | content[4] & 0xFF;
			count = content[5] & 0xFF;
			number = content[6] & 0xFF;
			offset = 7;
		} else {
			throw new SmsException("不支持的长短信头");
		}
		bytes = Arrays.copyOfRange(content, offset, content.length);
	}

	public int getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public int compareTo(SmsTempItem o) {
		return Integer.compare(number, o.number);
	}
}
