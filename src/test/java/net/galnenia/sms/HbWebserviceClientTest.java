/*
 * Runs HbWebserviceClient against a SOAP server that HbSoapStandIn starts on a free port for the
 * whole class. One test sends for the client's own account and for user1, then pushes an Mo for
 * user2. It expects all reports and the Mo to come back through the recorder, and a bad password
 * to fail there too. The other test runs SMSServiceLocator.main and checks that it prints the
 * session id.
 */
package net.galnenia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.axis.transport.http.SimpleAxisServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.galnenia.sms.hbwebservice.HbWebserviceClient;
import net.galnenia.sms.hbwebservice.SMSServiceLocator;
import net.galnenia.sms.smgp.SmgpClientTest.Recorder;
import stubs.HbSoapStandIn;
import stubs.Platform;

public class HbWebserviceClientTest {
	private static SimpleAxisServer server;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed at once so the server can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = HbSoapStandIn.start(port);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static MUser user(String name, String password) {
		MUser user = new MUser();
		user.setLoginName(name);
		user.setPassword(password);
		return user;
	}

	@Test
	public void sendsForItsAccountAndPollsEveryUser() throws Exception {
		Recorder recorder = new Recorder();
		HbWebserviceClient client = new HbWebserviceClient();
		client.receiveInterval = 100;
		client.setUsersProvider(() -> List.of(user("user1", "pw1"), user("user2", "pw2")));
		client.initArgs(Map.of("spId", "bui"));
		client.setSpNumber("106");
		client.setSmsProcessor(recorder);
		client.init("localhost", port);
		client.login(Platform.USER, Platform.PASSWORD);
		try {
			// Set before sending, so only 13900000000's report carries an error.
			HbSoapStandIn.ERRORS.put("13900000000", "failed");
			client.sendSms("你好", new String[] { "13800000000", "13900000000" }, recorder);
			String own = (String) recorder.sent();
			Mt mt = new Mt("user1的短信", "13700000000");
			mt.setUserName("user1");
			mt.setPassword("pw1");
			client.sendSms(mt, recorder);
			String user1 = (String) recorder.sent();
			HbSoapStandIn.mo("user2", "13600000000", "10688", "回复");
			Set<String> got = new HashSet<>();
			// Three Mr and one Mo arrive in no fixed order, so each becomes a string and the whole
			// lot is compared as a set.
			for (int i = 0; i < 4; i++) {
				Object o = recorder.next();
				got.add(o instanceof Mr ? ((Mr) o).getMessageId() + ((Mr) o).getTargetPhone() + ((Mr) o).getError()
						: ((Mo) o).getSrcPhone() + ((Mo) o).getSerial() + ((Mo) o).getContent());
			}
			// The Mo string expects serial 88, which is the receiver 10688 without the spNumber
			// 106 set above.
			assertEquals(Set.of(own + "13800000000null", own + "13900000000failed", user1 + "13700000000null", "1360000000088回复"), got);

			// The wrong password does not throw; it comes back through the callback as an
			// SmsException.
			mt.setPassword("wrong");
			client.sendSms(mt, recorder);
			assertEquals("鉴权失败", ((SmsException) recorder.sent()).getMessage());
		} finally {
			client.close();
		}
	}

	@Test
	public void demoMainPrintsTheSessionId() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The finally puts System.out back even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			SMSServiceLocator.main(new String[] { "http://localhost:" + port + "/sxt_webservice/services/SMSService.SMSServiceMulePort/" });
		} finally {
			System.setOut(out);
		}
		String[] sent = HbSoapStandIn.SENT.get(HbSoapStandIn.SENT.size() - 1);
		assertEquals("demo", sent[0]);
		assertTrue(printed.toString().contains(sent[1]));
	}
}
