/*
 * Runs an SMS session against one HTTP servlet by posting a Java-serialized command number plus
 * arguments and reading back a serialized exception-or-result pair through call. login stores the
 * credentials, and login0 resolves the enterprise id with command 2033 and then gets a session id
 * with command 2000. Most later commands pass that session id as their first argument, so login
 * must come first. call hides session expiry: on error code 601 it logs in again, swaps the stale
 * session id in its arguments and retries. Text arguments go out as GBK bytes in Base64.
 */
package net.galnenia.sms;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.galnenia.commons.httpclient.HttpContent;
import net.galnenia.commons.httpclient.HttpRequest;
import net.galnenia.commons.httpclient.HttpResponse;
import net.galnenia.commons.log.LightLog;
import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.commons.util.UtilRuntimeException;
import net.galnenia.commons.util.io.Base64;

public class QxtClient extends HttpSmsClient {
	/**
	 * Next serial for messages that carry none; starts at a random 1..999 and only changes inside
	 * the synchronized block of sendSms.
	 */
	protected int sequenceId = 1;
	/**
	 * eid starts as the spId from initArgs or setEid, and login0 then overwrites it with the value
	 * resolved by getEid.
	 */
	private String eid, sessionId, userName, password;
	
	public QxtClient() {
		sequenceId = new Random().nextInt(999) + 1;
	}

	/**
	 * Base64 of the GBK bytes, the form every text argument (enterprise code, user, password,
	 * content) is sent in.
	 */
	private String encode(String s) throws IOException {
		return Base64.byteArrayToBase64(s.getBytes("GBK"));
	}

	public void login0() throws IOException, SmsException {
		eid = getEid(eid);
		try {
			sessionId = call(2000, encode(eid), encode(userName), encode(password), null);
		} catch (SmsException ex) {
			// Code 501 is handled by forcing the existing login off and running the whole login
			// again, which also calls startReceive; any other code is wrapped with the eid and
			// uid.
			if (ex.getErrorCode() != 501)
				throw new SmsException("登录错误,eid:" + eid + ",uid:" + userName, ex);
			else {
				forceLogout(userName, password);
				login(userName, password);
			}
		}
	}

	@Override
	public void login(String uid, String pwd) throws IOException, SmsException {
		this.userName = uid;
		this.password = pwd;
		login0();
		startReceive();
	}

	public String getEid(String eid) throws IOException, SmsException {
		if (StringUtils.isEmpty(eid))
			throw new IllegalArgumentException("eid is null");
		String[] ss;
		try {
			// Takes the first record of the reply and keeps the text before its first '#', so a
			// reply of "X#Y" yields "X". One specific server message and an empty reply both
			// become a bad enterprise code error.
			ss = call(2033, encode(eid));
		} catch (SmsException ex) {
			if ("列名无效".equals(ex.getMessage()))
				throw new SmsException("错误的企业编号:" + eid);
			else
				throw new SmsException("获取企业ID错误,eid:" + eid, ex);
		}
		if (ss == null || ss.length == 0)
			throw new SmsException("错误的企业编号:" + eid);
		String s = ss[0];
		int index = s.indexOf("#");
		return s.substring(0, index);
	}

	public void logout() throws IOException, SmsException {
		call(2007, sessionId);
	}

	public void forceLogout(String uid, String pwd) throws IOException, SmsException {
		call(2008, encode(eid), encode(uid), encode(pwd));
	}

	public String send(String sms, String dstNumber, String serial) throws IOException, SmsException {
		return call(2101, sessionId, encode(sms), dstNumber, serial);
	}

	public List<Mo> receive(String serial) throws IOException, SmsException {
		String[] ss = call(2002, sessionId, serial);// serial可以为空
		if (ss != null) {
			List<Mo> res = new ArrayList<Mo>(ss.length);
			for (String s : ss) {
				Mo sms = new Mo();
				// Records are src#time#content[#serial]; the -1 limit keeps a trailing empty
				// serial so the isEmpty check below can drop it.
				String[] parts = s.split("#", -1);
				// Example: parts p,t,a,b,s give last=4, content "a#b" and serial "s"; with exactly
				// three parts p,t,c, last=3, content "c" and no serial is set.
				int last = parts.length > 3 ? parts.length - 1 : parts.length;//内容中可能含#, 最后一段是serial
				sms.setContent(String.join("#", Arrays.copyOfRange(parts, 2, last)));
				sms.setSrcPhone(parts[0]);
				try {
					sms.setTime(DateUtils.getDateFormat("yyyy/MM/dd HH:mm:ss").parse(parts[1]));
				} catch (ParseException e) {
					throw new SmsException(e);
				}
				if (last < parts.length && !StringUtils.isEmpty(parts[last])) {
					sms.setSerial(parts[last]);
				}
				res.add(sms);
			}
			return res;
		}
		return null;
	}

	public String[] query(String sequence) throws IOException, SmsException {
		return call(2006, sessionId, sequence);
	}

	public String[] receiveSendFailed(String serial) throws IOException, SmsException {
		return call(2013, sessionId, serial);
	}

	@Override
	public void ping() throws IOException, SmsException {

	}

	@Override
	public void initArgs(Map<String, Object> args) {
		this.eid = StringUtils.toString(args.get("spId"));
	}

	@Override
	public void setSpNumber(String spNumber) {

	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	@Override
	public void setLog(LightLog log) {
		this.log = log;
	}

	@Override
	public void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException {
		long sid;
		synchronized (this) {
			// Done under the lock so that concurrent senders without a serial never share a
			// sequenceId value.
			if (StringUtils.isEmpty(sms.getSerial()))
				sid = sequenceId++;
			else
				sid = Long.parseLong(sms.getSerial());
		}
		String serial = Long.toString(sid);
		
		// All target phones are joined with ',' into one destination argument, and the callback
		// runs only after send returns without throwing.
		send(sms.getContent(), StringUtils.concat(sms.getTargetPhone(),","), serial);
		callback(serial,callback);
	}

	@Override
	public void sendSms(String sms, String destNumber, SmsSendCallback callback) throws IOException, SmsException {
		sendSms(new Mt(sms,destNumber), callback);
	}

	@Override
	public void sendSms(String content, String[] destNumbers, SmsSendCallback callback) throws IOException, SmsException {
		sendSms(new Mt(content,destNumbers), callback);
	}

	@Override
	public List<Mr> receiveMr() throws Exception {
		return null;
	}

	@Override
	public List<Mo> receiveMo() throws Exception {
		return receive(null);
	}
	
	@Override
	public void close() throws IOException, SmsException {
		super.close();
		// logout sends command 2007 with the current sessionId.
		logout();
	}

	@SuppressWarnings("unchecked")
	private <T> T call(final int cmd, final Object... args) throws IOException, SmsException {
		HttpRequest http = httpHelper.post("/SMSservlet_4.2.1/com.creawor.meip2.http.Meip2InfoProxyServlet");
		HttpResponse conn = http.connect(new HttpContent() {

			@Override
			public void init(HttpRequest http) throws Exception {

			}

			@Override
			public String getContentType(HttpRequest http) throws Exception {
				return "application/octet-stream";
			}

			@Override
			public void write(OutputStream os) throws Exception {
				// Request body: the command as an int, then each argument as a serialized object
				// in order; nulls are written as null objects, so positions are kept.
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeInt(cmd);
				if (args != null)
					for (Object obj : args)
						oos.writeObject(obj);
				os.flush();
			}
		});

		InputStream input = conn.getInputStream();

		ObjectInputStream ois = new ObjectInputStream(input);
		// The filter allows only classes from the java.base module and rejects everything else.
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;!*"));//只接受JDK的类
		try {
			// The reply is an Exception or null; only on null is a second object read and
			// returned, its type unchecked until the caller assigns it.
			Exception ex = (Exception) ois.readObject();
			if (ex == null) {
				return (T) ois.readObject();
			}
			try {
				// The server's error code is the exception message; a non-numeric message is
				// rethrown as its own text.
				int errorCode = Integer.parseInt(ex.getMessage());
				if (errorCode != 601)
					throw new SmsException(getErrorMessage(errorCode), errorCode);
				else {
					// The old id is kept because login0 replaces sessionId; args[0] is swapped
					// only when it is that old id, so commands without a session argument resend
					// unchanged.
					String expired = sessionId;
					login0();// 失效则重新取一下session;
					if (args.length > 0 && expired != null && expired.equals(args[0]))
						args[0] = sessionId;
					return call(cmd, args);// 递归调用
				}
			} catch (NumberFormatException ne) {
				throw new SmsException(ex.getMessage());
			}

		} catch (ClassNotFoundException e) {
			throw new UtilRuntimeException(e);
		}
	}

	/**
	 * Maps server error codes to messages; call uses it for every numeric code except 601, and
	 * unknown codes still report the number.
	 */
	public static String getErrorMessage(int errorCode) {
		switch (errorCode) {
		case 100:
			return "验证密码时，查询数据库出错";
		case 101:
			return "查询短信状态异常";
		case 102:
			return "查询回复短信异常";
		case 103:
			return "注册用户失败";
		case 104:
			return "注销用户失败";
		case 105:
			return "用户登录参数无效，不能为null";
		case 200:
			return "非法访问，没有找到安全策略文件";
		case 201:
			return "在做权限验证时，发生了未知错误";
		case 300:
			return "RMI远程服务绑定异常";
		case 301:
			return "RMI远程服务URL格式异常";
		case 302:
			return "二次接口远程服务异常";
		case 501:
			return "用户已经在平台登录";
		case 502:
			return "对应的企业不存在该用户";
		case 601:
			return "SESSION已失效，重新登录";
		case 602:
			return "无效的SESSION, id 不能为null";
		case 603:
			return "建立SESSION失败，重试";
		case 701:
			return "短信发送失败，短信服务异常";
		case 702:
			return "查询频率太快，一分钟内只查询一次";
		case 703:
			return "非法查询任务id";
		case 704:
			return "接收短信失败，短信服务异常";
		case 705:
			return "非法短信发送内容，不能为null";
		case 706:
			return "非法短信接收号码，不能为null";

		default:
			return "未知错误，状态:" + errorCode;
		}
	}
}
