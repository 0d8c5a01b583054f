/*
 * Runs SmgpClient against an in-process SMGP gateway whose Login and Submit answers carry a status
 * set per test. It checks short and split sends, single and split Mo messages, reports, refused
 * logins and submits, and what happens after the gateway goes away. Gateway collects what the
 * client sends, for next(). Recorder, shared with the SGIP tests, queues send callbacks in calls
 * and Mo/Mr in events, and both of its polls fail after 10 seconds.
 */
package net.galnenia.sms.smgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.SmsClient;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsProcessor;
import net.galnenia.sms.SmsSendCallback;
import stubs.SmgpGateway;

public class SmgpClientTest {
	/** the SMGP gateway stand-in, answering Login and Submit with the status given */
	static class Gateway extends SmgpGateway {
		/**
		 * Volatile so that a status set by the test thread is seen by whichever thread builds the
		 * responses.
		 */
		volatile int loginStatus;
		volatile int submitStatus;

		Gateway() throws Exception {
			super(freePort());
			start();
		}

		private static int freePort() throws Exception {
			try (ServerSocket s = new ServerSocket(0)) {
				return s.getLocalPort();
			}
		}

		@Override
		protected void initMessage(SmgpMessage message) throws SmsException {
			super.initMessage(message);
			if (message instanceof LoginResp)
				((LoginResp) message).setStatus(loginStatus);
			else if (message instanceof SubmitResp)
				((SubmitResp) message).setStatus(submitStatus);
		}

		<M extends SmgpMessage> M next(Class<M> type) throws InterruptedException {
			for (; ; ) {
				SmgpMessage m = received.poll(10, TimeUnit.SECONDS);
				if (m == null)
					fail("no " + type.getSimpleName());
				if (type.isInstance(m))
					return type.cast(m);
			}
		}
	}

	public static class Recorder implements SmsSendCallback, SmsProcessor {
		public final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
		public final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();

		@Override
		public void call(String sid) {
			calls.add(sid);
		}

		@Override
		public void error(SmsException ex) {
			calls.add(ex);
		}

		@Override
		public void process(Mo mo, SmsClient client) {
			events.add(mo);
		}

		@Override
		public void process(Mr mr, SmsClient client) {
			events.add(mr);
		}

		public Object next() throws InterruptedException {
			return poll(events);
		}

		/** what the send callback got */
		public Object sent() throws InterruptedException {
			return poll(calls);
		}

		private static Object poll(BlockingQueue<Object> queue) throws InterruptedException {
			Object o = queue.poll(10, TimeUnit.SECONDS);
			if (o == null)
				fail("nothing arrived");
			return o;
		}
	}

	private Gateway server;
	private SmgpClient client;
	private final Recorder recorder = new Recorder();

	@After
	public void tearDown() throws Exception {
		if (client != null)
			client.close();
		if (server != null)
			server.close();
	}

	/**
	 * Each call starts a new gateway, so a test that connects twice must close the first gateway
	 * itself.
	 */
	private void connect(int loginStatus) throws Exception {
		server = new Gateway();
		server.loginStatus = loginStatus;
		client = new SmgpClient();
		client.setSpNumber("10690");
		client.setSmsProcessor(recorder);
		client.init("localhost", server.getPort());
		client.login("user0001", "secret");
	}

	/**
	 * The id string expected for the first submit on a fresh gateway, built from a 10-byte msg id.
	 */
	private static final String EXPECTED_ID = SmgpMessage.toString("0000000001".getBytes());

	@Test
	public void sendsShortAndSplitSmsPingsAndExits() throws Exception {
		connect(0);
		assertEquals("user0001", server.next(Login.class).getClientId());

		client.sendSms("你好", "13800000000", recorder);
		assertEquals(EXPECTED_ID, recorder.sent());
		Submit submit = server.next(Submit.class);
		assertEquals("你好", submit.getMsgContentString());
		assertEquals("13800000000", submit.getDestTermId()[0]);
		assertEquals("10690", submit.getSrcTermId());

		StringBuilder longSms = new StringBuilder();
		for (int i = 0; i < 150; i++)
			longSms.append((char) ('a' + i % 26));
		// 150 characters to two numbers go out as three Submits. Each part is flagged with UDH,
		// carries total 3 and its own number, and is addressed to both numbers.
		client.sendSms(longSms.toString(), new String[] { "13800000000", "13900000000" }, recorder);
		String longId = (String) recorder.sent();
		for (int i = 1; i <= 3; i++) {
			Submit part = server.next(Submit.class);
			assertEquals(1, part.getTpUdhi());
			assertEquals(3, part.getPkTotal());
			assertEquals(i, part.getPkNumber());
			assertEquals(2, part.getDestTermId().length);
		}
		// Nothing more may arrive within 300 ms: the split send gets one callback, not one per
		// part.
		assertNull(recorder.calls.poll(300, TimeUnit.MILLISECONDS));
		recorder.next();//the short one's report; then the first part's
		// The report for the split send carries the id of the whole send.
		assertEquals(longId, ((Mr) recorder.next()).getMessageId());

		client.ping();
		server.next(ActiveTest.class);
		client.close();
		server.next(Exit.class);
		client = null;
	}

	@Test
	public void receivesMoLongMoAndReport() throws Exception {
		connect(0);
		server.next(Login.class);

		// The destination 1069088 extends the SP number 10690, so the 88 left over becomes the
		// Mo's serial.
		Deliver mo = newDeliver("10690" + "88");
		mo.setMsgFormat((byte) 15);
		mo.setMsgContent("查询余额");
		server.deliver("user0001", mo);
		Mo got = (Mo) recorder.next();
		assertEquals("查询余额", got.getContent());
		assertEquals("13800000000", got.getSrcPhone());
		assertEquals("88", got.getSerial());
		assertEquals(mo.getSequenceId(), server.next(DeliverResp.class).getSequenceId());

		String text = "这是一条很长的上行短信，分成两段发送";
		byte[] all = text.getBytes(StandardCharsets.UTF_16BE);
		int half = all.length / 2;
		// The parts arrive in reverse order, 2 then 1, so the client has to put them in order by
		// number before joining them.
		for (int part : new int[] { 2, 1 }) {
			Deliver d = newDeliver("10690");
			d.setMsgFormat((byte) 8);
			d.setTpUdhi((byte) 1);
			// Eighteen characters give 36 bytes, so each part carries 18 bytes after its 6-byte
			// header.
			int from = part == 1 ? 0 : half, to = part == 1 ? half : all.length;
			byte[] content = new byte[6 + to - from];
			// User data header: length 5, then element 0 of length 3 (concatenation with the 8-bit
			// reference 42), 2 parts, and this part's number.
			content[0] = 5;
			content[2] = 3;
			content[3] = 42;
			content[4] = 2;
			content[5] = (byte) part;
			System.arraycopy(all, from, content, 6, to - from);
			d.setMsgContent(content);
			server.deliver("user0001", d);
		}
		got = (Mo) recorder.next();
		assertEquals(text, got.getContent());
		// With the destination equal to the SP number, there is no serial.
		assertNull(got.getSerial());

		client.sendSms("hi", "13800000000", recorder);
		String msgId = (String) recorder.sent();
		// A report with no error arrives for this send before the test delivers its own report.
		Mr mr = (Mr) recorder.next();
		assertEquals(msgId, mr.getMessageId());
		assertEquals("13800000000", mr.getTargetPhone());
		assertNull(mr.getError());
		Report report = new Report();
		// Decoding the id string as Base64 gives the raw msg id, which ties the report to the
		// earlier send.
		report.setMsgId(Base64.getDecoder().decode(msgId));
		report.setStat("UNDELIV");
		report.setErr("005");
		Deliver d = newDeliver("10690");
		d.setReport(report);
		server.deliver("user0001", d);
		mr = (Mr) recorder.next();
		assertEquals(msgId, mr.getMessageId());
		// Stat and err are joined with a colon to form the error.
		assertEquals("UNDELIV:005", mr.getError());
	}

	private static Deliver newDeliver(String dest) {
		Deliver d = new Deliver();
		d.setSrcTermID("13800000000");
		d.setDestTermID(dest);
		return d;
	}

	@Test
	public void refusedLoginAndSubmitAreErrors() throws Exception {
		try {
			connect(21);
			fail("login accepted");
		} catch (SmsException ex) {
			assertEquals(21, ex.getErrorCode());
			assertEquals("认证错误", ex.getMessage());
		}
		// The failed login leaves no client to close; the first gateway is closed here because
		// connect replaces it.
		client = null;
		server.close();

		connect(0);
		// A submit status of 1 reaches the send callback as an SmsException instead of an id.
		server.submitStatus = 1;
		client.sendSms("hi", "13800000000", recorder);
		assertEquals("系统忙", ((SmsException) recorder.sent()).getMessage());
	}

	@Test
	public void closesWhenTheGatewayIsGone() throws Exception {
		connect(0);
		server.close();
		server = null;
		Thread.sleep(200);
		client.ping();//goes out; the next write fails and so does reconnecting
		Thread.sleep(200);
		try {
			// Close may fail with an IOException because the connection is already broken; a send
			// afterwards must still be refused.
			client.close();
		} catch (IOException expected) {
		}
		try {
			client.sendSms("hi", "13800000000", recorder);
			fail("sent after close");
		} catch (SmsException ex) {
			assertEquals("短信客户端已经关闭", ex.getMessage());
		}
		client = null;
	}

	@Test
	public void serverMainAnswersLoginActiveTestAndSubmit() throws Exception {
		// main starts a server on SmgpServer.DEFAULTPOET, the port the client dials.
		SmgpServer.main(new String[0]);
		client = new SmgpClient();
		client.setSpNumber("10690");
		client.init("localhost", SmgpServer.DEFAULTPOET);
		client.login("user0001", "secret");
		List<Object> got = new ArrayList<>();
		client.sendSms("hi", "13800000000", recorder);
		got.add(recorder.sent());
		assertEquals(List.of(EXPECTED_ID), got);
		client.ping();
	}
}
