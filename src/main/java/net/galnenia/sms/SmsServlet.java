/*
 * Abstract Smslet that listens on a configured port through an inner socket servlet, reads one
 * message on each dispose call and hands it to process. setPort must come before start, because
 * the servlet's start reads port when it opens the channel. Replies go out through send, which
 * writes to the output stream of the current SocketContext. start must also run before close,
 * which works through the servlet that start creates.
 */
package net.galnenia.sms;

import java.io.DataInputStream;
import java.io.IOException;

import net.galnenia.commons.pool.socket.SocketClosedException;
import net.galnenia.commons.pool.socket.SocketContext;
import net.galnenia.commons.pool.socket.SocketServlet;

/**
 * 在指定端口上监听并处理短信消息的SmsServlet
 * 
 * @param <T>
 */
public abstract class SmsServlet<T extends SmsMessage> extends Smslet<T> {

	protected int port;

	protected class ProcessSocketServlet extends SocketServlet {

		private ProcessSocketServlet() {
			super("sms");
		}

		@Override
		public void dispose(SocketContext socketContext) {
			try {
				DataInputStream input = socketContext.getDataInputStream();
				T message;
				// Locking on the stream stops two dispose calls on the same connection from mixing
				// the bytes of different messages.
				synchronized (input) {
					message = SmsServlet.this.readMessage(input);
				}
				// readMessage may return null, and then nothing is processed.
				if (message != null) {
					SmsServlet.this.process(message);
				}
			} catch (SocketClosedException ignore) {

			} catch (Exception ex) {
				// A closed socket ends quietly, and any other failure is only logged, so dispose
				// never throws.
				SmsServlet.this.log(ex);
			}
		}

		@Override
		public void start() throws Exception {
			startChannel(SmsServlet.this.port);
		}

	}
	
	protected ProcessSocketServlet socketServlet;

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void start() throws IOException, SmsException {
		socketServlet = new ProcessSocketServlet();
		// IOException, SmsException and runtime exceptions pass through unchanged; any other
		// checked exception is wrapped in SmsException.
		try {
			socketServlet.start();
		} catch (IOException ex) {
			throw ex;
		} catch (SmsException ex) {
			throw ex;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new SmsException(ex);
		}
	}

	protected void send(T message) throws IOException, SmsException {
		SocketContext socketContext = SocketContext.getContext();
		// With no current socket context, the message is not written anywhere.
		if (socketContext != null) {
			send(message, socketContext.getOutputStream());
		}
	}

	@Override
	public void close() {
		socketServlet.close();
	}
}
