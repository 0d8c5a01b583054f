package net.galnenia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import net.galnenia.nest.restful.RestfulException;
import net.galnenia.nest.restful.ServiceCall;
import net.galnenia.sms.feibi.FeiBiSmsClient;
import net.galnenia.sms.feibi.api.FeiBiSmsApi;
import net.galnenia.sms.smgp.SmgpClientTest.Recorder;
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
			standIn.feibi.errors.put("13900000000", "UNDELIV");
			client.sendSms("你好", new String[] { "13800000000", "13900000000" }, recorder);
			String id = (String) recorder.sent();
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
		assertEquals("999", api.sentAndRest().getOverage());
		assertEquals("包含非法字符：非法", api.illegalKeywords("非法内容").getMessage());
		assertNull(api.statusReport(10).getStatusboxs());
		try {
			api.changePassword("a", "b");
			fail("different passwords accepted");
		} catch (RestfulException ex) {
			assertEquals("两次输入的密码不一致", ex.getMessage());
		}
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
		List<SubmitResult> results = api.send(a, b);
		assertEquals("13900000000", results.get(1).getPhone());
		assertEquals(standIn.yyx.sent.get(1)[0], results.get(1).getMsgid());
		assertEquals(results.get(0).getMsgid(), api.report().get(0).getMsgid());
		standIn.yyx.mo("13700000000", "收到", "1");
		assertEquals("收到", api.upmsg().get(0).getContent());
		assertTrue(api.report().isEmpty());

		api = api(YyxApi.class);
		api.setUserid(Platform.USER);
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
		assertEquals(2, mass.getSmsCount());
		Message message = new Message();
		message.setPhone("13700000000");
		message.setContent("单发");
		OneResult one = api.sendOne(List.of(message), null);
		assertEquals("13700000000", one.getData().get(0).getPhone());
		List<net.galnenia.sms.yyx2.Report> reports = api.getReport(10);
		assertEquals(3, reports.size());
		assertEquals(mass.getMsgId(), reports.get(0).getMsgId());
		assertTrue(reports.get(0).getReceiveTime() != null);
		standIn.yyx2.mo("13700000000", "好的", "01");
		assertEquals("01", api.getUpstream(10).get(0).getExtcode());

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
}
