/*
 * Registers the five SGIP request classes and their responses with a Smslet under their command
 * ids, so an incoming message can be built from its id. Call it before the Smslet decodes any
 * traffic.
 */
package net.galnenia.sms.sgip;

import net.galnenia.sms.Smslet;

public final class SgipUtils {
	private SgipUtils(){
	}

	public static void initMessageTypes(Smslet<SgipMessage> smslet) {
		// response command ids are the request ids with the high bit set
		smslet.registerMessageType(1, Bind.class);
		// 0x80000001 read as a signed int is -2147483647.
		smslet.registerMessageType(-2147483647, BindResp.class);
		smslet.registerMessageType(2, UnBind.class);
		smslet.registerMessageType(-2147483646, UnBindResp.class);
		smslet.registerMessageType(3, Submit.class);
		smslet.registerMessageType(-2147483645, SubmitResp.class);
		smslet.registerMessageType(4, Deliver.class);
		smslet.registerMessageType(-2147483644, DeliverResp.class);
		smslet.registerMessageType(5, Report.class);
		smslet.registerMessageType(-2147483643, ReportResp.class);
	}
}
