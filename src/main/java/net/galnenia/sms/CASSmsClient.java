/*
 * Sends and receives SMS through an HTTP form API instead of a socket. init only builds the base
 * URL, login stores the credentials and starts receiving, and each call posts userid and password
 * along with its own fields. Every reply is an XML document whose root attribute return is "0" on
 * success, with the info attribute holding the error text otherwise. Sending reports its result
 * through the callback, while receiveMr and receiveMo poll for delivery reports and incoming
 * messages and turn each row element into an Mr or Mo.
 */
package net.galnenia.sms;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.galnenia.commons.httpclient.HttpClient;
import net.galnenia.commons.httpclient.HttpForm;
import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.IOUtils;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.commons.util.xml.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CASSmsClient extends AbstractSmsClient2 {
    private HttpClient httpClient = new HttpClient();
    /**
     * Base URL including its scheme, built by init; each endpoint path is appended to it.
     */
    private String server;
    private String userid;
    private String password;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    @Override
    public void init(String server, int port) throws IOException, SmsException {
        if (!server.startsWith("http://") && !server.startsWith("https://")) {
            server = "http://" + server;
            if (port > 0)
                server += ":" + port;
        }
        this.server = server;
    }

    @Override
    public void init(String server) throws IOException, SmsException {
        init(server, -1);
    }

    @Override
    public void login(String userName, String password) throws IOException, SmsException {
        // There is no handshake: the credentials are only stored here and then sent with every
        // request.
        this.userid = userName;
        this.password = password;
        startReceive();
    }

    @Override
    public void initArgs(Map<String, Object> args) {
    }

    @Override
    public void setSpNumber(String spNumber) {
    }

    @Override
    public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException {
        HttpRequest request = httpClient.post(server + "/CASServer/SmsAPI/SendMessage.jsp");
        HttpForm form = new HttpForm();
        form.addParameter("userid", userid);
        form.addParameter("password", password);
        // Target numbers are joined with commas into a single destnumbers field, so one request
        // covers all recipients.
        form.addParameter("destnumbers", StringUtils.concat(sms.getTargetPhone(), ","));
        form.addParameter("msg", sms.getContent());
        HttpResponse response = request.connect(form);
        try {
            InputStream in = response.getInputStream();
            try {
                Document document = XmlUtils.createDocument(in);
                Element element = document.getDocumentElement();
                String ret = element.getAttribute("return");
                // A return of "0" passes the gateway's msgid to the callback; any other code
                // becomes an SmsException carrying the info text.
                if ("0".equals(ret)) {
                    String msgid = element.getAttribute("msgid");
                    callback(msgid, callback);
                } else {
                    String info = element.getAttribute("info");
                    callback(new SmsException(info), callback);
                }
            } finally {
                IOUtils.close(in);
            }
        } catch (Throwable ex) {
            try {
                callback.error(new SmsException(ex.getMessage()));
            } catch (Throwable ex1) {
                if (log != null)
                    log.error(ex1);
            }
        }
    }

    @Override
    public List<Mr> receiveMr() throws Exception {
        HttpRequest request = httpClient.post(server + "/CASServer/SmsAPI/ReceiveReport.jsp");
        HttpForm form = new HttpForm();
        form.addParameter("userid", userid);
        form.addParameter("password", password);
        HttpResponse response = request.connect(form);
        InputStream in = response.getInputStream();
        try {
            Document document = XmlUtils.createDocument(in);
            Element element = document.getDocumentElement();
            String ret = element.getAttribute("return");
            // A non-zero return code ends the poll, with the info text as the SmsException
            // message.
            if (!"0".equals(ret)) {
                String info = element.getAttribute("info");
                throw new SmsException(info);
            }
            NodeList rows = XmlUtils.getChildElements(element, "row");
            int n = rows.getLength();
            List<Mr> mrs = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                Element row = (Element) rows.item(i);
                Mr mr = new Mr();
                mr.setMessageId(XmlUtils.getElementValue(row, "msgid"));
                mr.setTargetPhone(XmlUtils.getElementValue(row, "recvnumber"));
                String status = XmlUtils.getElementValue(row, "status");
                // Status "0" means delivered, and recvtime becomes the report time; any other
                // status is stored as an error, so status 2 gives "2:" followed by the info text.
                if ("0".equals(status)) {
                    mr.setTime(DateUtils.toDate(XmlUtils.getElementValue(row, "recvtime")));
                } else {
                    mr.setError(status + ":" + XmlUtils.getElementValue(row, "info"));
                }
                mrs.add(mr);
            }
            return mrs;
        } finally {
            IOUtils.close(in);
        }
    }

    @Override
    public List<Mo> receiveMo() throws Exception {
        HttpRequest request = httpClient.post(server + "/CASServer/SmsAPI/ReceiveMessage.jsp");
        HttpForm form = new HttpForm();
        form.addParameter("userid", userid);
        form.addParameter("password", password);
        HttpResponse response = request.connect(form);
        InputStream in = response.getInputStream();
        try {
            Document document = XmlUtils.createDocument(in);
            Element element = document.getDocumentElement();
            String ret = element.getAttribute("return");
            if (!"0".equals(ret)) {
                String info = element.getAttribute("info");
                throw new SmsException(info);
            }
            NodeList rows = XmlUtils.getChildElements(element, "row");
            int n = rows.getLength();
            List<Mo> mos = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                Element row = (Element) rows.item(i);
                Mo mo = new Mo();
                mo.setSrcPhone(XmlUtils.getElementValue(row, "sender"));
                mo.setTime(DateUtils.toDate(XmlUtils.getElementValue(row, "uptime")));
                mo.setContent(XmlUtils.getElementValue(row, "msg"));
                // The serial is set to the four-letter string "null", not to a null reference.
                mo.setSerial("null");
                mos.add(mo);
            }
            return mos;
        } finally {
            // The stream is closed even when parsing fails.
            IOUtils.close(in);
        }
    }
}
