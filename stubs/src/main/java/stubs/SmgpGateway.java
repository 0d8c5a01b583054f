// Stand-in for a China Telecom SMGP 3.0 gateway (not available here), built on the project's SmgpServer: answers
// Login and ActiveTest as SmgpServer does and remembers each connection under its Login's client id; answers each Submit
// with a msgId of its own, then sends on that connection a delivered status report for each destination number; and
// sends each Deliver handed to deliver() to the client logged in with the given id.
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import net.galnenia.commons.pool.socket.SocketContext;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.smgp.Deliver;
import net.galnenia.sms.smgp.Login;
import net.galnenia.sms.smgp.Report;
import net.galnenia.sms.smgp.SmgpMessage;
import net.galnenia.sms.smgp.SmgpServer;
import net.galnenia.sms.smgp.Submit;
import net.galnenia.sms.smgp.SubmitResp;

public class SmgpGateway extends SmgpServer {
    private final Map<String, OutputStream> clients = new ConcurrentHashMap<>();
    private long msgIds;
    /** every message it got */
    public final BlockingQueue<SmgpMessage> received = new LinkedBlockingQueue<>();

    public SmgpGateway(int port) {
        setPort(port);
    }

    @Override
    protected void process(SmgpMessage message) throws Exception {
        received.add(message);
        if (message instanceof Submit)
            process((Submit) message);
        else
            super.process(message);
    }

    @Override
    public void process(Login login) throws Exception {
        clients.put(login.getClientId(), SocketContext.getContext().getOutputStream());
        super.process(login);
    }

    public void process(Submit submit) throws Exception {
        byte[] msgId = nextMsgId();
        SubmitResp resp = new SubmitResp();
        resp.setMsgId(msgId);
        resp.setSequenceId(submit.getSequenceId());
        send(resp);
        for (String phone : submit.getDestTermId()) {
            Report report = new Report();
            report.setMsgId(msgId);
            report.setStat("DELIVRD");
            report.setDoneDate(new Date());
            Deliver deliver = new Deliver();
            deliver.setSrcTermID(phone);
            deliver.setDestTermID(submit.getSrcTermId());
            deliver.setReport(report);
            send(stamp(deliver));
        }
    }

    /** sends a message from a phone to the client that logged in with clientId */
    public void deliver(String clientId, Deliver deliver) throws IOException, SmsException {
        OutputStream out = clients.get(clientId);
        if (out == null)
            throw new SmsException("no client logged in as " + clientId);
        send(stamp(deliver), out);
    }

    /** the gateway's own msgId and receive time */
    private Deliver stamp(Deliver deliver) {
        deliver.setMsgId(nextMsgId());
        deliver.setRecvTime(new Date());
        return deliver;
    }

    private synchronized byte[] nextMsgId() {
        return String.format("%010d", ++msgIds).getBytes(StandardCharsets.US_ASCII);
    }
}
