/*
 * Drives ModemClient with a temp directory of received message files and a temp home. It expects
 * the client to deliver the written file as an Mo and move it under home/sms. It then expects each
 * send's serial back, an Mr refusing the 66-character message, and the two short messages written
 * to the file that GSM_SENT names.
 */
package net.galnenia.sms.modem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import net.galnenia.commons.log.LightLog;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.smgp.SmgpClientTest.Recorder;

/** through the stand-in libGSM that the build makes; GSM_SENT names the file it records the messages in */
public class ModemClientTest {
	@Test
	public void sendsQueuedMessagesAndReadsReceivedFiles() throws Exception {
		File sent = new File(System.getenv("GSM_SENT"));
		// Deleted first so only this run's lines are read back.
		sent.delete();
		File messages = Files.createTempDirectory("modem").toFile();
		File home = Files.createTempDirectory("home").toFile();
		// Handled received files are expected under sms in this home.
		System.setProperty("galnenia.home", home.getPath());
		Files.write(new File(messages, "1.txt").toPath(), "Tel=13700000000;Time=2026-12-10 12:00:00;Msg=你好\n".getBytes(StandardCharsets.UTF_8));

		Recorder recorder = new Recorder();
		ModemClient client = new ModemClient();
		// nodeId names the directory of received message files.
		client.initArgs(Map.of("nodeId", messages.getPath()));
		client.setLog(new LightLog("modem"));
		client.setSmsProcessor(recorder);
		client.init("COM", 1);
		Mo mo = (Mo) recorder.next();
		assertEquals("13700000000", mo.getSrcPhone());
		assertEquals("你好", mo.getContent());
		assertEquals(0, messages.list().length);
		assertEquals(1, new File(home, "sms").list().length);

		Set<Object> called = new HashSet<>();
		for (String serial : new String[] { "1", "2", "3" }) {
			Mt mt = new Mt(serial.equals("3") ? "x".repeat(66) : "hello " + serial, "1380000000" + serial);
			mt.setSerial(serial);
			client.sendSms(mt, recorder);
		}
		// Each send's callback gives its serial, in any order.
		for (int i = 0; i < 3; i++)
			called.add(recorder.sent());
		assertEquals(Set.of("1", "2", "3"), called);
		Mr mr = (Mr) recorder.events.poll(25, TimeUnit.SECONDS);//a send just after the client's last look waits for its next round
		assertEquals("3", mr.getMessageId());
		assertTrue(mr.getError().startsWith("短信内容过长"));
		// Only the two short messages reach the sent file, one line each.
		assertEquals(List.of("+8613800100500;13800000001;hello 1", "+8613800100500;13800000002;hello 2"),
				Files.readAllLines(sent.toPath(), StandardCharsets.UTF_8));
		client.close();
	}
}
