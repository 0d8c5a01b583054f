/*
 * Simple SMGP server that answers incoming traffic on its default port. Heartbeats get an echoed
 * reply, submits get a fixed message id, and logins get an all-zero authenticator. Anything else
 * is printed and passed to the base class. Replies copy the request's sequence id so the peer can
 * match them.
 */
package net.galnenia.sms.smgp;

import java.util.Random;

import net.galnenia.sms.AbstractSmsServer;

public class SmgpServer extends AbstractSmsServer<SmgpMessage> {
    public static final int DEFAULTPOET = 8890;

    protected int sequenceId = 1;

    public SmgpServer() {
        port = DEFAULTPOET;
        // Outgoing sequence ids start at a random value from 1 to 100000.
        sequenceId = new Random().nextInt(100000) + 1;

        SmgpUtils.initMessageTypes(this);
    }

    @Override
    protected void initMessage(SmgpMessage message)
            throws net.galnenia.sms.SmsException {
        // A sequence id of -1 marks one not yet assigned; replies already carry the request's id,
        // so they keep it.
        if (message.sequenceId == -1) {
            message.sequenceId = sequenceId++;
        }
    }

    @Override
    protected void process(SmgpMessage message) throws Exception {
        if (message instanceof ActiveTestResp) {
            // heartbeat responses need no handling
        } else if (message instanceof ActiveTest) {
            ActiveTestResp resp = new ActiveTestResp();
            resp.setSequenceId(message.getSequenceId());
            send(resp);
        } else if (message instanceof Submit) {
            SubmitResp resp = new SubmitResp();
            resp.setMsgId("0000000001".getBytes());
            resp.setSequenceId(message.getSequenceId());
            send(resp);
        } else {
            System.out.println(message);
            super.process(message);
        }
    }

    public void process(Login login) throws Exception {
        LoginResp resp = new LoginResp();
        resp.setSequenceId(login.getSequenceId());
        resp.setAuthenticatorServer(new byte[16]);
        send(resp);
    }

    public static void main(String[] args) throws Exception {
        SmgpServer server = new SmgpServer();
        server.start();
    }

}
