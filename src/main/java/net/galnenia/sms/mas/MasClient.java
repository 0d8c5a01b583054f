/*
 * Sends SMS through an HTTP endpoint, one request per phone number, and passes incoming delivery
 * reports and uplink messages to a configured processor. A send builds a request object with the
 * stored credentials, signs it with an MD5 mac over its fields, and posts it as Base64-encoded
 * JSON. The reply is parsed, and the outcome always goes to the callback rather than being thrown.
 * init must run before any send because it creates httpHelper. login stores credentials and
 * registers the instance with MasServlet, and processMr and processMo use the processor given to
 * setSmsProcessor.
 */
package net.galnenia.sms.mas;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import net.galnenia.commons.httpclient.HttpClient;
import net.galnenia.commons.httpclient.HttpClientException;
import net.galnenia.commons.httpclient.HttpHelper;
import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.httpclient.JsonHttpContent;
import net.galnenia.commons.log.LightLog;
import net.galnenia.commons.security.SecurityUtils;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.commons.util.SystemConfig;
import net.galnenia.commons.util.io.Base64;
import net.galnenia.commons.util.json.JsonParser;
import net.galnenia.commons.util.json.JsonSerializer;
import net.galnenia.sms.BaseSmsClient;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsProcessor;
import net.galnenia.sms.SmsSendCallback;

public class MasClient implements BaseSmsClient {

	private HttpHelper httpHelper;

	private String userName;
	private String password;

	private String ecName;
	private String sign;
	private LightLog log;
	private SmsProcessor smsProcessor;

	@Override
	public void init(String server, int port) throws IOException, SmsException {

		String url = server;
		if (!url.contains("://")) {
			url = "http://" + url;
		}

		if (port > 0) {
			url += ":" + port;
		}

		this.httpHelper = new HttpClient().getHelper(url);
	}

	@Override
	public void init(String server) throws IOException, SmsException {
		// The one-argument form always uses port 1992.
		init(server, 1992);
	}

	@Override
	public void login(String userName, String password) throws IOException, SmsException {
		this.userName = userName;
		this.password = password;

		// Credentials are only stored here, and the only other effect is registering this instance
		// with MasServlet.
		MasServlet.registerClient(this);
	}

	@Override
	public void ping() {

	}

	public String getEcName() {
		return ecName;
	}

	public void setEcName(String ecName) {
		this.ecName = ecName;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public void initArgs(Map<String, Object> args) {
		if (args != null) {
			// spId becomes the signature and nodeId the enterprise name, while a null map leaves
			// both fields unchanged.
			sign = args.get("spId").toString();
			ecName = args.get("nodeId").toString();
		}
	}

	/**
	 * Any throwable from the processor is swallowed, and it is logged only when setLog has
	 * supplied a log.
	 */
	public void processMr(Mr mr) {
		try {
			smsProcessor.process(mr, this);
		}
		catch (Throwable ex) {
			if (log != null) {
				log.error(ex);
			}
		}
	}

	public void processMo(Mo mo) {
		try {
			smsProcessor.process(mo, this);
		}
		catch (Throwable ex) {
			if (log != null) {
				log.error(ex);
			}
		}
	}

	@Override
	public void setSpNumber(String spNumber) {

	}

	@Override
	public void setLog(LightLog log) {
		this.log = log;
	}

	@Override
	public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException {
		// Each phone gets its own request and its own callback invocation, and sendSms0 catches
		// everything, so one failed number does not stop the rest.
		for (String phone : sms.getTargetPhone()) {
			sendSms0(sms.getContent(), phone, callback);
		}
	}

	private void sendSms0(String content, String phone, SmsSendCallback callback) {
		try {
			// If post returns null, nothing is sent and the callback is never invoked for this
			// phone.
			HttpRequest request = httpHelper.post("/sms/norsubmit");
			if (request != null) {
				request.setTimeout(60000);

				MasReq masReq = new MasReq();
				masReq.setEcName(ecName);
				masReq.setApId(userName);
				masReq.setSecretKey(password);
				masReq.setMobiles(phone);
				masReq.setContent(content);
				masReq.setSign(sign);
				masReq.setAddSerial("");

				// The mac is the lower-case MD5 of ecName, apId, secretKey, mobiles, content, sign
				// and addSerial, concatenated in that order with no separators, so the digest
				// depends on that exact order.
				String mac =
						SecurityUtils.md5(masReq.getEcName() + masReq.getApId() + masReq.getSecretKey() + masReq.getMobiles()
								+ masReq.getContent() + masReq.getSign() + masReq.getAddSerial()).toLowerCase();
				masReq.setMac(mac);
				// The body overrides the default JSON writing: masReq, which already holds the
				// mac, is serialized, encoded in the content's charset, and sent as Base64 text.
				HttpResponse response = request.connect(new JsonHttpContent(masReq) {

					@Override
					public void write(OutputStream out) throws Exception {

						JsonSerializer serializer = new JsonSerializer();
						String s = serializer.serialize(masReq).toString();

						String content = Base64.byteArrayToBase64(s.getBytes(getCharset()));
						if (log != null) {
							log.info("发送短信内容：" + masReq.getMobiles() + "," + masReq.getContent());
						}
						out.write(content.getBytes());
						out.flush();
					}
				});

				// A null response produces no callback at all.
				if (response != null) {
					String responseStr = response.getString();
					if (log != null) {
						log.info("短信接口响应内容:" + responseStr);
					}
					// An empty body, an unparseable body and a failure code each go to
					// callback.error, the last one carrying rspcod as its message, and only a
					// success reports msgGroup through callback.call.
					if (StringUtils.isNotEmpty(responseStr)) {
						MasRes masRes = new JsonParser(responseStr).parse(MasRes.class);
						if (masRes != null) {
							if (masRes.isSuccess()) {
								callback.call(masRes.getMsgGroup());
							}
							else {
								callback.error(new SmsException(masRes.getRspcod()));
							}
						}
						else {
							callback.error(new SmsException("短信接口响应无效:" + responseStr));
						}
					}
					else {
						callback.error(new SmsException("短信接口响应为空"));
					}
				}
			}
		}
		catch (Throwable e) {
			// An HttpClientException is unwrapped to its cause so the callback message describes
			// the underlying error, and even a failing callback is only logged, so nothing escapes
			// this method.
			Throwable ex = e;
			if (ex instanceof HttpClientException) {
				if (ex.getCause() != null) {
					ex = ex.getCause();
				}
			}
			SystemConfig.error(ex);
			try {
				callback.error(new SmsException(ex.getMessage()));
			}
			catch (Throwable ex2) {
				SystemConfig.error(ex2);
			}
		}

	}

	@Override
	public void sendSms(String content, String[] phone, SmsSendCallback callback) throws IOException, SmsException {
		// Both convenience overloads wrap their arguments in an Mt and reuse the per-phone loop.
		sendSms(new Mt(content, phone), callback);
	}

	@Override
	public void sendSms(String content, String phone, SmsSendCallback callback) throws IOException, SmsException {
		sendSms(new Mt(content, phone), callback);
	}

	@Override
	public void setSmsProcessor(SmsProcessor smsProcessor) {
		this.smsProcessor = smsProcessor;
	}

	@Override
	public void close() throws IOException, SmsException {

	}
}
