/*
 * Checks three things: long texts split into parts that SmgpClient merges back in any order, short
 * texts are not split, and SmsTempItem either reads a part header or rejects bytes that have none.
 */
package net.galnenia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import net.galnenia.sms.smgp.SmgpClient;

public class SmsUtilsTest {
	private static final String TEXT = "短信内容0123456789abcdefghijklmnopqrstuvwxyz，长度超过六十个字符的时候要拆分成几段发送，收到以后再合并成一条";

	@Test
	public void splitPartsMergeInAnyOrder() throws Exception {
		for (List<byte[]> parts : List.of(SmsUtils.splitSms(TEXT, "UTF-16BE"), SmsUtils.splitSms2(TEXT, "UTF-16BE"))) {
			assertEquals(2, parts.size());
			// Reversed, so the merge must not rely on arrival order.
			Collections.reverse(parts);
			SmgpClient client = new SmgpClient();
			// Null while a part is missing, and the whole text once the last part comes in.
			assertNull(client.mergeSms("13800000000", parts.get(0)));
			assertEquals(TEXT, client.mergeSms("13800000000", parts.get(1)));
		}
	}

	@Test
	public void shortSmsIsNotSplitAndHeadersAreRead() throws Exception {
		// A text that fits in one message gives an empty list.
		assertTrue(SmsUtils.splitSms("short", "GBK").isEmpty());

		SmsTempItem item = new SmsTempItem();
		item.read(new byte[] { 6, 8, 4, 1, 2, 3, 2, 'x' });
		assertEquals(0x0102, item.getId());
		assertEquals(3, item.getCount());
		try {
			item.read(new byte[] { 'h', 'e', 'l', 'l', 'o', '!', '!' });
			assertFalse("no header accepted", true);
		} catch (SmsException expected) {
		}
	}
}
