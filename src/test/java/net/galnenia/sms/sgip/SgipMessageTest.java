/*
 * Encodes SGIP messages, decodes them through the gateway's readMessage and checks field values
 * and byte lengths. It also covers the 12-byte sequence number, whose three unsigned fields and
 * 30-digit string form give the ids the client reports.
 */
package net.galnenia.sms.sgip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import stubs.SgipGateway;

public class SgipMessageTest {
	/**
	 * Built with port 0 and no host and never started; it exists only to reach readMessage on a
	 * byte array.
	 */
	static class Reader extends SgipGateway {
		Reader() {
			super(0, null, 0);
		}

		SgipMessage read(byte[] bs) throws Exception {
			return readMessage(new DataInputStream(new ByteArrayInputStream(bs)));
		}
	}

	private final Reader reader = new Reader();
	/**
	 * The node id and the serial exceed Integer.MAX_VALUE, so only an unsigned read returns them
	 * intact.
	 */
	private final SequenceNumber number = new SequenceNumber(3000000001L, 1210120000L, 4000000000L);

	@Test
	public void messagesHaveTheSgipLayouts() throws Exception {
		Submit submit = new Submit();
		submit.setSequenceNumber(number);
		submit.setSpNumber("10655");
		submit.setUserNumber(new String[] { "13800000000" });
		submit.setCorpId("12345");
		submit.setMessageCoding((byte) 15);
		submit.setMessageContent("你好");
		// The argument is the command id. The expected length is a 20-byte header, 123 fixed body
		// bytes, 21 for the one user number and 4 content bytes.
		byte[] bs = submit.toBytes(3);
		assertEquals(20 + 123 + 21 + 4, bs.length);
		Submit s = (Submit) reader.read(bs);
		assertEquals(number, s.getSequenceNumber());
		// The user number comes back with 86 in front.
		assertArrayEquals(new String[] { "8613800000000" }, s.getUserNumber());
		assertEquals("12345", s.getCorpId());
		assertEquals("你好", s.getMessageContentString());

		Report report = new Report();
		report.setSequenceNumber(number);
		report.setSubmitSequenceNumber(number);
		report.setUserNumber("8613800000000");
		report.setState((byte) 2);
		report.setErrorCode((byte) 26);
		bs = report.toBytes(5);
		assertEquals(20 + 44, bs.length);
		Report r = (Report) reader.read(bs);
		assertEquals(number, r.getSubmitSequenceNumber());
		assertEquals(2, r.getState());
		assertEquals(26, r.getErrorCode());

		Deliver deliver = new Deliver();
		deliver.setSequenceNumber(number);
		deliver.setUserNumber("8613800000000");
		deliver.setSpNumber("10655");
		deliver.setMessageContent(new byte[] { 5, 0, 3, 1, 2, 1, 0, 'a' });
		Deliver d = (Deliver) reader.read(deliver.toBytes(4));
		// The user data header bytes survive the round trip unchanged.
		assertArrayEquals(deliver.getMessageContent(), d.getMessageContent());

		Bind bind = new Bind();
		bind.setSequenceNumber(number);
		bind.setLoginName("sp01");
		bind.setPassword("secret");
		bs = bind.toBytes(1);
		assertEquals(20 + 41, bs.length);
		assertEquals("secret", ((Bind) reader.read(bs)).getPassword());
	}

	@Test
	public void sequenceNumbersAreUnsignedAndPrintedAsThirtyDigits() throws Exception {
		UnBind unBind = new UnBind();
		unBind.setSequenceNumber(number);
		SequenceNumber read = reader.read(unBind.toBytes(2)).getSequenceNumber();
		assertEquals(3000000001L, read.getNodeId());
		assertEquals(4000000000L, read.getSerial());
		// Each of the three fields is zero-padded to 10 digits.
		assertEquals("300000000112101200004000000000", read.toString());
		assertEquals("000000000100000000020000000003", new SequenceNumber(1, 2, 3).toString());
	}
}
