/*
 * Client for the SGIP protocol built on AbstractSmsClient: it logs in with a Bind, sends messages
 * as Submit requests, and handles incoming Bind, UnBind, Deliver and Report requests. Each handler
 * answers with a response that carries the request's sequence number. Outgoing sequence numbers
 * combine the node id with a counter. Text too long for one Submit is split into parts flagged
 * with TpUdhi 1, and incoming parts are merged before reaching the processor. Receiving registers
 * this client with SgipReceiver on receivePort, and close deregisters it.
 */
package net.galnenia.sms.sgip;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.galnenia.commons.pool.socket.SocketContext;
import net.galnenia.commons.util.DataConvert;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.sms.AbstractSmsClient;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsMessageResponser;
import net.galnenia.sms.SmsSendCallback;
import net.galnenia.sms.SmsUtils;

public class SgipClient extends AbstractSmsClient<SgipMessage> {

    /**
     * Default for both the send port and the receive port.
     */
    public static final int DEFAULTPOET = 8801;

    /**
     * Counter for new sequence numbers, starting at 1 and raised once per message that lacks one.
     */
    protected int sequenceNumber = 1;
    protected String corpId;
    /**
     * -1 means the id is derived from corpId on first use.
     */
    protected long nodeId = -1;
    /**
     * A negative value turns off registration with SgipReceiver.
     */
    private int receivePort;


    public SgipClient() {
        port = DEFAULTPOET;
        receivePort = DEFAULTPOET;
        ping = false;
        SgipUtils.initMessageTypes(this);
        fcCount = -1;
        fcTime = -1;
    }

    public int getReceivePort() {
        return receivePort;
    }

    public void setReceivePort(int receivePort) {
        this.receivePort = receivePort;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    /**
     * Prefixes "3" to corpId, so corpId "12345" gives 312345. A null or non-numeric corpId makes
     * Long.parseLong throw NumberFormatException.
     */
    public final long getNodeId() {
        if (nodeId == -1) {
            nodeId = Long.parseLong("3" + corpId);
        }
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    protected void startReceive() throws IOException, SmsException {
        super.startReceive();
        if (receivePort < 0) {
            return;
        }
        SgipReceiver.register(receivePort, userName, this);
    }

    @Override
    protected void send(SgipMessage message) throws IOException, SmsException {
        SocketContext context = SocketContext.getContext();
        if (context == null) {
            super.send(message);
        } else {
            send(message, context.getOutputStream());
        }
    }

    @Override
    protected void initMessage(SgipMessage message) throws SmsException {
        if (message.sequenceNumber == null) {
            message.sequenceNumber = new SequenceNumber(getNodeId(), sequenceNumber++);
        }
    }

    @Override
    protected void login() throws IOException, SmsException {
        sendLoginMessage();
    }

    protected void sendLoginMessage() throws IOException, SmsException {
        Bind bind = new Bind();
        bind.setLoginName(userName);
        bind.setPassword(password);
        sendAndGetResp(bind);
    }

    /**
     * A null stored password matches only the empty string.
     */
    boolean checkPassword(String password) {
        return password.equals(this.password == null ? "" : this.password);
    }

    @Override
    public void ping() throws IOException, SmsException {

    }

    @Override
    protected void sendCloseMessage() throws IOException, SmsException {
        UnBind unBind = new UnBind();
        send(unBind, true);
    }

    @Override
    public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException {
        byte messageCoding = 8;
        List<byte[]> bsList = SmsUtils.splitSms(sms.getContent(), SgipMessage.getEncode(messageCoding), true);
        SmsMessageResponser<SubmitResp> responser = null;
        if (callback != null) {
            // A failed result goes to callback.error instead of callback.call.
            responser = resp -> {
                try {
                    checkResp(resp);
                    callback.call(resp.getSequenceNumber().toString());
                } catch (SmsException ex) {
                    callback.error(ex);
                }
            };
        }
        if (bsList.isEmpty()) {
            Submit submit = new Submit();
            initSubmit(submit, sms);
            submit.setMessageCoding(messageCoding);
            submit.setMessageContent(sms.getContent());
            submit.setUserNumber(sms.getTargetPhone());
            // The serial is appended to spNumber so toMo can recover it from replies: spNumber
            // "1065" with serial "07" gives "106507".
            submit.setSpNumber(sms.getSerial() == null ? spNumber : spNumber + sms.getSerial());
            send(submit, responser);
        } else {
            int n = bsList.size();
            for (int i = 0; i < n; i++) {
                byte[] bs = bsList.get(i);
                Submit submit = new Submit();
                initSubmit(submit, sms);
                submit.setMessageCoding(messageCoding);
                submit.setMessageContent(bs);
                submit.setTpUdhi((byte) 1);
                submit.setUserNumber(sms.getTargetPhone());
                submit.setSpNumber(sms.getSerial() == null ? spNumber : spNumber + sms.getSerial());
                send(submit, i == 0 ? responser : null);
            }
        }
    }

    protected void initSubmit(Submit submit, Mt sms) {
        submit.setCorpId(corpId);
        submit.setServiceType(sms.getServiceCode());
    }


    public void process(Bind bind) throws Exception {
        BindResp resp = new BindResp();
        resp.setSequenceNumber(bind.getSequenceNumber());
        resp.setResult((byte) 0);
        send(resp);
    }

    public void process(UnBind unBind) throws Exception {
        UnBindResp resp = new UnBindResp();
        resp.setSequenceNumber(unBind.getSequenceNumber());
        send(resp);
    }

    /**
     * A message without TpUdhi is processed at once. For a part, the Mo is processed only when
     * mergeSms returns content. The Deliver is acknowledged in both cases, even for a part that
     * completes nothing.
     */
    public void process(Deliver deliver) throws Exception {
        if (deliver.getTpUdhi() == 0) {
            Mo mo = toMo(deliver);
            mo.setContent(deliver.getMessageContentString());
            processMo(mo);
        } else {
            String phone = deliver.getUserNumber();
            String content = mergeSms(phone, deliver.getMessageContent());
            if (content != null) {
                Mo mo = toMo(deliver);
                mo.setContent(content);
                processMo(mo);
            }
        }
        DeliverResp resp = new DeliverResp();
        resp.setSequenceNumber(deliver.getSequenceNumber());
        send(resp);
    }

    /**
     * A leading "86" is removed from the phone, so "86123" becomes "123". The serial is whatever
     * follows spNumber: "106507" with spNumber "1065" gives "07", and an exact match leaves no
     * serial. The time is when the message was received, not when it was sent.
     */
    protected Mo toMo(Deliver deliver) {
        Mo mo = new Mo();
        String userNumber = deliver.getUserNumber();
        if (userNumber.startsWith("86")) {
            userNumber = userNumber.substring(2);
        }
        mo.setSrcPhone(userNumber);
        String s = deliver.getSpNumber();
        if (s != null && s.startsWith(spNumber)) {
            if (s.length() > spNumber.length()) {
                mo.setSerial(s.substring(spNumber.length()));
            }
        }
        mo.setTime(new Date());
        return mo;
    }

    /**
     * State 1 produces no Mr. State 2 produces an Mr with the text for its error code, and any
     * other state an Mr without error. The first two characters of the phone are always dropped,
     * and every Report is acknowledged.
     */
    public void process(Report report) throws Exception {
        if (report.getState() != 1) {
            Mr mr = new Mr();
            mr.setMessageId(report.getSubmitSequenceNumber().toString());
            mr.setTargetPhone(report.getUserNumber().substring(2));
            mr.setTime(new Date());
            if (report.getState() == 2) {
                mr.setError(SgipResultMessage.getErrorMessage(report.getErrorCode()));
            }
            processMr(mr);
        }
        ReportResp resp = new ReportResp();
        resp.setSequenceNumber(report.getSequenceNumber());
        send(resp);
    }

    @Override
    public void initArgs(Map<String, Object> args) {
        super.initArgs(args);
        Object corpId = args.get("corpId");
        if (corpId != null) {
            this.corpId = corpId.toString();
        } else {
            this.corpId = StringUtils.toString(args.get("spId"));
        }
        try {
            Object nodeId = args.get("nodeId");
            if (nodeId != null) {
                Long i = (Long) DataConvert.convertType(Long.class, nodeId);
                if (i != null) {
                    this.nodeId = i;
                }
            }
        } catch (Exception ex) {
        }
        try {
            Object receivePort = args.get("receivePort");
            if (receivePort != null) {
                Integer i = (Integer) DataConvert.convertType(Integer.class, receivePort);
                if (i != null) {
                    this.receivePort = i;
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public synchronized void close() throws IOException, SmsException {
        try {
            super.close();
        } finally {
            SgipReceiver.deregister(receivePort, userName, this);
        }
    }
}
