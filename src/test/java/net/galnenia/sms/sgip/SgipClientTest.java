/*
 * Drives SgipClient against an in-process SGIP gateway over real sockets. Each test starts the
 * gateway on a free port and logs in a client whose receiver listens on a second free port. It
 * then checks two things: the frames the gateway collected, read through next(), and the Mo, Mr
 * and send results that land in the shared Recorder. The later tests close and reopen clients to
 * check that the receive port is released and can be used again.
 */
package net.galnenia.sms.sgip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.smgp.SmgpClientTest.Recorder;
import stubs.SgipGateway;

public class SgipClientTest {
	private SgipGateway gateway;
	private SgipClient client;
	private final Recorder recorder = new Recorder();
	private int receivePort;

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Before
	public void setUp() throws Exception {
		// The gateway is told to reach the client's receiver at localhost on receivePort, the port
		// the client itself listens on.
		receivePort = freePort();
		gateway = new SgipGateway(freePort(), "localhost", receivePort);
		gateway.start();
		client = login(new SgipClient());
	}

	/**
	 * Configuration must come before init and login. corpId 12345 shows up in the Submit and in
	 * its sequence number's node id, which is asserted as 312345.
	 */
	private SgipClient login(SgipClient client) throws Exception {
		client.initArgs(Map.of("corpId", "12345", "receivePort", String.valueOf(receivePort)));
		client.setSpNumber("10655");
		client.setSmsProcessor(recorder);
		client.init("localhost", gateway.getPort());
		client.login("sp01", "secret");
		return client;
	}

	@After
	public void tearDown() throws Exception {
		if (client != null)
			client.close();
		gateway.close();
	}

	/**
	 * Polls for up to 10 seconds per message and drops any message of another type on the way, so
	 * a dropped message cannot be asked for later.
	 */
	private <M extends SgipMessage> M next(Class<M> type) throws InterruptedException {
		for (; ; ) {
			SgipMessage m = gateway.received.poll(10, TimeUnit.SECONDS);
			if (m == null)
				fail("no " + type.getSimpleName());
			if (type.isInstance(m))
				return type.cast(m);
		}
	}

	@Test
	public void sendsShortAndSplitSmsAndGetsReports() throws Exception {
		assertEquals("sp01", next(Bind.class).getLoginName());
		// The callback's id is the Submit's sequence number as a string, and the user number gains
		// the 86 prefix (8613800000000).
		client.sendSms("你好", "13800000000", recorder);
		String id = (String) recorder.sent();
		Submit submit = next(Submit.class);
		assertEquals(submit.getSequenceNumber().toString(), id);
		assertEquals("8613800000000", submit.getUserNumber()[0]);
		assertEquals("12345", submit.getCorpId());
		assertEquals(312345L, submit.getSequenceNumber().getNodeId());
		Mr mr = (Mr) recorder.next();
		assertEquals(id, mr.getMessageId());
		assertEquals("13800000000", mr.getTargetPhone());
		assertNull(mr.getError());

		// State 2 with error code 26 makes the next report a failure, which the client turns into
		// the error text asserted below.
		gateway.reportState = 2;
		gateway.reportErrorCode = 26;
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++)
			text.append((char) ('0' + i % 10));
		// One hundred digits go out as two Submits, but the callback fires only once, with the
		// first part's id; the second part has the UDH flag set.
		client.sendSms(text.toString(), new String[] { "13800000000" }, recorder);
		id = (String) recorder.sent();
		assertEquals(id, next(Submit.class).getSequenceNumber().toString());
		assertEquals(1, next(Submit.class).getTpUdhi());
		mr = (Mr) recorder.next();
		assertEquals(id, mr.getMessageId());
		assertEquals("手机内存不足", mr.getError());
	}

	@Test
	public void receivesMoAndLongMoAndUnbindsOnClose() throws Exception {
		// The SP number 1065566 begins with the client's 10655, so the rest, 66, becomes the Mo's
		// serial, and 8613900000000 loses its 86.
		Deliver deliver = new Deliver();
		deliver.setUserNumber("8613900000000");
		deliver.setSpNumber("1065566");
		deliver.setMessageCoding((byte) 15);
		deliver.setMessageContent("查询");
		gateway.deliver("sp01", deliver);
		Mo mo = (Mo) recorder.next();
		assertEquals("13900000000", mo.getSrcPhone());
		assertEquals("66", mo.getSerial());
		assertEquals("查询", mo.getContent());
		assertTrue(next(DeliverResp.class).getSequenceNumber().equals(deliver.getSequenceNumber()));

		// Eleven characters give 22 UTF-16BE bytes, 11 per part, so the split falls inside a
		// character; the text only comes back if the client joins the parts' bytes before
		// decoding.
		String text = "一条分成两段的上行短信";
		byte[] all = text.getBytes(StandardCharsets.UTF_16BE);
		for (int part = 1; part <= 2; part++) {
			Deliver d = new Deliver();
			d.setUserNumber("8613900000000");
			d.setSpNumber("10655");
			d.setTpUdhi((byte) 1);
			byte[] content = new byte[7 + all.length / 2];
			// User data header: length 6, then element 8 of length 4 (concatenation with the
			// 16-bit reference 0x0009), 2 parts, and this part's number.
			content[0] = 6;
			content[1] = 8;
			content[2] = 4;
			content[4] = 9;
			content[5] = 2;
			content[6] = (byte) part;
			System.arraycopy(all, (part - 1) * all.length / 2, content, 7, all.length / 2);
			d.setMessageContent(content);
			gateway.deliver("sp01", d);
		}
		assertEquals(text, ((Mo) recorder.next()).getContent());

		client.close();
		client = null;
		next(UnBind.class);
		try {
			Thread.sleep(200);//the JDK closes a listening socket once its accept() returns
			new Socket("localhost", receivePort).close();
			fail("receiver still listening");
		} catch (ConnectException expected) {
		}

		client = login(new SgipClient());//a later client on the same receive port gets its own receiver
		Thread.sleep(200);//the gateway sees its connection to the old receiver end
		gateway.deliver("sp01", deliver);
		assertEquals("查询", ((Mo) recorder.next()).getContent());
	}

	@Test
	public void receiverRefusesAWrongPasswordAndRetriesABusyPort() throws Exception {
		Bind bind = new Bind();
		bind.setSequenceNumber(new SequenceNumber(3000000001L, 1));
		bind.setLoginType((byte) 2);
		bind.setLoginName("sp01");
		bind.setPassword("guess");
		try (Socket peer = new Socket("localhost", receivePort)) {
			peer.getOutputStream().write(bind.toBytes(1));
			DataInputStream in = new DataInputStream(peer.getInputStream());
			in.skipBytes(20);
			assertEquals(1, in.readByte());//非法登录
		}

		client.close();
		client = null;
		Thread.sleep(200);
		SgipClient refused = new SgipClient();
		// The try-with-resources closes busy before the catch runs, so the port is free again for
		// the login that follows.
		try (ServerSocket busy = new ServerSocket(receivePort)) {
			login(refused);
			fail("receive port was busy");
		} catch (BindException expected) {
		} finally {
			refused.close();
		}
		client = login(new SgipClient());
		Deliver deliver = new Deliver();
		deliver.setUserNumber("8613900000000");
		deliver.setSpNumber("10655");
		deliver.setMessageContent("查询");
		gateway.deliver("sp01", deliver);
		assertEquals("查询", ((Mo) recorder.next()).getContent());
	}
}
