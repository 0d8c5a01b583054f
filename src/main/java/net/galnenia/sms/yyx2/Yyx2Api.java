/*
 * Declares a client for a second SMS HTTP API whose request bodies carry userName, timestamp and
 * sign at top level; results are read from data and failures from code and message. Before each
 * call beforeCall stamps the current time and signs it with the user name and hashed password, so
 * userName and password must be set first. main shows the order of use: build a ServiceCall, set
 * the server, attach a log listener, create the client, set credentials, then send.
 */
package net.galnenia.sms.yyx2;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.galnenia.commons.security.SecurityUtils;
import net.galnenia.nest.restful.BeforeCall;
import net.galnenia.nest.restful.Call;
import net.galnenia.nest.restful.CallLog;
import net.galnenia.nest.restful.Fail;
import net.galnenia.nest.restful.HttpMethod;
import net.galnenia.nest.restful.Prefix;
import net.galnenia.nest.restful.RequestBody;
import net.galnenia.nest.restful.Return;
import net.galnenia.nest.restful.ServiceCall;

@Return("data")
@Fail(code = "code", message = "message")
@BeforeCall("beforeCall")
@Prefix("/sms/api")
public abstract class Yyx2Api {

	@RequestBody
	private String userName;

	private String password;

	/**
	 * Lowercase MD5 of password, cached on the first beforeCall; later setPassword calls do not
	 * change it.
	 */
	private String passwordMd5;

	@RequestBody
	private Long timestamp;

	@RequestBody
	private String sign;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void beforeCall() {
		if (passwordMd5 == null) {
			passwordMd5 = SecurityUtils.md5(password).toLowerCase();
		}
		timestamp = System.currentTimeMillis();
		// Concatenates userName, the millisecond timestamp in decimal and the password hash; e.g.
		// user demo-user at timestamp 123 hashes "demo-user123" followed by the password hash.
		sign = SecurityUtils.md5(userName + timestamp + passwordMd5).toLowerCase();
	}

	@Return
	@Call(path = "/sendMessageMass", method = HttpMethod.POST)
	public abstract MassResult sendMass(
			@RequestBody("content") String content,
			@RequestBody("phoneList") List<String> phoneList,
			@RequestBody("sendTime") Date sendTime, @RequestBody("extcode") String extcode,
			@RequestBody("callData") String callData) throws Exception;

	@Return
	@Call(path = "/sendMessageOne", method = HttpMethod.POST)
	public abstract OneResult sendOne(@RequestBody("messageList") List<Message> messageList,
			@RequestBody("sendTime") Date sendTime) throws Exception;

	@Call(path = "/getReport", method = HttpMethod.POST)
	public abstract List<Report> getReport(@RequestBody("limit") Integer limit) throws Exception;

	@Call(path = "/getUpstream", method = HttpMethod.POST)
	public abstract List<Upstream> getUpstream(@RequestBody("limit") Integer limit) throws Exception;

	public static void main(String[] args) throws Exception {
		ServiceCall<Yyx2Api> call = new ServiceCall<>(Yyx2Api.class);
		// The first argument, if given, is the server base URL; otherwise a placeholder host is
		// used.
		call.setServer(args.length > 0 ? args[0] : "http://sms.example");
		call.addListener(new CallLog());
		Yyx2Api api = call.create();
		api.setUserName("demo-user");
		api.setPassword("YOUR_PASSWORD");
		Message message = new Message();
		message.setPhone("10000000000");
		message.setContent("【测试签名】11111111");
		// A null send time is passed as the sendTime body value.
		api.sendOne(Collections.singletonList(message), null);
	}
}
