/*
 * Keeps one TCP connection to an SMS gateway and adds reply matching, send-rate limiting,
 * reconnection and keep-alive on top of it, leaving the wire protocol to subclasses. Callers first
 * call init, which opens the socket, then login, which runs the subclass handshake, sizes the rate
 * window and starts the receive thread and the periodic ping. Outgoing messages are serialized and
 * either written directly or passed through a job queue. The receive thread reads frames and hands
 * each reply, by message id, to a waiting caller or to a registered responder. The object monitor
 * guards the connection fields and also carries wait/notify between senders, the receiver, reset
 * and close.
 */
package net.galnenia.sms;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import net.galnenia.commons.collections.JobQueue;
import net.galnenia.commons.pool.job.SimpleTrigger;
import net.galnenia.commons.pool.job.SingleRunnable;
import net.galnenia.commons.util.DataConvert;
import net.galnenia.commons.util.IOUtils;
import net.galnenia.commons.util.Jobs;
import net.galnenia.commons.util.imp.DefaultSchedule;

public abstract class AbstractSmsClient<T extends SmsMessage> extends Smslet<T> implements BaseSmsClient {
    /**
     * Holds replies by id until getRespMessage removes them; this map's monitor also guards
     * responsers and is the wait/notify object for reply waiters.
     */
    protected final Map<Object, T> respMessages = new HashMap<>();
    /**
     * Holds handlers by message id; a reply whose id has a handler goes to that handler and is not
     * stored in respMessages.
     */
    protected Map<Object, SmsMessageResponser> responsers = new HashMap<>();
    protected Socket socket;
    protected InputStream in;
    protected OutputStream out;
    protected DataInputStream dataInput;
    protected boolean inited;
    protected String server;
    protected int port;
    protected String userName;
    protected String password;
    protected String spNumber;
    protected SmsProcessor smsProcessor;
    protected int timeout = 30000;
    protected boolean closed;
    protected int pingInterval = 30000;
    /**
     * Set each time init opens a socket; reset compares it to tell whether another thread has
     * already reconnected.
     */
    protected volatile long lastTime;
    protected boolean ping = true;
    private final Map<String, SmsTemp> smsTemps = new HashMap<>();
    private SimpleTrigger pingTrigger;
    protected int fcTime = 1000;
    protected int fcCount = 20;
    /**
     * Ring buffer of write timestamps with one slot per allowed write, or null when flow control
     * is off; fcSendStart and fcSendEnd are the inclusive oldest and newest slots, and fcSendEnd
     * of -1 means empty.
     */
    protected long[] fcSended;
    protected int fcSendStart;
    protected int fcSendEnd;
    /**
     * Background writer for sends that do not wait: a frame refused by flow control is pushed back
     * to be retried, and a frame whose write throws is logged and dropped.
     */
    private JobQueue<byte[]> sendJobQueue = new JobQueue<byte[]>() {
        @Override
        protected void run(byte[] bytes) {
            try {
                if (!send(bytes))
                    sendJobQueue.push(bytes);
            } catch (Throwable ex) {
                log(ex);
            }
        }
    };

    protected AbstractSmsClient() {
    }

    public String getServer() {
        return server;
    }

    public int getPort() {
        return port;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public void setPingInterval(int pingInterval) {
        this.pingInterval = pingInterval;
    }

    public String getSpNumber() {
        return spNumber;
    }

    public void setSpNumber(String spNumber) {
        this.spNumber = spNumber;
    }

    public SmsProcessor getSmsProcessor() {
        return smsProcessor;
    }

    public void setSmsProcessor(SmsProcessor smsProcessor) {
        this.smsProcessor = smsProcessor;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getFcTime() {
        return fcTime;
    }

    public void setFcTime(int fcTime) {
        this.fcTime = fcTime;
    }

    public int getFcCount() {
        return fcCount;
    }

    public void setFcCount(int fcCount) {
        this.fcCount = fcCount;
    }

    @Override
    public final void init(String server) throws IOException, SmsException {
        // Passing -1 leaves the port field at whatever value it already has.
        init(server, -1);
    }

    @Override
    public synchronized void init(String server, int port) throws IOException, SmsException {
        if (inited)
            throw new SmsException("客户端已经初始化");
        if (server == null)
            throw new SmsException("服务器地址不能为空");
        this.server = server;
        if (port > 0)
            this.port = port;
        // inited is set before the socket opens, so if the connect fails, a later send retries the
        // connection through init().
        this.inited = true;
        init();
    }

    private synchronized void init() throws IOException, SmsException {
        if (socket == null) {
            if (server == null)
                throw new SmsException("服务器地址不能为空");
            socket = new Socket(server, port);
            // Reads block for at most 60 s; a timeout arrives as an IOException in the receive
            // thread, which then takes its reconnect path.
            socket.setSoTimeout(60000);
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
            this.lastTime = System.currentTimeMillis();
        }
    }

    protected synchronized DataInputStream getDataInput() {
        // Wrapped lazily and cleared by release, so each new connection gets a fresh buffered
        // reader that holds no bytes from the old stream.
        if (dataInput == null && in != null)
            dataInput = new DataInputStream(new BufferedInputStream(in));
        return dataInput;
    }

    protected void send(T message) throws IOException, SmsException {
        send(message, false);
    }

    /**
     * The first lock checks state and lets initMessage fill in the message, serialization runs
     * outside the lock, and a dropped connection is reopened before writing; with wait true the
     * caller retries every fcTime/2 ms (500 ms by default) until flow control accepts the frame,
     * and notifyAll from reset or close wakes it early.
     */
    protected void send(T message, boolean wait) throws IOException, SmsException {
        synchronized (this) {
            if (!inited)
                throw new SmsException("短信客户端未初始化");
            if (closed)
                throw new SmsException("短信客户端已经关闭");
            initMessage(message);
        }
        byte[] bs = message.toBytes(getCommandId(message));
        synchronized (this) {
            if (socket == null)
                init();
        }
        if (wait) {
            while (!send(bs)) {
                synchronized (this) {
                    try {
                        wait(fcTime / 2);
                    } catch (Throwable ex) {
                    }
                }
            }
        } else
            sendJobQueue.push(bs);
    }

    /**
     * Flow control first drops entries older than fcTime from the front of the ring, then refuses
     * the write (returns false) if the ring is full, and otherwise appends the current time.
     */
    protected synchronized boolean send(byte[] data) throws IOException, SmsException {
        if (fcSended != null) {
            long time = System.currentTimeMillis();
            //流控
            long lastTime = time - fcTime;
            if (fcSendEnd >= 0) {
                while (fcSendEnd >= 0 && fcSended[fcSendStart] < lastTime) {
                    if (fcSendStart == fcSendEnd) {
                        fcSendStart = 0;
                        fcSendEnd = -1;
                    } else
                        fcSendStart = (fcSendStart + 1) % fcSended.length;
                }
            }
            if (fcSendEnd >= 0) {
                // Example with 20 slots where the window wraps: start 18 and end 2 give 2-18 =
                // -16, plus 20 is 4, plus 1 gives 5 writes in the window.
                int count = fcSendEnd - fcSendStart;
                if (count < 0)
                    count += fcSended.length;
                count++;
                // A full ring means fcCount writes already happened within the last fcTime ms,
                // which is 20 writes in 1000 ms by default.
                if (count == fcSended.length)
                    return false;
                fcSended[fcSendEnd = (fcSendEnd + 1) % fcSended.length] = time;
            } else {
                fcSended[fcSendEnd = 0] = time;
            }
        }
        try {
            out.write(data);
            out.flush();
        } catch (SocketException ex) {
            log(ex);
            reset();
            out.write(data);
        }
        return true;
    }

    /**
     * Only ResultMessage replies are checked; a non-null error message becomes an SmsException
     * that carries the error code.
     */
    protected void checkResp(T resp) throws SmsException {
        if (resp instanceof ResultMessage) {
            ResultMessage m = (ResultMessage) resp;
            String err = m.getErrorMessage();
            if (err != null)
                throw new SmsException(err, m.getErrorCode());
        }
    }

    /**
     * Depends on the receive thread routing the reply by id through putRespMessage; waits up to
     * timeout ms (30 s by default), then throws SmsTimeoutException.
     */
    protected <M extends SmsMessage> M sendWaitForResp(T message, boolean check) throws IOException, SmsException {
        send(message, true);
        T resp = getRespMessage(message.getId(), timeout);
        if (check) {
            checkResp(resp);
        }
        return (M) resp;
    }

    protected final <M extends SmsMessage> M sendWaitForResp(T message) throws IOException, SmsException {
        return sendWaitForResp(message, true);
    }

    /**
     * Reads the next frame from the stream itself instead of waiting on respMessages, so it only
     * works when no other reader takes that frame; a frame with a different id throws.
     */
    protected final <M extends SmsMessage> M sendAndGetResp(T message, boolean check) throws IOException, SmsException {
        send(message, true);
        T resp = readMessage();
        if (!resp.getId().equals(message.getId()))
            throw new SmsException("消息ID不一致");
        if (check) {
            checkResp(resp);
        }
        return (M) resp;
    }

    protected final <M extends SmsMessage> M sendAndGetResp(T message) throws IOException, SmsException {
        return sendAndGetResp(message, true);
    }

    /**
     * The responder is registered before sending, so a fast reply cannot be stored in respMessages
     * first; a null responder is replaced by SmsMessageResponser.EMPTY, and the message is then
     * queued without waiting.
     */
    protected final void send(T message, SmsMessageResponser<? extends T> responser) throws IOException, SmsException {
        synchronized (this) {
            initMessage(message);
        }
        synchronized (respMessages) {
            responsers.put(message.getId(), responser == null ? SmsMessageResponser.EMPTY : responser);
        }
        send(message);
    }

    protected T getRespMessage(Object id) throws SmsException {
        return getRespMessage(id, -1);
    }

    /**
     * With no positive timeout it waits until a reply with this id appears; interrupts are
     * swallowed and the loop goes on waiting.
     */
    protected T getRespMessage(Object id, int timeout) throws SmsException {
        long t = 0;
        if (timeout > 0)
            t = System.currentTimeMillis();
        for (; ; ) {
            synchronized (respMessages) {
                T resp = respMessages.remove(id);
                if (resp == null) {
                    try {
                        if (timeout > 0)
                            respMessages.wait(Math.max(1, t + timeout - System.currentTimeMillis()));
                        else
                            respMessages.wait();
                    } catch (InterruptedException ex) {
                    }
                    if (timeout > 0 && System.currentTimeMillis() - t > timeout) {
                        responsers.put(id, SmsMessageResponser.EMPTY);//迟到的回复不再保存
                        throw new SmsTimeoutException();
                    }
                } else {
                    return resp;
                }
            }
        }
    }

    /**
     * If a responder is registered it takes the reply and runs outside the lock, so a slow handler
     * does not block other reply traffic; otherwise the reply is stored and all waiters wake to
     * check their ids.
     */
    protected void putRespMessage(T message) {
        SmsMessageResponser responser;
        synchronized (respMessages) {
            responser = responsers.remove(message.getId());
            if (responser == null) {
                respMessages.put(message.getId(), message);
                respMessages.notifyAll();
            }
        }
        if (responser != null)
            respondMessage(message, responser);
    }

    @Override
    public void login(String userName, String password) throws IOException, SmsException {
        this.userName = userName;
        this.password = password;
        login();
        // Flow control is allocated only here, so changes to fcTime or fcCount take effect at the
        // next login; a zero or negative value for either turns it off.
        if (fcTime > 0 && fcCount > 0) {
            fcSended = new long[fcCount];
            fcSendStart = 0;
            fcSendEnd = -1;
        } else
            fcSended = null;
        // The receive thread and ping start only after the subclass handshake, so on the first
        // login nothing else reads the stream while login() runs.
        startReceive();
        startPing();
    }

    protected void release() {
        try {
            // The fields are nulled in finally, so the next init opens a new socket even if
            // closing the old one throws.
            IOUtils.close(in, out);
            IOUtils.close(socket);
        } finally {
            in = null;
            dataInput = null;
            out = null;
            socket = null;
        }
    }

    protected void reset() throws IOException, SmsException {
        log("重新连接网关:" + this);
        // lastTime is captured before taking the lock; if another thread reconnected in the
        // meantime, lastTime has changed and this call skips the reconnect.
        final long time = lastTime;
        synchronized (this) {
            if (lastTime == time && !closed) {
                release();
                init();
                login();
            }
            // Wakes senders waiting on flow control and a receive thread waiting to reconnect,
            // whether or not this call reconnected.
            notifyAll();
        }
    }

    protected T readMessage() throws IOException, SmsException {
        DataInputStream in = getDataInput();
        if (in != null) {
            SmsMessage message;
            // Locking the stream stops two readers from interleaving the bytes of different
            // frames.
            synchronized (in) {
                message = readMessage(in);
            }
            return (T) message;
        }
        // Thrown as a SocketException so the receive loop treats it like a broken connection.
        throw new SocketException("未连接网关");
    }

    protected void startReceive() throws IOException, SmsException {
        new Thread(() -> {
            while (!closed) {
                // The socket is captured before reading; after a failed read, comparing it with
                // this.socket shows whether another thread has already replaced the connection.
                Socket socket = this.socket;
                try {
                    T message = readMessage();
                    if (message != null)
                        Jobs.runWithQueue(() -> {
                            try {
                                process(message);
                            } catch (Throwable ex2) {
                                log(ex2);
                            }
                        });
                } catch (IOException ex) {
                    try {
                        if (socket == this.socket) {
                            synchronized (this) {
                                if (!closed)
                                    wait(300000);
                            }
                            if (socket == this.socket)
                                reset();
                        }
                    } catch (Throwable ex1) {
                        log(ex1);
                    }
                } catch (Throwable ex) {
                    log(ex);
                }
            }
        }).start();
    }

    @Override
    public void process(T m) throws Exception {
        // Replies take the id-matching path; every other message goes to the parent's handling.
        if (m instanceof RespMessage) {
            putRespMessage(m);
        } else
            super.process(m);
    }

    protected void respondMessage(T message, SmsMessageResponser responser) {
        try {
            responser.respond(message);
        } catch (Throwable ex) {
            log(ex);
        }
    }

    protected void processMo(Mo m) throws Exception {
        SmsProcessor processor = smsProcessor;
        if (processor != null)
            processor.process(m, this);
    }

    protected void processMr(Mr m) throws Exception {
        SmsProcessor processor = smsProcessor;
        if (processor != null)
            processor.process(m, this);
    }

    @Override
    public synchronized void close() throws IOException, SmsException {
        // Repeated calls return at once; the finally block marks the client closed, wakes waiters
        // and frees the connection even if the close message fails.
        if (closed)
            return;
        try {
            sendCloseMessage();
        } finally {
            closed = true;
            notifyAll();
            release();
            if (pingTrigger != null)
                pingTrigger.stop();
        }
    }

    protected void startPing() {
        if (ping) {
            // The trigger is created once and reused, and close stops it; each scheduled run pings
            // only while the client is open.
            if (pingTrigger == null)
                pingTrigger = new SimpleTrigger(pingInterval);
            DefaultSchedule.getInstance().getSchedule().addJob(new SingleRunnable(() -> {
                try {
                    if (!closed)
                        ping();
                } catch (Throwable ex) {
                    log(ex);
                }
            }), pingTrigger);
        }
    }

    protected abstract void login() throws IOException, SmsException;

    protected abstract void sendCloseMessage() throws IOException, SmsException;

    @Override
    public abstract void sendSms(Mt sms, SmsSendCallback callback) throws IOException, SmsException;

    @Override
    public void sendSms(String content, String[] phone, SmsSendCallback callback) throws IOException, SmsException {
        this.sendSms(new Mt(content, phone), callback);
    }

    @Override
    public void sendSms(String content, String phone, SmsSendCallback callback) throws IOException, SmsException {
        this.sendSms(new Mt(content, phone), callback);
    }

    @Override
    public void initArgs(Map<String, Object> args) {
        // Only fcTime and fcCount are read, each converted with DataConvert.toInt.
        Object v = args.get("fcTime");
        if (v != null)
            fcTime = DataConvert.toInt(v);
        v = args.get("fcCount");
        if (v != null)
            fcCount = DataConvert.toInt(v);
    }

    /**
     * Collects the parts of a multi-part message under key + "_" + part id; returns null until
     * every part has arrived, then returns the merged text.
     */
    protected String mergeSms(String key, byte[] content) throws IOException, SmsException {
        SmsTempItem item = new SmsTempItem();
        item.read(content);
        String ks = key + "_" + item.getId();
        SmsTemp temp;
        synchronized (smsTemps) {
            temp = smsTemps.get(ks);
            if (temp == null)
                smsTemps.put(ks, temp = new SmsTemp(item));
            else
                temp.addItem(item);
        }
        // Two threads can both see the set as complete; only the one whose remove returns this
        // same object returns the text, so the merged message comes out once.
        if (temp.isComplete()) {
            synchronized (smsTemps) {
                if (smsTemps.remove(ks) != temp)//另一线程已合并
                    return null;
            }
            return temp.toString();
        }
        return null;
    }
}
