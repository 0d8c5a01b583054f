/*
 * Frames and dispatches binary protocol messages. Subclasses register each command id with its
 * message class. readMessage reads a length-and-command header and builds the registered class
 * from the body. send passes a message through initMessage and writes its bytes under a lock on
 * the stream. Incoming messages are routed by reflection to a public process method whose
 * parameter is the message's exact class. Logging falls back to standard error when no LightLog is
 * set.
 */
package net.galnenia.sms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.galnenia.commons.log.LightLog;

/**
 * 按命令字读写短信消息，并把消息交给子类对应的process方法处理
 *
 * @param <T>
 */
public abstract class Smslet<T extends SmsMessage> {
	/**
	 * registerMessageType fills both maps together, so lookups work in either direction.
	 * Registering one command id with a second class leaves the first class still mapped in
	 * commandIds.
	 */
	private final Map<Integer, Class<? extends T>> messageTypes = new HashMap<>();
	private final Map<Class<?>, Integer> commandIds = new HashMap<>();
	protected LightLog log;

	public void registerMessageType(int commandId, Class<? extends T> messageClass) {
		messageTypes.put(commandId, messageClass);
		commandIds.put(messageClass, commandId);
	}

	protected int getCommandId(T message) throws SmsException {
		Integer commandId = commandIds.get(message.getClass());
		if (commandId == null)
			throw new SmsException("未注册的消息类型:" + message.getClass().getName());
		return commandId;
	}

	/**
	 * 读取一条消息：总长度、命令字、消息体
	 */
	protected T readMessage(DataInputStream input) throws IOException, SmsException {
		int length = input.readInt();
		int commandId = input.readInt();
		// The length counts its own 4 bytes plus the 4-byte command id, so a total of 20 leaves a
		// 12-byte body. Any value under 8 would give a negative array size.
		if (length < 8)
			throw new SmsException("消息长度不正确:" + length);
		byte[] body = new byte[length - 8];
		input.readFully(body);
		Class<? extends T> messageClass = messageTypes.get(commandId);
		if (messageClass == null)
			throw new SmsException("未知的命令字:" + commandId);
		return SmsMessage.read(new ByteArrayInputStream(body), messageClass, body.length);
	}

	protected void send(T message, OutputStream output) throws IOException, SmsException {
		initMessage(message);
		byte[] bs = message.toBytes(getCommandId(message));
		// Locking on the stream stops messages sent from several threads from interleaving their
		// bytes.
		synchronized (output) {
			output.write(bs);
			output.flush();
		}
	}

	protected abstract void initMessage(T message) throws SmsException;

	/**
	 * 交给子类的public process(具体消息类型)方法处理
	 */
	protected void process(T message) throws Exception {
		Method method;
		try {
			// getMethod finds only public methods whose parameter is exactly the runtime class. A
			// handler declared for a superclass is therefore not found, and the message is only
			// logged.
			method = getClass().getMethod("process", message.getClass());
		} catch (NoSuchMethodException ex) {
			log("未处理的消息:" + message.getClass().getName());
			return;
		}
		try {
			method.setAccessible(true);
			method.invoke(this, message);
		} catch (InvocationTargetException ex) {
			// Rethrows the handler's own exception or error, so callers see it rather than the
			// reflection wrapper.
			Throwable cause = ex.getCause();
			if (cause instanceof Exception)
				throw (Exception) cause;
			throw (Error) cause;
		}
	}

	public void setLog(LightLog log) {
		this.log = log;
	}

	public void log(Throwable ex) {
		if (log != null)
			log.error(ex);
		else
			ex.printStackTrace();
	}

	public void log(String message) {
		if (log != null)
			log.info(message);
		else
			System.err.println(message);
	}

	public abstract void close() throws IOException, SmsException;
}
