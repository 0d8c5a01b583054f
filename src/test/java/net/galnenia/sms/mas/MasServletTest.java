/*
 * Runs MasClient with reports and Mo pushed into MasServlet, which a Jetty server on a free port
 * hosts at /mas, while the local HttpStandIn server takes the sends and pushes to that servlet. It
 * checks one id per number and the report errors. It also checks that something was logged under
 * mas without the password in it, that the pushed Mo arrives, and that a wrong password fails
 * through the callback.
 */
package net.galnenia.sms.mas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import net.galnenia.commons.log.LightLog;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.smgp.SmgpClientTest.Recorder;
import stubs.HttpStandIn;
import stubs.Platform;

public class MasServletTest {
	@Test
	public void sendsAndGetsPushedReportsAndMoThroughTheServlet() throws Exception {
		Server jetty = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(MasServlet.class, "/mas");
		jetty.setHandler(context);
		jetty.start();
		HttpStandIn standIn = new HttpStandIn(0);
		try {
			// The connector's port is known only after jetty.start, so the push URL is built here.
			standIn.mas.pushUrl = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort() + "/mas";
			standIn.mas.errors.put("13900000000", "MK:0001");
			Recorder recorder = new Recorder();
			MasClient client = new MasClient();
			client.initArgs(Map.of("spId", "sign1", "nodeId", "ec1"));
			client.setSmsProcessor(recorder);
			List<String> logged = new ArrayList<>();
			// Collects the messages of the mas logger, the name the LightLog below uses.
			Logger.getLogger("mas").addHandler(new Handler() {
				public void publish(LogRecord record) {
					logged.add(record.getMessage());
				}

				public void flush() {
				}

				public void close() {
				}
			});
			client.setLog(new LightLog("mas"));
			client.init("localhost", standIn.getPort());
			client.login(Platform.USER, Platform.PASSWORD);
			client.sendSms("你好", new String[] { "13800000000", "13900000000" }, recorder);
			Map<String, String> ids = new HashMap<>();
			// One id comes back per number, in the order the numbers were given, so each Mr's id
			// maps back to its phone.
			ids.put((String) recorder.sent(), "13800000000");
			ids.put((String) recorder.sent(), "13900000000");
			Map<String, String> errors = new HashMap<>();
			for (int i = 0; i < 2; i++) {
				Mr mr = (Mr) recorder.next();
				assertEquals(ids.get(mr.getMessageId()), mr.getTargetPhone());
				errors.put(mr.getTargetPhone(), mr.getError());
			}
			assertEquals(null, errors.get("13800000000"));
			assertEquals("MK:0001", errors.get("13900000000"));
			assertFalse(logged.isEmpty());
			assertFalse(String.join("\n", logged).contains(Platform.PASSWORD));
			standIn.mas.mo("13700000000", "收到", "01");
			Mo mo = (Mo) recorder.next();
			assertEquals("收到", mo.getContent());
			assertEquals("01", mo.getSerial());

			// Logging in again with a wrong password on the same client makes the next send fail
			// through the callback.
			client.login(Platform.USER, "wrong");
			client.sendSms("x", "13800000000", recorder);
			assertEquals("InvalidUsrOrPwd", ((SmsException) recorder.sent()).getMessage());
		} finally {
			// Both servers stop even when an assertion fails.
			standIn.stop();
			jetty.stop();
		}
	}
}
