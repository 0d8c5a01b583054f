/*
 * Runs one SGIP listening servlet per port, shared by every client registered on that port under a
 * user name. The static register and deregister methods start a receiver on first use and close it
 * once its client map is empty. Each connection must Bind first, which stores its login name on
 * the socket context, and later messages are routed to the client under that name.
 */
package net.galnenia.sms.sgip;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.galnenia.commons.pool.socket.SocketContext;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsServlet;

public class SgipReceiver extends SmsServlet<SgipMessage> {
	private static final Map<Integer, SgipReceiver> receivers = new HashMap<Integer, SgipReceiver>();
	private Map<String, SgipClient> clients = new HashMap<String, SgipClient>();

	private SgipReceiver(int port) {
		SgipUtils.initMessageTypes(this);
		setPort(port);
	}

	@Override
	protected void initMessage(SgipMessage message) throws SmsException {
		if (message.sequenceNumber == null) {
			throw new SmsException("回复给服务端的消息缺少sequenceNumber");
		}
	}

	@Override
	protected void process(SgipMessage message) throws Exception {
		SocketContext context = SocketContext.getContext();
		if (message instanceof Bind) {
			Bind bind = (Bind) message;
			String loginName = bind.getLoginName();
			SgipClient client;
			synchronized (this) {
				client = clients.get(loginName);
			}
			BindResp resp = new BindResp();
			resp.setSequenceNumber(bind.getSequenceNumber());
			// An unknown login name or a wrong password gets result 1 and the connection is
			// closed, so no login name is stored for it.
			if (client == null || !client.checkPassword(bind.getPassword())) {
				resp.setResult((byte) 1);//非法登录
				send(resp);
				context.close();
				return;
			}
			context.setAttribute("loginName", loginName);
			send(resp);
		} else if (message instanceof UnBind) {
			UnBindResp resp = new UnBindResp();
			resp.setSequenceNumber(message.getSequenceNumber());
			send(resp);
			context.close();
		} else {
			String loginName = (String) context.getAttribute("loginName");
			SgipClient client;
			synchronized (this) {
				client = clients.get(loginName);
			}
			// Without a prior successful Bind the stored name is null, no client matches, and the
			// message is silently dropped.
			if (client != null) {
				try {
					client.process(message);
				} catch (Throwable ex) {
					client.log(ex);
				}
			}
		}
	}

	public static synchronized void register(int port, String userName, SgipClient client) throws IOException, SmsException {
		Integer key = port;
		SgipReceiver receiver = receivers.get(key);
		if (receiver == null) {
			receiver = new SgipReceiver(port);
			receiver.start();
			receivers.put(key, receiver);
		}

		synchronized (receiver) {
			receiver.clients.put(userName, client);
		}
	}

	public static synchronized void deregister(int port, String userName, SgipClient client) {
		SgipReceiver receiver = receivers.get(port);
		if (receiver != null) {
			synchronized (receiver) {
				SgipClient existed = receiver.clients.get(userName);
				// Removes the entry only if it still maps to this exact client instance, so a
				// client that replaced it under the same user name stays registered.
				if (existed == client) {
					receiver.clients.remove(userName);
					if (receiver.clients.isEmpty()) {
						receivers.remove(port);
						receiver.close();
					}
				}
			}
		}
	}
}
