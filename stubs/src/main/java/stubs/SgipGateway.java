// Stand-in for a China Unicom SGIP 1.2 gateway (not available here), built on the project's AbstractSmsServer:
// answers Bind, Submit and UnBind on its port; connects back to the SP's receive port with its own Bind, sends a
// Report for each number of each Submit it got, and a Deliver for each message handed to deliver(). It binds back
// with the login name and password that the SP bound with.
package stubs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.galnenia.commons.pool.socket.SocketContext;
import net.galnenia.sms.AbstractSmsServer;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.sgip.Bind;
import net.galnenia.sms.sgip.BindResp;
import net.galnenia.sms.sgip.Deliver;
import net.galnenia.sms.sgip.Report;
import net.galnenia.sms.sgip.SequenceNumber;
import net.galnenia.sms.sgip.SgipMessage;
import net.galnenia.sms.sgip.SgipUtils;
import net.galnenia.sms.sgip.Submit;
import net.galnenia.sms.sgip.SubmitResp;
import net.galnenia.sms.sgip.UnBind;
import net.galnenia.sms.sgip.UnBindResp;

public class SgipGateway extends AbstractSmsServer<SgipMessage> {
    private static final long NODE_ID = 3000000001L;
    private final String receiveHost;
    private final int receivePort;
    private final Map<String, OutputStream> backConnections = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private int serial = 1;
    /** every message it got, on its port and back from the SP */
    public final BlockingQueue<SgipMessage> received = new LinkedBlockingQueue<>();
    /** state and error code of the reports it sends: 0 delivered, 2 failed */
    public volatile byte reportState;
    public volatile byte reportErrorCode;

    public SgipGateway(int port, String receiveHost, int receivePort) {
        setPort(port);
        this.receiveHost = receiveHost;
        this.receivePort = receivePort;
        SgipUtils.initMessageTypes(this);
    }

    @Override
    protected synchronized void initMessage(SgipMessage message) {
        if (message.getSequenceNumber() == null)
            message.setSequenceNumber(new SequenceNumber(NODE_ID, serial++));
    }

    @Override
    protected void process(SgipMessage message) throws Exception {
        received.add(message);
        super.process(message);
    }

    /**
     * Every Bind gets a BindResp, whatever its login name and password; the name and password are
     * only stored for binding back. A real SGIP gateway refuses a Bind whose login name or
     * password it does not know.
     */
    public void process(Bind bind) throws Exception {
        SocketContext.getContext().setAttribute("loginName", bind.getLoginName());
        synchronized (this) {
            passwords.put(bind.getLoginName(), bind.getPassword());
        }
        BindResp resp = new BindResp();
        resp.setSequenceNumber(bind.getSequenceNumber());
        send(resp);
    }

    public void process(Submit submit) throws Exception {
        SubmitResp resp = new SubmitResp();
        resp.setSequenceNumber(submit.getSequenceNumber());
        send(resp);
        String loginName = (String) SocketContext.getContext().getAttribute("loginName");
        for (String userNumber : submit.getUserNumber()) {
            Report report = new Report();
            report.setSubmitSequenceNumber(submit.getSequenceNumber());
            report.setUserNumber(userNumber);
            report.setState(reportState);
            report.setErrorCode(reportErrorCode);
            sendBack(loginName, report);
        }
    }

    public void process(UnBind unBind) throws Exception {
        UnBindResp resp = new UnBindResp();
        resp.setSequenceNumber(unBind.getSequenceNumber());
        send(resp);
        SocketContext.getContext().close();
    }

    /** sends a message from a phone to the SP that logged in as loginName */
    public void deliver(String loginName, Deliver deliver) throws IOException, SmsException {
        sendBack(loginName, deliver);
    }

    private synchronized void sendBack(String loginName, SgipMessage message) throws IOException, SmsException {
        OutputStream out = backConnections.get(loginName);
        if (out == null) {
            Socket socket = new Socket(receiveHost, receivePort);
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            Bind bind = new Bind();
            bind.setLoginType((byte) 2);
            bind.setLoginName(loginName);
            bind.setPassword(passwords.get(loginName));
            send(bind, out);
            received.add(readMessage(in));
            backConnections.put(loginName, out);
            Thread reader = new Thread(() -> {
                try {
                    for (; ; )
                        received.add(readMessage(in));
                } catch (Exception ex) {
                    synchronized (this) {
                        backConnections.remove(loginName);
                    }
                }
            }, "sgip-back");
            reader.setDaemon(true);
            reader.start();
        }
        send(message, out);
    }
}
