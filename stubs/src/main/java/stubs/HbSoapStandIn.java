// Stand-in for the HB SOAP SMS platform (SMSService.SMSServiceMulePort, not available here), served by Axis's own
// SimpleAxisServer, which dispatches by the namespace http://www.muleumo.org. It knows the accounts below, checks
// hashCode = md5(account + password + timestamp), answers sendSMS with a session id and keeps, per account, a receipt
// for each number sent and the Mo handed to it.
package stubs;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDDocument;
import org.apache.axis.transport.http.SimpleAxisServer;
import org.apache.axis.utils.XMLUtils;

import net.galnenia.commons.security.SecurityUtils;
import net.galnenia.sms.hbwebservice.BUI;
import net.galnenia.sms.hbwebservice.CII;
import net.galnenia.sms.hbwebservice.CTCapResult;
import net.galnenia.sms.hbwebservice.SMSMessage;
import net.galnenia.sms.hbwebservice.SMSPayload;
import net.galnenia.sms.hbwebservice.SMSReceipt;
import net.galnenia.sms.hbwebservice.SMSResult;
import net.galnenia.sms.hbwebservice.SMSResultAggre;
import net.galnenia.sms.hbwebservice.SMSReturnResult;
import net.galnenia.sms.hbwebservice.SMSServiceHttpBindingStub;

public class HbSoapStandIn {
    /** account and password; demo is the account SMSServiceLocator.main sends with */
    public static final Map<String, String> ACCOUNTS = Map.of(Platform.USER, Platform.PASSWORD, "user1", "pw1", "user2", "pw2", "demo", "<password>");
    private static final AtomicLong IDS = new AtomicLong(1000);
    /** what was sent: account, session id, receivers, content */
    public static final List<String[]> SENT = new CopyOnWriteArrayList<>();
    /** numbers whose delivery fails, with the state reported for them */
    public static final Map<String, String> ERRORS = new ConcurrentHashMap<>();
    private static final Map<String, List<SMSReceipt>> RECEIPTS = new ConcurrentHashMap<>();
    private static final Map<String, List<SMSMessage>> MOS = new ConcurrentHashMap<>();

    /** starts Axis's SimpleAxisServer on port with this service deployed */
    public static SimpleAxisServer start(int port) throws Exception {
        StringBuilder wsdd = new StringBuilder("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\" xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\">"
                + "<service name=\"SMSService.SMSServiceMulePort\" provider=\"java:RPC\"><namespace>" + SMSServiceHttpBindingStub.NAMESPACE + "</namespace>"
                + "<parameter name=\"className\" value=\"" + HbSoapService.class.getName() + "\"/><parameter name=\"allowedMethods\" value=\"*\"/>");
        for (Class<?> bean : SMSServiceHttpBindingStub.BEANS) {
            wsdd.append("<beanMapping xmlns:ns=\"").append(SMSServiceHttpBindingStub.NAMESPACE).append("\" qname=\"ns:").append(bean.getSimpleName())
                    .append("\" languageSpecificType=\"java:").append(bean.getName()).append("\"/>");
            wsdd.append("<arrayMapping xmlns:ns=\"").append(SMSServiceHttpBindingStub.NAMESPACE).append("\" qname=\"ns:ArrayOf").append(bean.getSimpleName())
                    .append("\" languageSpecificType=\"java:").append(bean.getName()).append("[]\" innerType=\"ns:").append(bean.getSimpleName()).append("\"/>");
        }
        wsdd.append("</service></deployment>");
        WSDDDeployment deployment = new WSDDDocument(XMLUtils.newDocument(new ByteArrayInputStream(wsdd.toString().getBytes(StandardCharsets.UTF_8))))
                .getDeployment();
        SimpleAxisServer server = new SimpleAxisServer();
        server.setMyConfig(deployment);
        server.setServerSocket(new ServerSocket(port));
        server.start(true);
        return server;
    }

    /** a message from a phone to the number receiver, for account */
    public static void mo(String account, String phone, String receiver, String content) {
        SMSMessage message = new SMSMessage();
        message.setSender(phone);
        message.setReceiver(receiver);
        message.setContent(content);
        message.setReceiveTime(Platform.now());
        MOS.computeIfAbsent(account, k -> new CopyOnWriteArrayList<>()).add(message);
    }

    private static boolean known(CII cii) {
        String password = ACCOUNTS.get(cii.getAccount());
        return password != null && SecurityUtils.md5(cii.getAccount() + password + cii.getTimestamp()).equals(cii.getHashCode());
    }

    private static <T> List<T> drain(Map<String, List<T>> map, String account) {
        List<T> list = map.getOrDefault(account, new ArrayList<>());
        List<T> drained = new ArrayList<>(list);
        list.removeAll(drained);
        return drained;
    }

    static CTCapResult sendSMS(CII zhxx, BUI yhxx, SMSPayload smsPayload) {
        CTCapResult result = new CTCapResult();
        if (!known(zhxx)) {
            result.setResultCode("1");
            result.setDesc("鉴权失败");
            return result;
        }
        String sessionId = String.valueOf(IDS.incrementAndGet());
        SENT.add(new String[] { zhxx.getAccount(), sessionId, String.join(",", smsPayload.getReceivers()), smsPayload.getContent() });
        for (String receiver : smsPayload.getReceivers()) {
            SMSReceipt receipt = new SMSReceipt();
            receipt.setSessionId(sessionId);
            receipt.setReceiver(receiver);
            receipt.setReceiveTime(Platform.now());
            receipt.setSmsState(ERRORS.getOrDefault(receiver, "success"));
            RECEIPTS.computeIfAbsent(zhxx.getAccount(), k -> new CopyOnWriteArrayList<>()).add(receipt);
        }
        result.setResultCode("0");
        result.setSessionId(sessionId);
        return result;
    }

    static SMSResultAggre queryReturnReceiptAggre(CII zhxx, String operationId) {
        SMSResultAggre result = new SMSResultAggre();
        result.setResultCode(known(zhxx) ? "0" : "1");
        if (known(zhxx))
            result.setSmsReceipts(drain(RECEIPTS, zhxx.getAccount()).toArray(new SMSReceipt[0]));
        return result;
    }

    static SMSResult checkReceivedSMS(CII zhxx, String operationId) {
        SMSResult result = new SMSResult();
        result.setResultCode(known(zhxx) ? "0" : "1");
        if (known(zhxx))
            result.setSmsMessages(drain(MOS, zhxx.getAccount()).toArray(new SMSMessage[0]));
        return result;
    }

    static SMSReturnResult queryReturnReceipt(CII zhxx, String sessionId, String smsNumber) {
        SMSReturnResult result = new SMSReturnResult();
        result.setResultCode(known(zhxx) ? "0" : "1");
        return result;
    }
}
