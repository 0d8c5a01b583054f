/*
 * Adapts an HTTP SMS gateway to the AbstractSmsClient2 contract. init builds the FeiBiSmsApi
 * proxy, login sets credentials and starts receiving, and the send and receive methods translate
 * gateway DTOs to and from Mt, Mr and Mo. Configuration arrives through initArgs or the setters
 * and must come before init, because init copies spId into the proxy and init(server) reads port.
 * Every gateway call runs inside synchronized(this), so sends, report polls and MO polls on one
 * client never overlap.
 */
package net.galnenia.sms.feibi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.galnenia.commons.util.CollectionUtils;
import net.galnenia.commons.util.Null;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.nest.restful.ServiceCall;
import net.galnenia.sms.AbstractSmsClient2;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsSendCallback;
import net.galnenia.sms.feibi.api.FeiBiSmsApi;
import net.galnenia.sms.feibi.dto.MoDTO;
import net.galnenia.sms.feibi.dto.MoInfoDTO;
import net.galnenia.sms.feibi.dto.ReportDTO;
import net.galnenia.sms.feibi.dto.ReportNormalDTO;
import net.galnenia.sms.feibi.dto.SendDTO;

public class FeiBiSmsClient extends AbstractSmsClient2 {

    /**
     * Assigned only in init, so every method that uses it needs init to have run first.
     */
    private FeiBiSmsApi api;
    private String spId;
    /**
     * Read by init(String) as the default port; when null, 80 is used instead.
     */
    private Integer port;
    /**
     * Holds the value as initArgs stored it, already wrapped in 【】, and is prepended to every
     * outgoing message body.
     */
    private String nodeId;

    public String getSpId() {
        return spId;
    }

    public void setSpId(String spId) {
        this.spId = spId;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public List<Mr> receiveMr() {
        ReportDTO reportDTO;
        synchronized (this) {
            // Requests at most 50 status reports per poll.
            reportDTO = api.statusReport(50);
        }
        // A missing reply or an empty report list returns null, not an empty list.
        if (Null.isNull(reportDTO) || !CollectionUtils.isNotEmpty(reportDTO.getStatusboxs())) {
            return null;
        }
        List<Mr> mrs = new ArrayList<Mr>(reportDTO.getStatusboxs().size());
        for (ReportNormalDTO reportNormalDTO : reportDTO.getStatusboxs()) {
            Mr mr = new Mr();
            mr.setMessageId(reportNormalDTO.getTaskid());
            mr.setTargetPhone(reportNormalDTO.getMobile());
            mr.setTime(reportNormalDTO.getReceivetime());
            // Only reports whose status is exactly "20" get an error code; all other reports leave
            // the error unset.
            if ("20".equals(reportNormalDTO.getStatus())) {
                mr.setError(reportNormalDTO.getErrorcode());
            }
            mrs.add(mr);
        }
        return mrs;
    }


    @Override
    public List<Mo> receiveMo() {
        MoDTO moDTO;
        synchronized (this) {
            moDTO = api.moQuery();
        }
        // As with reports, a missing or empty reply returns null.
        if (Null.isNull(moDTO) || !CollectionUtils.isNotEmpty(moDTO.getCallboxs())) {
            return null;
        }
        List<Mo> mos = new ArrayList<Mo>(moDTO.getCallboxs().size());
        for (MoInfoDTO moInfoDTO : moDTO.getCallboxs()) {
            Mo mo = new Mo();
            String phoneNumber = moInfoDTO.getMobile();
            // Strips a leading +86 before storing the sender, e.g. "+86123" becomes "123"; other
            // numbers are kept as they are.
            if (phoneNumber.startsWith("+86")) {
                phoneNumber = phoneNumber.substring(3);
            }
            mo.setSrcPhone(phoneNumber);
            mo.setTime(moInfoDTO.getReceivetime());
            mo.setSerial(moInfoDTO.getTaskid());
            mo.setContent(moInfoDTO.getContent());
            mos.add(mo);
        }
        return mos;
    }

    @Override
    public void init(String server, int port) throws IOException, SmsException {
        try {
            ServiceCall<FeiBiSmsApi> serviceCall = new ServiceCall<FeiBiSmsApi>(FeiBiSmsApi.class);
            serviceCall.setServer(server + ":" + port);
            api = serviceCall.create();
            // spId must be set before init, because a later change to the field does not reach the
            // proxy.
            api.setUserId(spId);
        } catch (Exception ex) {
            throw new SmsException(ex);
        }
    }

    @Override
    public void init(String server) throws IOException, SmsException {
        // Falls back to port 80 when none is configured, e.g. a null port gives the address
        // server:80.
        init(server, port == null ? 80 : port);
    }

    @Override
    public void login(String userName, String password) throws IOException, SmsException {
        api.setAccount(userName);
        api.setPassword(password);
        // Relies on init having created api; credentials are set before startReceive so the
        // receiving calls can use them.
        startReceive();
    }

    @Override
    public void initArgs(Map<String, Object> args) {
        // A blank or missing value leaves the current field unchanged, and receivePort must be an
        // Integer or the cast fails.
        String spId = (String) args.get("spId");
        if (StringUtils.isNotBlank(spId)) {
            this.spId = spId;
        }
        Integer port = (Integer) args.get("receivePort");
        if (!Null.isNull(port)) {
            this.port = port;
        }
        String nodeId = (String) args.get("nodeId");
        if (StringUtils.isNotBlank(nodeId)) {
            // For example, nodeId "abc" is stored as "【abc】".
            this.nodeId = "【" + nodeId + "】";
        }
    }

    @Override
    public void setSpNumber(String spNumber) {

    }

    @Override
    public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException {
        SendDTO sendDTO;
        synchronized (this) {
            // sendTime and extno are null; per the API's Javadoc, a null send time means the
            // message is sent immediately.
            sendDTO = api.sendSms(StringUtils.concat(sms.getTargetPhone(), ","),
                    (nodeId == null ? "" : nodeId) + sms.getContent(), null, null);
        }
        try {
            // The callback gets the gateway task ID only when a reply was parsed; a null reply
            // leaves it uncalled.
            if (!Null.isNull(sendDTO)) {
                callback.call(sendDTO.getTaskID());
            }
        } catch (Throwable ex) {
            if (log != null) {
                log.error(ex);
            }
        }
    }
}
