package net.galnenia.sms.hbwebservice;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.rpc.ServiceException;

import net.galnenia.commons.security.SecurityUtils;
import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.sms.AbstractSmsClient2;
import net.galnenia.sms.MUser;
import net.galnenia.sms.MUsersProvider;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.MultiSmsClient;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsSendCallback;

/**
 * Multi-user client. Each message is sent with its own credentials. Receipts and replies are
 * polled for every provided user, then for the login account.
 */
public class HbWebserviceClient extends AbstractSmsClient2 implements MultiSmsClient {

    private final Random random = new Random();
    private SMSServicePortType smsService;
    private MUsersProvider usersProvider;
    private String account;
    private String password;
    private String spNumber;

    private final BUI bui = new BUI();

    /**
     * An empty account or password each falls back independently to the login value.
     */
    private CII getCII(String account, String password) {
        if (StringUtils.isEmpty(account)) {
            account = this.account;
        }
        if (StringUtils.isEmpty(password)) {
            password = this.password;
        }

        CII cii = new CII();
        cii.setAccount(account);
        cii.setPassword(password);

        int random;
        synchronized (this.random) {
            random = this.random.nextInt(10000);
        }
        // Milliseconds times 10000 plus a random 0..9999. For example, 1000 ms with 42 gives
        // "10000042", so two calls in the same millisecond rarely share a timestamp.
        cii.setTimestamp(Long.toString(System.currentTimeMillis() * 10000 + random));
        // The hash covers account + password + timestamp, so the timestamp must be set first.
        cii.setHashCode(SecurityUtils.md5(account + password + cii.getTimestamp()));

        return cii;
    }

    @Override
    public void setUsersProvider(MUsersProvider usersProvider) {
        this.usersProvider = usersProvider;
    }

    @Override
    public void init(String server, int port) throws IOException, SmsException {
        try {
            smsService = new SMSServiceLocator().
                    getSMSServiceMulePort(new URL("http://" + server + ":" + port + "/sxt_webservice/services/SMSService.SMSServiceMulePort/"));
        } catch (ServiceException ex) {
            throw new SmsException(ex);
        }
    }

    @Override
    public void init(String server) throws IOException, SmsException {
        // Default port for this service is 8801.
        init(server, 8801);
    }

    @Override
    public void login(String userName, String password) throws IOException, SmsException {
        // Only stores the credentials; no remote call is made here.
        this.account = userName;
        this.password = password;

        startReceive();
    }

    @Override
    public void initArgs(Map<String, Object> args) {
        // spId becomes the account on bui, which goes with every sendSms.
        bui.setAccount(StringUtils.toString(args.get("spId")));
    }

    @Override
    public void setSpNumber(String spNumber) {
        this.spNumber = spNumber;
    }

    @Override
    public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException {
        SMSPayload payload = new SMSPayload();
        payload.setReceivers(sms.getTargetPhone());
        payload.setContent(sms.getContent());
        if (sms.getSerial() == null) {
            payload.setSender(sms.getUserName());
        } else {
            // When a serial is present it is appended to the sender name.
            payload.setSender(sms.getUserName() + sms.getSerial());
        }
        payload.setNeedFeedback("1");
        CTCapResult result = smsService.sendSMS(getCII(sms.getUserName(), sms.getPassword()),
                bui, payload);
        // Only result code "0" counts as success. Any other code reaches the callback as an
        // SmsException holding the description.
        if ("0".equals(result.getResultCode())) {
            callback(result.getSessionId(), callback);
        } else {
            callback(new SmsException(result.getDesc()), callback);
        }
    }

    private void receiveMr(String loginName, String password, List<Mr> mrs) throws Exception {
        SMSResultAggre resultAggre = smsService.queryReturnReceiptAggre(getCII(loginName, password), null);
        if (resultAggre != null && resultAggre.getSmsReceipts() != null) {
            for (SMSReceipt receipt : resultAggre.getSmsReceipts()) {
                try {
                    Mr mr = new Mr();
                    mr.setMessageId(receipt.getSessionId());
                    mr.setTargetPhone(receipt.getReceiver());
                    mr.setTime(DateUtils.toDate(receipt.getReceiveTime()));
                    // Any state other than "success" is recorded as the error text.
                    if (!"success".equals(receipt.getSmsState())) {
                        mr.setError(receipt.getSmsState());
                    }
                    mrs.add(mr);
                } catch (Throwable ex) {
                    log.error(ex);
                }
            }
        }
    }

    @Override
    public List<Mr> receiveMr() throws Exception {
        List<Mr> mrs = new ArrayList<Mr>();
        List<MUser> users = usersProvider.getUsers();
        for (MUser user : users) {
            receiveMr(user.getLoginName(), user.getPassword(), mrs);
        }
        // Null credentials make getCII use the login account, so it is polled last. A failed query
        // for any user aborts the whole poll.
        receiveMr(null, null, mrs);
        return mrs;
    }

    private void receiveMo(String loginName, String password, List<Mo> mos) throws Exception {
        SMSResult result = smsService.checkReceivedSMS(getCII(loginName, password), null);
        if (result != null && result.getSmsMessages() != null) {
            for (SMSMessage message : result.getSmsMessages()) {
                try {
                    Mo mo = new Mo();
                    mo.setContent(message.getContent());
                    mo.setSrcPhone(message.getSender());
                    mo.setTime(DateUtils.toDate(message.getReceiveTime()));
                    String receiver = message.getReceiver();
                    String serial = null;
                    // spNumber must be set before replies arrive, otherwise this throws and the
                    // message is dropped. The serial is the receiver's suffix after spNumber:
                    // "1065" with "10651234" gives "1234".
                    if (receiver != null && receiver.startsWith(spNumber)) {
                        serial = receiver.substring(spNumber.length(), receiver.length());
                    }
                    if (StringUtils.isEmpty(serial)) {
                        // Replies with no serial get the literal string "null".
                        serial = "null";
                    }
                    mo.setSerial(serial);
                    mos.add(mo);
                } catch (Throwable ex) {
                    if (log != null) {
                        log.error(ex);
                    }
                }
            }
        }
    }

    @Override
    public List<Mo> receiveMo() throws Exception {
        List<Mo> mos = new ArrayList<Mo>();
        List<MUser> users = usersProvider.getUsers();
        for (MUser user : users) {
            receiveMo(user.getLoginName(), user.getPassword(), mos);
        }
        receiveMo(null, null, mos);
        return mos;
    }
}
