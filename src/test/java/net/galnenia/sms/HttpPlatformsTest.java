/*
 * Runs the CAS, Qxt and Qxt2 clients against a local HttpStandIn server. Each client is configured
 * the same way in start, and sendAndReceive drives a shared round of send, reports and Mo. Results
 * are read from the one recorder, which is set as both processor and callback. tearDown closes
 * whatever client start last stored, then stops the server.
 */
package net.galnenia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import net.galnenia.sms.smgp.SmgpClientTest.Recorder;
import stubs.HttpStandIn;
import stubs.Platform;
import stubs.QxtPlatform;
import stubs.Qxt2Platform;

public class HttpPlatformsTest {
	private final HttpStandIn standIn;
	private final Recorder recorder = new Recorder();
	private AbstractSmsClient2 client;

	public HttpPlatformsTest() throws Exception {
		standIn = new HttpStandIn(0);
	}

	@After
	public void tearDown() throws Exception {
		// Null when no client was started, or when the test cleared it after closing the client
		// itself.
		if (client != null)
			client.close();
		standIn.stop();
	}

	private <C extends AbstractSmsClient2> C start(C client, Map<String, Object> args, String password) throws Exception {
		this.client = client;
		client.receiveInterval = 100;
		client.initArgs(args);
		client.setSpNumber("10690");
		client.setSmsProcessor(recorder);
		// Arguments, sp number and processor are all set before init and login.
		client.init("localhost", standIn.getPort());
		client.login(Platform.USER, password);
		return client;
	}

	/**
	 * sends to two numbers; the reports of that send, 13900000000 failing with the code given (null: the platform has no
	 * reports) and so with the error failed, and an Mo handed to the platform arrive
	 */
	private void sendAndReceive(Platform platform, String code, String failed) throws Exception {
		if (code != null)
			platform.errors.put("13900000000", code);
		client.sendSms("你好", new String[] { "13800000000", "13900000000" }, recorder);
		String id = (String) recorder.sent();
		// Both numbers go out in one request, joined by a comma.
		assertEquals("13800000000,13900000000", platform.sent.get(0)[1]);
		assertEquals("你好", platform.sent.get(0)[2]);
		Map<String, String> errors = new HashMap<>();
		// Reads two Mr only when the platform has reports; with a null code the error map stays
		// empty.
		for (int i = 0; code != null && i < 2; i++) {
			Mr mr = (Mr) recorder.next();
			assertEquals(id, mr.getMessageId());
			errors.put(mr.getTargetPhone(), mr.getError());
		}
		assertEquals(code == null ? Set.of() : Set.of("13800000000", "13900000000"), errors.keySet());
		assertNull(errors.get("13800000000"));
		// For example, CAS with code 2 expects the error 2:发送失败, while Qxt2 passes UNDELIV through
		// as is.
		assertEquals(failed, errors.get("13900000000"));
		platform.mo("13700000000", "回复, 收到", "66");
		Mo mo = (Mo) recorder.next();
		assertEquals("13700000000", mo.getSrcPhone());
		assertEquals("回复, 收到", mo.getContent());
		assertTrue(mo.getTime() != null);
	}

	@Test
	public void casSendsAndPollsReportsAndMo() throws Exception {
		start(new CASSmsClient(), Map.of(), Platform.PASSWORD);
		sendAndReceive(standIn.cas, "2", "2:发送失败");
	}

	@Test
	public void qxtSendsPollsMoAndLogsInAgainWhenTheSessionExpires() throws Exception {
		QxtClient qxt = start(new QxtClient(), Map.of("spId", QxtPlatform.EID), Platform.PASSWORD);
		sendAndReceive(standIn.qxt, null, null);
		// A content containing # must arrive whole, with its serial 66 kept.
		standIn.qxt.mo("13700000000", "A#B", "66");
		Mo mo = (Mo) recorder.next();
		assertEquals("A#B", mo.getContent());
		assertEquals("66", mo.getSerial());
		// After the session expires, the next send must still reach the platform as its second
		// sent entry.
		standIn.qxt.expire();
		qxt.sendSms("again", "13800000000", recorder);
		recorder.sent();
		assertEquals("again", standIn.qxt.sent.get(1)[2]);
	}

	@Test
	public void qxt2SendsAndPollsReportsAndMoEncrypted() throws Exception {
		Qxt2Client qxt2 = start(new Qxt2Client(), Map.of("spId", "1", "nodeId", Qxt2Platform.KEY), Platform.PASSWORD);
		sendAndReceive(standIn.qxt2, "UNDELIV", "UNDELIV");
		// Polls made right after everything was read return null.
		assertNull(qxt2.receiveMr());//polls with nothing new
		assertNull(qxt2.receiveMo());
	}

	@Test
	public void refusedCallsReachTheCallbackOrTheCaller() throws Exception {
		// A wrong password fails neither start nor send; the error reaches the callback.
		start(new CASSmsClient(), Map.of(), "wrong").sendSms("x", "13800000000", recorder);
		assertEquals("用户名或密码错误", ((SmsException) recorder.sent()).getMessage());
		client.close();
		start(new Qxt2Client(), Map.of("spId", "1", "nodeId", Qxt2Platform.KEY), "wrong").sendSms("x", "13800000000", recorder);
		assertEquals("-1,用户名或密码错误", ((SmsException) recorder.sent()).getMessage());
		client.close();
		try {
			// An unknown enterprise id makes Qxt fail during start, so the exception reaches the
			// caller.
			start(new QxtClient(), Map.of("spId", "9999"), Platform.PASSWORD);
			fail("unknown eid accepted");
		} catch (SmsException ex) {
			assertEquals("错误的企业编号:9999", ex.getMessage());
		}
		// start had already stored the failed Qxt client; clearing it keeps tearDown from closing
		// it.
		client = null;
	}
}
