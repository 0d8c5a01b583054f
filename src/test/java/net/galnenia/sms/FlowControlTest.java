/*
 * Checks SmgpClient's send throttling by setting its flow-control fields directly and sending into
 * an in-memory stream, where each accepted one-byte send adds one byte. With a 200 ms window and
 * room for three sends, a fourth send made at once is refused, while sends spaced past the window
 * all go through.
 */
package net.galnenia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import net.galnenia.sms.smgp.SmgpClient;

public class FlowControlTest {
	private SmgpClient client(int fcCount) {
		SmgpClient client = new SmgpClient();
		client.fcTime = 200;
		client.fcSended = new long[fcCount];
		client.fcSendEnd = -1;
		client.out = new ByteArrayOutputStream();
		return client;
	}

	@Test
	public void moreThanFcCountWithinFcTimeAreHeldBack() throws Exception {
		SmgpClient client = client(3);
		for (int i = 0; i < 3; i++)
			assertTrue(client.send(new byte[] { 1 }));
		assertFalse(client.send(new byte[] { 2 }));
		// The refused send wrote nothing.
		assertEquals(3, ((ByteArrayOutputStream) client.out).size());
		Thread.sleep(250);
		assertTrue(client.send(new byte[] { 3 }));
	}

	@Test
	public void sendsAtAPaceUnderTheLimitAllGoOutAcrossTheRing() throws Exception {
		SmgpClient client = client(3);
		for (int i = 0; i < 10; i++) {
			assertTrue("send " + i, client.send(new byte[] { 1 }));
			assertTrue("send " + i, client.send(new byte[] { 1 }));
			// Each round waits just past the 200 ms window, so at most two sends ever fall inside
			// it.
			Thread.sleep(210);
		}
		assertEquals(20, ((ByteArrayOutputStream) client.out).size());
	}
}
