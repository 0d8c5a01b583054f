/*
 * Encodes SMGP messages and reads them back through SmgpServer's readMessage. It checks fields,
 * TLVs, date widths, the report's encoded length and the refusal of bad frames. Decoding runs over
 * a stream that yields one byte per read, so a decoder that took one read as a complete field
 * would get short data.
 */
package net.galnenia.sms.smgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsMessage;

public class SmgpMessageTest {
	static class Reader extends SmgpServer {
		SmgpMessage read(DataInputStream in) throws Exception {
			return readMessage(in);
		}
	}

	private final Reader smslet = new Reader();

	/** a stream that hands over one byte per read, as a slow socket may */
	private static DataInputStream trickle(byte[] bs) {
		InputStream in = new ByteArrayInputStream(bs) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		return new DataInputStream(in);
	}

	private SmgpMessage roundTrip(SmgpMessage message, int commandId) throws Exception {
		// The command id written into the header is what the reader uses to pick the message
		// class.
		return smslet.read(trickle(message.toBytes(commandId)));
	}

	@Test
	public void submitAndDeliverWithTlvsSurviveEncoding() throws Exception {
		Submit submit = new Submit();
		submit.setSequenceId(7);
		submit.setServiceId("svc");
		submit.setSrcTermId("10690");
		submit.setChargeTermId("13800000000");
		submit.setDestTermId(new String[] { "13800000000", "13900000000" });
		submit.setMsgContent("内容");
		submit.setTpUdhi((byte) 1);
		submit.setPkTotal((byte) 2);
		submit.setLinkId("link");
		Submit read = (Submit) roundTrip(submit, 2);
		assertEquals(7, read.getSequenceId());
		assertEquals("svc", read.getServiceId());
		assertArrayEquals(submit.getDestTermId(), read.getDestTermId());
		assertEquals("内容", read.getMsgContentString());
		assertEquals(1, read.getTpUdhi());
		assertEquals(2, read.getPkTotal());
		// An unset packet number reads back as 0, and an unset valid time as null.
		assertEquals(0, read.getPkNumber());
		// The link id comes back padded, hence the trim and the removal of NUL characters.
		assertEquals("link", read.getLinkId().trim().replace("\0", ""));
		assertNull(read.getValidTime());

		Deliver deliver = new Deliver();
		deliver.setMsgId("0123456789".getBytes());
		deliver.setRecvTime(new SimpleDateFormat("yyyyMMddHHmmss").parse("20261210120000"));
		deliver.setSrcTermID("13800000000");
		deliver.setDestTermID("10690");
		deliver.setMsgContent("上行");
		// One short and one int TLV, so both value widths are checked.
		deliver.setTLV(TLV.PKTOTAL, (short) 0x0102);
		deliver.setTLV(TLV.MSGSRC, 0x01020304);
		Deliver d = (Deliver) roundTrip(deliver, 3);
		assertEquals(deliver.getRecvTime(), d.getRecvTime());
		assertEquals("上行", d.getMsgContentString());
		assertEquals(0x0102, d.getTLVShortValue(TLV.PKTOTAL));
		assertEquals(0x01020304, d.getTLVIntValue(TLV.MSGSRC));
	}

	@Test
	public void reportCarriesTheSubmitRespMsgId() throws Exception {
		SubmitResp resp = new SubmitResp();
		resp.setMsgId(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		// -2147483646 is 0x80000002, Submit's command id 2 with the top bit set, and the reader
		// returns it as a SubmitResp.
		resp = (SubmitResp) roundTrip(resp, -2147483646);

		Report report = new Report();
		report.setMsgId(resp.getMsgId());
		report.setStat("DELIVRD");
		// The done date is kept to the minute, so a date parsed without seconds round-trips
		// exactly.
		Date done = new SimpleDateFormat("yyMMddHHmm").parse("2612101230");
		report.setDoneDate(done);
		byte[] bs = report.toBytes();
		// The report encodes to 122 bytes; reading a 20-byte block instead throws SmsException.
		assertEquals(122, bs.length);
		Report read = new Report();
		read.read(bs);
		assertEquals(resp.getMsgIdString(), read.getMsgIdString());
		assertEquals("DELIVRD", read.getStat());
		assertEquals(done, read.getDoneDate());
		try {
			read.read(new byte[20]);
			fail("short report read");
		} catch (SmsException expected) {
		}
	}

	@Test
	public void loginTimestampAndDatesKeepTheirWidths() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		Date march = format.parse("260305120000");
		Login login = new Login();
		login.setClientId("user");
		login.setSharedSecret("secret");
		login.setTimestamp(march);
		byte[] bs = login.toBytes(1);
		// The first 8 bytes (length and command id) are skipped, so the read starts at the
		// sequence id, with the remaining length given.
		Login read = SmsMessage.read(trickle(Arrays.copyOfRange(bs, 8, bs.length)), Login.class, bs.length - 8);
		// Only month through second is compared, so the year of the decoded timestamp is not
		// checked.
		assertEquals("0305120000", new SimpleDateFormat("MMddHHmmss").format(read.getTimestamp()));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		SmsMessage.writeDate(new DataOutputStream(bytes), march);
		// writeDate writes 16 characters: the 12-digit date and time followed by a 4-character
		// suffix, and readDate parses them back to the same instant.
		assertEquals("260305120000032+", bytes.toString());
		assertEquals(march, SmsMessage.readDate(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}

	@Test
	public void badFramesAreRefused() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// A 12-byte header with command id 99, which the reader must not know, and sequence id 1.
		out.writeInt(12);
		out.writeInt(99);
		out.writeInt(1);
		try {
			smslet.read(trickle(bytes.toByteArray()));
			fail("unknown command read");
		} catch (SmsException expected) {
		}
		byte[] login = new ActiveTest().toBytes(4);
		// Adds one to the low byte of the big-endian length, so the header claims a byte that
		// never comes and the read hits end of stream.
		login[3]++;
		try {
			smslet.read(trickle(login));
			fail("wrong length read");
		} catch (java.io.EOFException expected) {
		}
	}
}
