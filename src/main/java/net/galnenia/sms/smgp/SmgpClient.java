/*
 * Runs an SMGP session on top of AbstractSmsClient. It numbers outgoing messages, logs in with the
 * user name and password, and answers heartbeats. It splits an outgoing text into one or more
 * Submit messages and turns each incoming Deliver into an Mo or Mr before acknowledging it.
 * Sequence ids come from one counter per client, which starts at a random value. initMessage hands
 * that value to any message still carrying the default -1.
 */
package net.galnenia.sms.smgp;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.galnenia.commons.util.StringUtils;
import net.galnenia.sms.AbstractSmsClient;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsMessageResponser;
import net.galnenia.sms.SmsSendCallback;
import net.galnenia.sms.SmsUtils;

/**
 * SMGP客户端
 */
public class SmgpClient extends AbstractSmsClient<SmgpMessage> {
	/**
	 * Port set by the constructor.
	 */
	public static final int DEFAULTPOET = 8890;
	
	/**
	 * Next sequence id to hand out. The constructor replaces 2 with a random value from 1 to
	 * 100000, and initMessage increments it after each use.
	 */
	protected int sequenceId = 2;
	
	
	public SmgpClient(){
		port = DEFAULTPOET;
		sequenceId = new Random().nextInt(100000) + 1;
		SmgpUtils.initMessageTypes(this);
	}
	
	@Override
	protected void initMessage(SmgpMessage message) throws SmsException {
		// Only messages still at SmgpMessage's default of -1 get a new id, so replies that copy
		// their request's id keep it.
		if(message.sequenceId == -1){
			message.sequenceId = sequenceId++;
		}
	}

	@Override
	protected void login() throws IOException, SmsException {
		Login login = new Login();
		login.setClientId(userName);
		login.setSharedSecret(password);
		sendAndGetResp(login);
	}

	@Override
	public void ping() throws IOException, SmsException {
		send(new ActiveTest());
	}
	
	@Override
	protected void sendCloseMessage() throws IOException, SmsException {
		Exit exit = new Exit();
		send(exit, true);
	}

	@Override
	public void process(SmgpMessage message) throws Exception {
		// Heartbeat replies need no action. An incoming heartbeat is answered with its own
		// sequence id, and every other message goes to the base class.
		if(message instanceof ActiveTestResp){//心跳包回复
			
		}else if(message instanceof ActiveTest){//心跳包
			ActiveTestResp resp = new ActiveTestResp();
			resp.setSequenceId(message.getSequenceId());
			send(resp);
		}else{
			super.process(message);
		}
	}
	
	
	@Override
	public void sendSms(Mt sms,SmsSendCallback callback) throws IOException, SmsException {
		// The format code selects the encoding that splitSms uses, and 70 is the part limit passed
		// along with it.
		int msgFormat = 15;
		
		List<byte[]> bsList = SmsUtils.splitSms(sms.getContent(),SmgpMessage.getEncode(msgFormat), false, 70);
		SmsMessageResponser<SubmitResp> responser = null;
		// A wrapper is built only when a callback is given. It checks the SubmitResp, then passes
		// the message id to the callback, or passes the SmsException instead.
		if(callback != null){
			responser=resp->{
				try {
					checkResp(resp);
					callback.call(resp.getMsgIdString());
				} catch (SmsException e) {
					callback.error(e);
				}
			};
		}
		
		
		// When splitSms returns no parts, one Submit carries the whole content string.
		if(bsList.isEmpty()){
			Submit submit = new Submit();
			initSubmit(submit, sms);
			submit.setMsgFormat(msgFormat);
			submit.setMsgContent(sms.getContent());
			submit.setDestTermId(sms.getTargetPhone());
			// A serial is appended to spNumber to form the source number, and toMo strips it off
			// incoming destination numbers.
			submit.setSrcTermId(sms.getSerial()==null?spNumber:(spNumber+sms.getSerial()));
			send(submit,responser);
		}else{//拆分短信
			int n= bsList.size();
			for(int i=0;i<n;i++){
				byte[] bs = bsList.get(i);
				Submit submit = new Submit();
				initSubmit(submit, sms);
				submit.setMsgFormat(msgFormat);
				submit.setMsgContent(bs);
				// Each part sets TpUdhi and carries its 1-based PkNumber and the PkTotal. For
				// example, three parts go out as 1/3, 2/3 and 3/3.
				submit.setTpUdhi((byte)1);
				submit.setDestTermId(sms.getTargetPhone());
				submit.setSrcTermId(sms.getSerial()==null?spNumber:(spNumber+sms.getSerial()));
				submit.setPkNumber((byte)(i+1));
				submit.setPkTotal((byte)n);
				// Only the first part's response is routed to the callback, so the callback sees
				// one message id per text.
				send(submit,i==0?responser:null);
			}
		}
	}
	
	/**
	 * A DeliverResp with the same sequence id and message id is sent after the Deliver has been
	 * handled without an exception, for both reports and uplink messages.
	 */
	public void process(Deliver deliver) throws Exception {
		if(deliver.getIsReport() == 0){
			// TpUdhi 0 means a single message. Otherwise each part goes to mergeSms keyed by the
			// sender's phone, and an Mo is processed only when mergeSms returns non-null content.
			if(deliver.getTpUdhi() == 0){
				Mo mo = toMo(deliver);
				mo.setContent(deliver.getMsgContentString());
				processMo(mo);
			}else{
				String phone = deliver.getSrcTermID();
				String content = mergeSms(phone,deliver.getMsgContent());
				if(content != null){
					Mo mo = toMo(deliver);
					mo.setContent(content);
					processMo(mo);
				}
			}
		}else{
			processMr(toMr(deliver));
		}
		
		DeliverResp resp = new DeliverResp();
		resp.setSequenceId(deliver.getSequenceId());
		resp.setMsgId(deliver.getMsgId());
		send(resp);
	}
	
	protected Mo toMo(Deliver deliver) throws Exception {
		Mo mo = new Mo();
		mo.setSrcPhone(deliver.getSrcTermID());
		String destId = deliver.getDestTermID();
		// The serial is taken only when the destination starts with spNumber and is longer than
		// it. For example, spNumber 1065 and destination 106512 give serial 12.
		if(destId != null && destId.startsWith(spNumber) && destId.length() > spNumber.length()){
			mo.setSerial(destId.substring(spNumber.length()));
		}
		mo.setTime(deliver.getRecvTime());
		return mo;
	}
	
	protected Mr toMr(Deliver deliver) throws Exception {
		Report report = deliver.getReport();
		Mr mr = new Mr();
		// An ACCEPTD status leaves the Mr empty. DELIVRD records the done date, or the current
		// time when no date could be read. Any other status records the report's error message.
		if(!"ACCEPTD".equals(report.getStat())){
			mr.setMessageId(report.getMsgIdString());
			mr.setTargetPhone(deliver.getSrcTermID());
			if("DELIVRD".equals(report.getStat())){
				mr.setTime(report.getDoneDate());
				if(mr.getTime() == null){
					mr.setTime(new Date());
				}
			}else{
				mr.setError(report.getErrorMessage());
			}
		}
		return mr;
	}
	
	protected void initSubmit(Submit submit,Mt sms){
		// Falls back to userName as the service id when the Mt has no service code. The first
		// target phone is used as the charged number.
		if(StringUtils.isEmpty(sms.getServiceCode())){
			submit.setServiceId(userName);
		}else{
			submit.setServiceId(sms.getServiceCode());
		}
		submit.setChargeTermId(sms.getTargetPhone()[0]);
	}
}
