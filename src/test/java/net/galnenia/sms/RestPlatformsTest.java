/*
 * Tests the REST-style SMS clients and their API interfaces against a local HttpStandIn server on
 * a free port. api builds an implementation of an interface through ServiceCall, aimed at that
 * server, for calls made without a client. start configures and logs in a client, which each test
 * closes in a finally. The cases cover FeiBi, Yyx, Yyx2, the mas2 MasClient with its template
 * call, and TCSmsClient, and work through the TC3 signature step by step.
 */
package net.galnenia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import net.galnenia.nest.restful.RestfulException;
import net.galnenia.nest.restful.ServiceCall;
import net.galnenia.sms.feibi.FeiBiSmsClient;
import net.galnenia.sms.feibi.api.FeiBiSmsApi;
import net.galnenia.commons.util.io.CacheData;
import net.galnenia.sms.mas2.MasClient;
import net.galnenia.sms.mas2.TmpSubmitReq;
import net.galnenia.sms.smgp.SmgpClientTest.Recorder;
import net.galnenia.sms.tencent.TC3Authorization;
import net.galnenia.sms.tencent.TCSmsClient;
import net.galnenia.sms.yyx.Submit;
import net.galnenia.sms.yyx.SubmitResult;
import net.galnenia.sms.yyx.YyxApi;
import net.galnenia.sms.yyx2.MassResult;
import net.galnenia.sms.yyx2.Message;
import net.galnenia.sms.yyx2.OneResult;
import net.galnenia.sms.yyx2.Yyx2Api;
import stubs.HttpStandIn;
import stubs.Platform;

public class RestPlatformsTest {
	private final HttpStandIn standIn;
	private final String server;
	private final Recorder recorder = new Recorder();

	public RestPlatformsTest() throws Exception {
		standIn = new HttpStandIn(0);
		server = "http://localhost:" + standIn.getPort();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * Tests that need other credentials call this again and set them on the new result.
	 */
	private <T> T api(Class<T> type) throws Exception {
		ServiceCall<T> call = new ServiceCall<>(type);
		call.setServer(server);
		return call.create();
	}

	@Test
	public void feiBiSendsPollsAndAnswersItsOtherCalls() throws Exception {
		FeiBiSmsClient client = new FeiBiSmsClient();
		client.receiveInterval = 100;
		client.initArgs(Map.of("spId", "1"));
		client.setSmsProcessor(recorder);
		client.init("localhost", standIn.getPort());
		client.login(Platform.USER, Platform.PASSWORD);
		try {
			// Only 13900000000 fails, so the first Mr read is 13800000000's, with no error.
			standIn.feibi.errors.put("13900000000", "UNDELIV");
			client.sendSms("你好", new String[] { "13800000000", "13900000000" }, recorder);
			String id = (String) recorder.sent();
			// The returned id matches the first element of the platform's first sent entry.
			assertEquals(standIn.feibi.sent.get(0)[0], id);
			Mr mr = (Mr) recorder.next();
			assertEquals(id, mr.getMessageId());
			assertNull(mr.getError());
			assertTrue(mr.getTime() != null);
			assertEquals("UNDELIV", ((Mr) recorder.next()).getError());
			standIn.feibi.mo("13700000000", "查询", "66");
			Mo mo = (Mo) recorder.next();
			assertEquals("66", mo.getSerial());
			assertEquals("查询", mo.getContent());
		} finally {
			client.close();
		}

		FeiBiSmsApi api = api(FeiBiSmsApi.class);
		api.setAccount(Platform.USER);
		api.setPassword(Platform.PASSWORD);
		// With the client closed, the same account answers the other calls directly: overage 999,
		// the keyword check message, and a status report with no statusboxs.
		assertEquals("999", api.sentAndRest().getOverage());
		assertEquals("包含非法字符：非法", api.illegalKeywords("非法内容").getMessage());
		assertNull(api.statusReport(10).getStatusboxs());
		try {
			// Mismatched passwords come back as a RestfulException carrying the platform's
			// message.
			api.changePassword("a", "b");
			fail("different passwords accepted");
		} catch (RestfulException ex) {
			assertEquals("两次输入的密码不一致", ex.getMessage());
		}
		// The password is now new, so the old one is refused below.
		assertEquals("ok", api.changePassword("new", "new").getMessage());
		try {
			api.sendSms("13800000000", "x", null, null);
			fail("old password accepted");
		} catch (RestfulException ex) {
			assertEquals("用户名或密码错误", ex.getMessage());
		}
	}

	@Test
	public void yyxSendsAndReadsReportsAndUpmsg() throws Exception {
		YyxApi api = api(YyxApi.class);
		api.setUserid(Platform.USER);
		api.setPassword(Platform.PASSWORD);
		Submit a = new Submit(), b = new Submit();
		a.setPhone("13800000000");
		a.setContent("你好");
		b.setPhone("13900000000");
		b.setContent("再见");
		// Both submits go in one call, and the results come back in submit order.
		List<SubmitResult> results = api.send(a, b);
		assertEquals("13900000000", results.get(1).getPhone());
		// Each result's msgid matches the platform's sent entry at the same index.
		assertEquals(standIn.yyx.sent.get(1)[0], results.get(1).getMsgid());
		assertEquals(results.get(0).getMsgid(), api.report().get(0).getMsgid());
		standIn.yyx.mo("13700000000", "收到", "1");
		assertEquals("收到", api.upmsg().get(0).getContent());
		// The first report call already took the pending reports, so this one is empty.
		assertTrue(api.report().isEmpty());

		api = api(YyxApi.class);
		api.setUserid(Platform.USER);
		// The platform answers a wrong password with its sign error.
		api.setPassword("wrong");
		try {
			api.report();
			fail("wrong sign accepted");
		} catch (RestfulException ex) {
			assertEquals("签名错误", ex.getMessage());
		}
	}

	@Test
	public void yyx2CallsAndItsMain() throws Exception {
		Yyx2Api api = api(Yyx2Api.class);
		api.setUserName(Platform.USER);
		api.setPassword(Platform.PASSWORD);
		MassResult mass = api.sendMass("群发", List.of("13800000000", "13900000000"), null, "01", null);
		// One mass send to two numbers counts as two messages.
		assertEquals(2, mass.getSmsCount());
		Message message = new Message();
		message.setPhone("13700000000");
		message.setContent("单发");
		OneResult one = api.sendOne(List.of(message), null);
		assertEquals("13700000000", one.getData().get(0).getPhone());
		List<net.galnenia.sms.yyx2.Report> reports = api.getReport(10);
		// Two reports come from the mass send and one from the single send, with the mass send's
		// first.
		assertEquals(3, reports.size());
		assertEquals(mass.getMsgId(), reports.get(0).getMsgId());
		assertTrue(reports.get(0).getReceiveTime() != null);
		standIn.yyx2.mo("13700000000", "好的", "01");
		assertEquals("01", api.getUpstream(10).get(0).getExtcode());

		// main sends its own message to the given server, and the platform records it as the third
		// sent entry.
		Yyx2Api.main(new String[] { server });
		assertEquals("【测试签名】11111111", standIn.yyx2.sent.get(2)[2]);
		api = api(Yyx2Api.class);
		api.setUserName(Platform.USER);
		api.setPassword("wrong");
		try {
			api.getUpstream(10);
			fail("wrong sign accepted");
		} catch (RestfulException ex) {
			assertEquals("签名错误", ex.getMessage());
		}
	}

	/**
	 * Takes the sp number and keeps no reference to the client, so the caller must close it.
	 */
	private <C extends AbstractSmsClient2> C start(C client, Map<String, Object> args, String spNumber, String password) throws Exception {
		client.receiveInterval = 100;
		client.initArgs(args);
		client.setSpNumber(spNumber);
		client.setSmsProcessor(recorder);
		client.init("http://127.0.0.1", standIn.getPort());//TC3 takes the service from the host name before its first dot
		client.login(Platform.USER, password);
		return client;
	}

	@Test
	public void mas2SendsPollsReportsAndDeliversAndSendsTemplates() throws Exception {
		MasClient client = start(new MasClient(), Map.of("spId", "sign1", "nodeId", "ec1"), "106", Platform.PASSWORD);
		try {
			// Only 13900000000's report carries MK:0001.
			standIn.mas2.errors.put("13900000000", "MK:0001");
			client.sendSms("你好", new String[] { "13800000000", "13900000000" }, recorder);
			String id = (String) recorder.sent();
			assertEquals("13800000000,13900000000", standIn.mas2.sent.get(0)[1]);
			standIn.mas2.mo("13700000000", "收到", "1");
			Set<Object> got = new HashSet<>();
			// Two Mr and the Mo arrive in no fixed order, so they are compared as a set of
			// strings.
			for (int i = 0; i < 3; i++) {
				Object o = recorder.next();
				got.add(o instanceof Mr ? ((Mr) o).getMessageId() + ((Mr) o).getTargetPhone() + ((Mr) o).getError() : ((Mo) o).getContent());
			}
			assertEquals(Set.of(id + "13800000000null", id + "13900000000MK:0001", "收到"), got);
		} finally {
			client.close();
		}
		// A second client with a wrong password gets InvalidUsrOrPwd through the callback rather
		// than as a throw.
		client = start(new MasClient(), Map.of("spId", "sign1", "nodeId", "ec1"), "106", "wrong");
		try {
			client.sendSms("x", "13800000000", recorder);
			assertEquals("InvalidUsrOrPwd", ((SmsException) recorder.sent()).getMessage());
		} finally {
			client.close();
		}

		TmpSubmitReq req = new TmpSubmitReq();
		req.setApId(Platform.USER);
		req.setSecretKey(Platform.PASSWORD);
		req.setMobiles("13800000000");
		req.setTemplateId("t1");
		req.setParams(new String[] { "a" });
		// The template call goes straight through MasApi; the platform records template t1 with
		// its params as a JSON array.
		ServiceCall<net.galnenia.sms.mas2.MasApi> call = new ServiceCall<>(net.galnenia.sms.mas2.MasApi.class);
		call.setServer(server);
		call.create().tempSubmit(req);
		assertEquals("template t1:[\"a\"]", standIn.mas2.sent.get(1)[2]);
	}

	@Test
	public void tencentSendsSignedAndPullsStatusesAndReplies() throws Exception {
		TCSmsClient client = start(new TCSmsClient(), Map.of("spId", "1400000000", "nodeId", "tpl1"), "签名", Platform.PASSWORD);
		try {
			// The error is keyed by the +86 form, because the client sends 13900000000 in that
			// form, as the check on the first entry below shows.
			standIn.tencent.errors.put("+8613900000000", "空号");
			client.sendSms("1234", new String[] { "13800000000", "13900000000" }, recorder);
			// This number already has the +86 prefix.
			client.sendSms("5678", "+8613700000000", recorder);
			// The two-number send fills sent entries 0 and 1 and this send fills entry 2, whose id
			// recorder.sent() must give.
			assertEquals(standIn.tencent.sent.get(2)[0], recorder.sent());
			assertEquals("+8613800000000", standIn.tencent.sent.get(0)[1]);
			Set<String> errors = new HashSet<>();
			// Three Mr arrive, one per number; only a null error and 空号 occur, so the set has two
			// values.
			for (int i = 0; i < 3; i++)
				errors.add(String.valueOf(((Mr) recorder.next()).getError()));
			assertEquals(Set.of("null", "空号"), errors);
			standIn.tencent.mo("13600000000", "TD", "12");
			Mo mo = (Mo) recorder.next();
			assertEquals("13600000000", mo.getSrcPhone());
			assertEquals("12", mo.getSerial());
			assertTrue(mo.getTime() != null);
		} finally {
			client.close();
		}
	}

	/** the worked example of the cloud API's signing documentation; the signature worked out with Python's hmac */
	@Test
	public void tc3SignatureOfTheDocumentedExample() throws Exception {
		TC3Authorization authorization = new TC3Authorization();
		// A fixed time keeps the signature the same on every run.
		authorization.setTime(new java.util.Date(1551113065000L));
		authorization.setMethod("POST");
		authorization.addHeader("content-type", "application/json; charset=utf-8");
		authorization.addHeader("host", "cvm.tencentcloudapi.com");
		// The doubled backslashes put the escape sequences into the body as literal text, so they
		// are hashed as escapes.
		authorization.setContent(new CacheData("{\"Limit\": 1, \"Filters\": [{\"Values\": [\"\\u672a\\u547d\\u540d\"], \"Name\": \"instance-name\"}]}".getBytes()));
		authorization.setSecretId("AKLFk3oqfqP7oKQNMaz18DKfhWOn7ukLjFQK");
		authorization.setSecretKey("Gu5x2wMZZXwh28ha33ryWBZE9Pjnx9uK");
		// Checked step by step: the body hash first, then the hash of the canonical request, then
		// the header built from them and the key.
		assertEquals("35e9c5b0e3ae67532d3c9f17ead6c90222632e5b1ff7f6e89887f1398934f064", authorization.getContentHash());
		assertEquals("5ffe6a04c0664d6b969fab9a13bdab201d63ee709638e2749d62a09ca18d7031",
				TC3Authorization.hexHash(authorization.getCanonicalRequest().getBytes("UTF-8")));
		assertEquals("TC3-HMAC-SHA256 Credential=AKIUz8zlkrG9fIZXYan75HIakMHz0rfFyRAX/0851-56-15/yjx/io4_eywftmx,SignedHeaders=content-type;host,"
				+ "Signature=8571a3fd5c5a24cb2b8e10509e02add887e49e59370eed066496522e687e8f6b", authorization.getAuthorization());
	}
}
