/*
 * Talks to a REST SMS service through a proxy that is rebuilt for every call, and receives by
 * polling. login stores credentials and then starts the inherited receive loop, which calls
 * receiveMr and receiveMo. A send submits all target phones in one request and reports the message
 * group or a RestfulException message to the callback. The receive methods share the mrTurn flag,
 * so each remote query runs only on alternate rounds.
 */
package net.galnenia.sms.mas2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.nest.restful.CallLog;
import net.galnenia.nest.restful.RestfulException;
import net.galnenia.nest.restful.ServiceCall;
import net.galnenia.sms.AbstractSmsClient2;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsSendCallback;

public class MasClient extends AbstractSmsClient2 {

	private String server;

	private String userName;

	private String password;

	private String ecName;

	private String sign;

	private String spNumber;

	@Override
	public void init(String server, int port) throws IOException, SmsException {

		String url = server;
		if (!url.contains("://")) {
			url = "https://" + url;
		}

		if (port > 0) {
			url += ":" + port;
		}

		this.server = url;
	}

	@Override
	public void init(String server) throws IOException, SmsException {
		init(server, 28888);
	}

	@Override
	public void login(String userName, String password) throws IOException, SmsException {
		this.userName = userName;
		this.password = password;

		// Credentials are assigned before startReceive so that polling requests already carry
		// them.
		startReceive();
	}

	@Override
	public void ping() throws IOException, SmsException {}

	@Override
	public void initArgs(Map<String, Object> args) {
		if (args != null) {
			this.sign = args.get("spId").toString();
			this.ecName = args.get("nodeId").toString();
		}
	}

	@Override
	public void setSpNumber(String spNumber) {
		this.spNumber = spNumber;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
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

	/**
	 * The proxy uses 60-second connect and read timeouts and logs calls through CallLog, and
	 * server must be set by init or setServer before it is used.
	 */
	private MasApi createApi() throws Exception {
		ServiceCall<MasApi> serviceCall = new ServiceCall<MasApi>(MasApi.class);
		serviceCall.setServer(server);
		serviceCall.setConnectTimeout(60000);
		serviceCall.setReadTimeout(60000);
		serviceCall.setListener(new CallLog());

		return serviceCall.create();
	}

	@Override
	public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException {

		SubmitReq req = new SubmitReq();

		req.setEcName(ecName);
		req.setApId(userName);
		req.setSecretKey(password);
		// All target phones go in one request, joined with commas, so two numbers a and b become
		// "a,b".
		req.setMobiles(StringUtils.concat(sms.getTargetPhone(), ","));
		req.setContent(sms.getContent());
		req.setSign(sign);
		// A null or empty serial is sent as an empty string.
		if (StringUtils.isEmpty(sms.getSerial())) {
			req.setAddSerial("");
		}
		else {
			req.setAddSerial(sms.getSerial());
		}

		// A RestfulException goes to the callback, while any other exception, including one thrown
		// by callback.call, is rethrown wrapped in SmsException, and a null callback is skipped.
		try {
			try {
				SubmitRes res = createApi().submit(req);
				if (callback != null) callback.call(res.getMsgGroup());
			}
			catch (RestfulException ex) {
				if (callback != null) callback.error(new SmsException(ex.getMessage()));
			}
		}
		catch (Exception ex) {
			throw new SmsException(ex);
		}
	}

	// Reports and delivers are fetched on alternating polling rounds; receiveMo flips this flag.
	private boolean mrTurn = true;

	@Override
	public List<Mr> receiveMr() throws Exception {
		// If each round calls receiveMr and then receiveMo, round one fetches reports while
		// receiveMo flips to false and returns empty, and round two returns empty reports while
		// receiveMo flips back and fetches delivers.
		if (mrTurn) {
			MasReq req = new MasReq();
			req.setEcName(ecName);
			req.setApId(userName);
			req.setSecretKey(password);

			List<Report> reports = createApi().report(req);

			List<Mr> mrs = new ArrayList<>(reports.size());
			for (Report report : reports) {
				Mr mr = new Mr();
				mr.setMessageId(report.getMsgGroup());
				mr.setTargetPhone(report.getMobile());
				mr.setTime(DateUtils.toDate(report.getReceiveDate()));
				// A report counts as delivered when its status is DELIVRD or its error code is
				// "success", and only otherwise is the error code recorded.
				if (!"DELIVRD".equals(report.getReportStatus()) && !"success".equals(report.getErrorCode())) {
					mr.setError(report.getErrorCode());
				}
				mrs.add(mr);
			}
			return mrs;
		}
		else {
			return Collections.emptyList();
		}
	}

	@Override
	public List<Mo> receiveMo() throws Exception {
		// The flag is flipped before it is tested, so the first call returns an empty list.
		mrTurn = !mrTurn;
		if (mrTurn) {
			MasReq req = new MasReq();
			req.setEcName(ecName);
			req.setApId(userName);
			req.setSecretKey(password);

			List<Deliver> delivers = createApi().deliver(req);

			List<Mo> mos = new ArrayList<>(delivers.size());
			for (Deliver deliver : delivers) {
				Mo mo = new Mo();
				mo.setContent(deliver.getSmsContent());
				mo.setSrcPhone(deliver.getMobile());
				mo.setTime(DateUtils.toDate(deliver.getSendTime()));
				// The serial is set to the literal text "null", not to a null reference.
				mo.setSerial("null");
				mos.add(mo);
			}
			return mos;
		}
		else {
			return Collections.emptyList();
		}
	}

}
