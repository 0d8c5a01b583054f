/*
 * Registers the five SMGP request classes and their replies on a Smslet, so each command id read
 * from the wire maps to a message class.
 */
package net.galnenia.sms.smgp;

import net.galnenia.sms.Smslet;

public final class SmgpUtils {
    private SmgpUtils() {
    }

    public static void initMessageTypes(Smslet<SmgpMessage> smslet) {
        smslet.registerMessageType(1, Login.class);
        // Each reply class is registered under its own negative id, beside its request.
        smslet.registerMessageType(-2147483647, LoginResp.class);

        smslet.registerMessageType(2, Submit.class);
        smslet.registerMessageType(-2147483646, SubmitResp.class);

        smslet.registerMessageType(3, Deliver.class);
        smslet.registerMessageType(-2147483645, DeliverResp.class);

        smslet.registerMessageType(4, ActiveTest.class);
        smslet.registerMessageType(-2147483644, ActiveTestResp.class);

        smslet.registerMessageType(6, Exit.class);
        smslet.registerMessageType(-2147483642, ExitResp.class);
    }

}
