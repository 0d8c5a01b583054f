/*
 * Sets up one shared HTTP helper for SMS clients from a host and port, with port 80 when only a
 * host is given; the helper stays null until an init method runs.
 */
package net.galnenia.sms;

import java.io.IOException;

import net.galnenia.commons.httpclient.HttpClient;
import net.galnenia.commons.httpclient.HttpHelper;

/**
 * 通过HTTP接口发送短信的客户端，请求发往http://server:port
 */
public abstract class HttpSmsClient extends AbstractSmsClient2 {
	protected HttpHelper httpHelper;

	@Override
	public void init(String server, int port) throws IOException, SmsException {
		httpHelper = new HttpClient().getHelper("http://" + server + ":" + port);
	}

	@Override
	public void init(String server) throws IOException, SmsException {
		init(server, 80);
	}
}
