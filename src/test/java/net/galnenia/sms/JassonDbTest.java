/*
 * Drives the two database clients through tables of a MySQL-compatible server, where rows the test
 * inserts play the platform's part. JassonDbClient writes sends to api_mt tables of the mas
 * database and reads api_rpt and api_mo tables per api code. JassonDbSingleClient uses the
 * sms_outbox, sms_sent and sms_inbox tables of dbadapter, filtered by application. Each test
 * empties its tables first, sets a receive interval of 100, and afterwards checks what the clients
 * left behind.
 */
package net.galnenia.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import net.galnenia.sms.smgp.SmgpClientTest.Recorder;

/** needs the MariaDB that .ci/mariadb sets up; -Djasson.host points elsewhere */
public class JassonDbTest {
	private static final String HOST = System.getProperty("jasson.host", "localhost");
	private final Recorder recorder = new Recorder();
	private DatabaseSmsClient client;

	@After
	public void tearDown() throws Exception {
		if (client != null)
			client.close();
	}

	private static Connection db(String database) throws Exception {
		// The utf8 connection encoding matters because the contents written and compared are not
		// ASCII.
		return DriverManager.getConnection("jdbc:mysql://" + HOST + ":3306/" + database + "?useUnicode=true&characterEncoding=utf8", "sms", "sms");
	}

	private static void sql(Statement st, String... sqls) throws Exception {
		for (String sql : sqls)
			st.executeUpdate(sql);
	}

	private <C extends DatabaseSmsClient> C start(C client, Map<String, Object> args, String spNumber) throws Exception {
		this.client = client;
		client.receiveInterval = 100;
		client.initArgs(args);
		if (spNumber != null)
			client.setSpNumber(spNumber);
		client.setSmsProcessor(recorder);
		client.init(HOST, 3306);
		client.login("sms", "sms");
		return client;
	}

	@Test
	public void apiTablesWithAndWithoutAnApiCode() throws Exception {
		try (Connection c = db("mas"); Statement st = c.createStatement()) {
			// The 0002 tables copy the 0001 layout so a second api code exists, and every table is
			// emptied so only this test's rows are seen.
			sql(st, "create table if not exists api_rpt_0002 like api_rpt_0001", "create table if not exists api_mo_0002 like api_mo_0001",
					"delete from api_mt_0001", "delete from api_rpt_0001", "delete from api_mo_0001", "delete from api_rpt_0002", "delete from api_mo_0002");
			start(new JassonDbClient(), Map.of(), "0001").sendSms("你好", new String[] { "13800000000", "13900000000" }, recorder);
			String id = (String) recorder.sent();
			// One row holds both numbers, comma joined, under the id the callback returned.
			ResultSet rs = st.executeQuery("select SM_ID, MOBILES, CONTENT from api_mt_0001");
			assertTrue(rs.next());
			assertEquals(id, rs.getString(1));
			assertEquals("13800000000,13900000000", rs.getString(2));
			assertEquals("你好", rs.getString(3));

			// rpt_code 0 with an empty description is expected to give an Mr with no error.
			sql(st, "insert into api_rpt_0001(sm_id,mobile,rpt_code,rpt_desc,rpt_time) values(" + id + ",'13800000000',0,'',now())");
			Mr mr = (Mr) recorder.next();
			assertEquals(id, mr.getMessageId());
			assertNull(mr.getError());
			client.close();

			Mt mt = new Mt("x", "13800000000");
			mt.setServiceCode("9999");
			// With no sp number, this client picks up the report in api_rpt_0002 and the Mo in
			// api_mo_0001 below, while the send with service code 9999 fails through the callback.
			start(new JassonDbClient(), Map.of(), null).sendSms(mt, recorder);
			assertTrue(recorder.sent() instanceof SmsException);

			sql(st, "insert into api_rpt_0002(sm_id,mobile,rpt_code,rpt_desc,rpt_time) values(7,'13900000000',5,'空号',now())",
					"insert into api_mo_0001(sm_id,mobile,content,mo_time) values(12,'13700000000','查询',now())");
			mr = (Mr) recorder.next();
			assertEquals("7", mr.getMessageId());
			// For rpt_code 5 the error is the row's rpt_desc, and below the Mo serial is its
			// sm_id.
			assertEquals("空号", mr.getError());
			Mo mo = (Mo) recorder.next();
			assertEquals("12", mo.getSerial());
			assertEquals("查询", mo.getContent());
			// After a few polling rounds every report and Mo row is expected to be gone.
			Thread.sleep(300);
			rs = st.executeQuery("select (select count(*) from api_rpt_0001)+(select count(*) from api_rpt_0002)+(select count(*) from api_mo_0001)");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void singleTablesOfOneApplication() throws Exception {
		try (Connection c = db("dbadapter"); Statement st = c.createStatement()) {
			sql(st, "delete from sms_outbox", "delete from sms_sent", "delete from sms_inbox");
			Map<String, Object> args = new HashMap<>();
			args.put("spId", "app1");
			// spId becomes the applicationid of outbox rows and selects which sent rows belong to
			// this client.
			start(new JassonDbSingleClient(), args, null).sendSms("你好", new String[] { "13800000000", "13900000000" }, recorder);
			String id = (String) recorder.sent();
			ResultSet rs = st.executeQuery("select destaddr, applicationid from sms_outbox where sismsid='" + id + "'");
			assertTrue(rs.next());
			// Here the numbers are joined by a semicolon.
			assertEquals("13800000000;13900000000", rs.getString(1));
			assertEquals("app1", rs.getString(2));

			// Sent rows carry numbers with an 86 prefix, which the Mr drops; the app2 row belongs
			// to another application.
			sql(st, "insert into sms_sent values('1','g1','" + id + "','8613800000000','DELIVRD',now(),now(),'app1')",
					"insert into sms_sent values('2','g2','" + id + "','8613900000000','UNDELIV',now(),now()+1,'app1')",
					"insert into sms_sent values('3','g3','other','8613900000000','DELIVRD',now(),now(),'app2')",
					"insert into sms_inbox values('m1','66','13700000000',now(),'查询',15)");
			Mr mr = (Mr) recorder.next();
			assertEquals(id, mr.getMessageId());
			assertEquals("13800000000", mr.getTargetPhone());
			assertNull(mr.getError());
			assertEquals("UNDELIV", ((Mr) recorder.next()).getError());
			Mo mo = (Mo) recorder.next();
			assertEquals("66", mo.getSerial());
			assertEquals("查询", mo.getContent());
			Thread.sleep(300);
			// The app2 row produced no event.
			assertNull(recorder.events.poll());
			rs = st.executeQuery("select (select count(*) from sms_sent where smsstatus='received'), (select msgfmt from sms_inbox)");
			rs.next();
			// Only the two app1 rows are marked received, and the inbox row's msgfmt is expected
			// to change from 15 to 27.
			assertEquals(2, rs.getInt(1));
			assertEquals(27, rs.getInt(2));
			assertFalse(rs.next());
		}
	}
}
