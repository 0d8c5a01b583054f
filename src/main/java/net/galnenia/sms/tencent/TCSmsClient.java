/*
 * Adapts the TCSmsApi proxy to the AbstractSmsClient2 contract, and needs its calls in order.
 * initArgs stores the app and template ids, init builds the proxy and copies the app id into it,
 * and login sets credentials and starts receiving. sendSms, receiveMr and receiveMo then use the
 * proxy. Numbers lacking "+" are sent with "+86", and receiveMo strips it from reply numbers.
 */
package net.galnenia.sms.tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.galnenia.commons.util.StringUtils;
import net.galnenia.nest.restful.ServiceCall;
import net.galnenia.sms.AbstractSmsClient2;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsSendCallback;

public class TCSmsClient extends AbstractSmsClient2 {

    /**
     * Null until init; every method except initArgs and setSpNumber dereferences it.
     */
    private TCSmsApi api;

    /**
     * Copied to the proxy only when init runs, so a later initArgs has no effect on it.
     */
    private String smsSdkAppId;

    private String templateId;

    private String sign;

    @Override
    public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException {
        String[] numbers = sms.getTargetPhone();
        for (int i = 0; i < numbers.length; i++) {
            String number = numbers[i];
            // Prefixed numbers are written back into the array from getTargetPhone; e.g. 123
            // becomes +86123.
            if (!number.startsWith("+")) {
                numbers[i] = "+86" + number;
            }
        }
        String serial = sms.getSerial();
        if (serial == null) {
            serial = "";
        }
        SendStatus[] sendStatusList;
        // Concurrent sendSms calls on one client reach the proxy one at a time.
        synchronized (this) {
            //在单线程下使用
            sendStatusList = api.sendSms(numbers, templateId, sign, new String[]{sms.getContent()}, serial);
        }
        // The callback fires only for exactly one returned status; multi-number sends and empty
        // results get none.
        if (sendStatusList.length == 1) {
            try {
                callback.call(sendStatusList[0].getSerialNo());
            } catch (Throwable t) {
                if (log != null) {
                    log.error(t);
                }
            }
        }
    }

    @Override
    public void init(String server, int port) throws IOException, SmsException {
        try {
            ServiceCall<TCSmsApi> call = new ServiceCall<>(TCSmsApi.class);
            call.setListener(TC3CallListener.INSTANCE);
            call.setTimeout(2000);
            // A positive port gives host:port; init(server) passes -1 to keep the string as given.
            call.setServer(port > 0 ? server + ":" + port : server);
            api = call.create();
            api.setSmsSdkAppId(smsSdkAppId);
        } catch (Exception e) {
            throw new SmsException(e);
        }
    }

    @Override
    public void init(String server) throws IOException, SmsException {
        init(server, -1);
    }

    @Override
    public void login(String account, String pass) throws IOException, SmsException {
        // Credentials change only when both are non-empty, yet receiving starts either way.
        if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(pass)) {
            api.setSecretId(account);
            api.setSecretKey(pass);
        }
        //启动监听方法
        startReceive();
    }

    @Override
    public void initArgs(Map<String, Object> args) {
        // Absent or empty spId and nodeId entries keep the current values.
        String spId = (String) args.get("spId");
        if (!StringUtils.isEmpty(spId)) {
            this.smsSdkAppId = spId;
        }
        String nodeId = (String) args.get("nodeId");
        if (!StringUtils.isEmpty(nodeId)) {
            this.templateId = nodeId;
        }
    }

    @Override
    public void setSpNumber(String spNumber) {
        this.sign = spNumber;
    }

    @Override
    public List<Mr> receiveMr() {
        // At most 50 reports per call; the description becomes the error only for FAIL.
        List<PullSmsSendStatus> statusList = api.pullSmsSendStatus(50);
        List<Mr> mrs = new ArrayList<>(statusList.size());
        for (PullSmsSendStatus status : statusList) {
            Mr mr = new Mr();
            mr.setMessageId(status.getSerialNo());
            mr.setTargetPhone(status.getPhoneNumber());
            mr.setTime(status.getUserReceiveTime());
            if (status.getReportStatus() == ReportStatus.FAIL) {
                mr.setError(status.getDescription());
            }
            mrs.add(mr);
        }
        return mrs;
    }

    @Override
    public List<Mo> receiveMo() throws Exception {
        List<PullSmsReplyStatus> statusList = api.pullSmsReplyStatus(50);
        List<Mo> mos = new ArrayList<>(statusList.size());
        for (PullSmsReplyStatus status : statusList) {
            Mo mo = new Mo();
            String phone = status.getPhoneNumber();
            // Undoes the sendSms prefix, e.g. +86123 becomes 123; other prefixes stay.
            if (phone.startsWith("+86")) {
                phone = phone.substring(3);
            }
            mo.setSrcPhone(phone);
            mo.setTime(status.getReplyTime());
            mo.setContent(status.getReplyContent());
            mo.setSerial(status.getExtendCode());
            mos.add(mo);
        }
        return mos;
    }
}
