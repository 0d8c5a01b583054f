/*
 * Sends and receives SMS through a native modem library, using one background thread that
 * alternates between draining a queue of outgoing messages and polling for incoming ones. sendSms
 * queues a message under the client's monitor and notifies the thread, which otherwise waits up to
 * 20 seconds between rounds; the send callback runs as soon as the message is queued, before it is
 * sent. Every native call is made while holding the ModemLibrary.INSTANCE monitor, and the modem
 * is linked and checked again before each send attempt and each receive. Incoming messages are
 * parsed from text files in the directory set by initArgs, and each file is then moved away or
 * deleted. close only sets a flag; the thread closes the modem when it next wakes and exits.
 */
package net.galnenia.sms.modem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.galnenia.commons.log.LightLog;
import net.galnenia.commons.util.DateUtils;
import net.galnenia.commons.util.IOUtils;
import net.galnenia.commons.util.Jobs;
import net.galnenia.commons.util.StringUtils;
import net.galnenia.commons.util.SystemConfig;
import net.galnenia.sms.BaseSmsClient;
import net.galnenia.sms.Mo;
import net.galnenia.sms.Mr;
import net.galnenia.sms.Mt;
import net.galnenia.sms.SmsException;
import net.galnenia.sms.SmsProcessor;
import net.galnenia.sms.SmsSendCallback;

public class ModemClient implements BaseSmsClient {

    /**
     * While null, the worker skips receiving entirely.
     */
    private SmsProcessor smsProcessor;
    private LightLog log;
    /**
     * Directory that receive scans for message files, taken from the "nodeId" argument.
     */
    private File messagePath;
    /**
     * Port passed to LinkModem on every relink.
     */
    private int port;
    /**
     * Written by close and read by the worker, both under this client's monitor.
     */
    private boolean stoped;

    /**
     * ArrayDeque is not thread safe, so every poll and add holds this client's monitor.
     */
    private Queue<Mt> mtQueue = new ArrayDeque<Mt>();

    @Override
    public void init(String server, int port) throws IOException, SmsException {
        this.port = port;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (; ; ) {
                    try {
                        Mt mt;
                        // The poll holds the lock but the send does not, so callers of sendSms are
                        // not blocked during a slow send.
                        for (; ; ) {
                            synchronized (ModemClient.this) {
                                mt = mtQueue.poll();
                            }
                            if (mt == null) {
                                break;
                            } else {
                                // A failure here leaves the drain loop for the catch below, so the
                                // remaining queued messages wait for the next round and no receive
                                // happens this round.
                                sendSms0(mt);
                            }
                        }
                        if (smsProcessor != null) {
                            List<Mo> moList = receive();
                            if (moList != null) {
                                for (Mo mo : moList) {
                                    smsProcessor.process(mo, ModemClient.this);
                                }
                            }
                        }
                    } catch (Throwable ex) {
                        if (log != null) {
                            log.error(ex);
                        }
                    }
                    // Checking the flag under the same monitor that close and sendSms use means a
                    // notify from sendSms ends the 20000 ms (20 s) wait early; an interrupt just
                    // starts the next round.
                    synchronized (ModemClient.this) {
                        if (!stoped) {
                            try {
                                ModemClient.this.wait(20000);
                            } catch (InterruptedException ex) {
                            }
                        } else {
                            closeModem();
                            return;
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * Any result other than 1 counts as failure; the caller already holds or takes the INSTANCE
     * monitor, so no other native call can come between linking and the check.
     */
    private void init() throws SmsException {
        int result;
        synchronized (ModemLibrary.INSTANCE) {
            result = ModemLibrary.INSTANCE.LinkModem(port);
            if (result != 1) {
                throw new SmsException("链接短信猫错误,端口:" + port);
            }
            result = ModemLibrary.INSTANCE.CheckModem();
            if (result != 1) {
                throw new SmsException("短信猫状态错误");
            }
        }
    }

    @Override
    public void init(String server) throws IOException, SmsException {
        // Uses port 3 when none is given.
        init(server, 3);
    }

    @Override
    public void login(String userName, String password) throws IOException, SmsException {

    }

    @Override
    public void initArgs(Map<String, Object> args) {
        messagePath = new File(StringUtils.toString(args.get("nodeId")));
    }

    @Override
    public void setSpNumber(String spNumber) {

    }

    @Override
    public void setLog(LightLog log) {
        this.log = log;
    }

    @Override
    public synchronized void sendSms(final Mt sms, final SmsSendCallback callback) throws IOException, SmsException {
        mtQueue.add(sms);
        notify();
        if (callback != null) {
            Jobs.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.call(sms.getSerial());
                    } catch (Throwable ex) {
                        if (log != null) {
                            log.error(ex);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void sendSms(String content, String[] phone, SmsSendCallback callback) throws IOException, SmsException {
        sendSms(new Mt(content, phone), callback);
    }

    @Override
    public void sendSms(String content, String phone, SmsSendCallback callback) throws IOException, SmsException {
        sendSms(new Mt(content, phone), callback);
    }

    /**
     * On failure an error Mr is reported for every target phone of the message, including phones
     * already sent before the failing one, and the exception is then rethrown to the worker.
     */
    private void sendSms0(Mt sms) throws IOException, SmsException {
        try {
            sendSms0(sms.getContent(), sms.getTargetPhone());
        } catch (SmsException ex) {
            for (String phone : sms.getTargetPhone()) {
                Mr mr = new Mr();
                mr.setError(ex.getMessage());
                mr.setTargetPhone(phone);
                mr.setMessageId(sms.getSerial());
                mr.setTime(new Date());
                try {
                    smsProcessor.process(mr, this);
                } catch (Throwable ex1) {
                    log.error(ex1);
                }
            }
            throw ex;
        }
    }

    /**
     * Phones are sent in order, and the first failure stops the rest.
     */
    private void sendSms0(String content, String[] phone) throws IOException, SmsException {
        for (String s : phone) {
            sendSms0(content, s);
        }
    }

    /**
     * Content longer than 65 characters is rejected before any attempt (66 characters throws).
     * Otherwise up to 10 attempts are made, each relinking the modem; a failed attempt pauses 5 s,
     * so a message that never succeeds takes at least about 50 s.
     */
    private void sendSms0(String content, String phone) throws IOException, SmsException {
        if (content.length() > 65) {
            throw new SmsException("短信内容过长,phone:" + phone + ",content:" + content);
        }
        int result = 0;
        for (int i = 0; i < 10; i++) {
            // Measured per attempt, so the success log shows only the last attempt's time.
            long time = System.currentTimeMillis();
            synchronized (ModemLibrary.INSTANCE) {
                try {
                    init();
                    result = ModemLibrary.INSTANCE.SendSMS(ModemLibrary.INSTANCE.GetService(), phone, content);
                } catch (Throwable ex) {
                    log.error(ex);
                }
            }
            if (result != 1) {
                log.info("发送短信错误,phone:" + phone + ",content:" + content);
                synchronized (ModemLibrary.INSTANCE) {
                    try {
                        // wait releases the INSTANCE monitor during the pause, so the library
                        // stays usable by others.
                        ModemLibrary.INSTANCE.wait(5000);
                    } catch (InterruptedException ex) {
                    }
                }
            } else {
                log.info("发送短信成功，phone:" + phone + ",content:" + content + ",使用时间:" + (System.currentTimeMillis() - time) + "毫秒");
                break;
            }
        }
        if (result != 1) {
            throw new SmsException("发送短信错误,phone:" + phone + ",content:" + content);
        }
    }

    /**
     * Returns null, not an empty list, when no message lines are found; the worker checks for
     * null.
     */
    private synchronized List<Mo> receive() throws IOException, SmsException {
        int result;
        synchronized (ModemLibrary.INSTANCE) {
            init();
            result = ModemLibrary.INSTANCE.NewMessageToWhere(1);
        }
        if (result != 1) {
            throw new SmsException("接收短信错误");
        }
        List<Mo> moList = null;
        File[] files = messagePath.listFiles();
        if (files != null) {
            for (File file : files) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String l;
                    while ((l = reader.readLine()) != null) {
                        // Only lines starting "Tel=" are parsed. Fields are split on ';' and read
                        // as phone after a 4-character prefix, time after 5 characters and content
                        // after 4 characters.
                        if (l.startsWith("Tel=")) {
                            String[] ss = l.split(";");
                            String phone = ss[0].substring(4);
                            String time = ss[1].substring(5);
                            String content = ss[2].substring(4);
                            Mo mo = new Mo();
                            mo.setTime(DateUtils.toDate(time));
                            mo.setSrcPhone(phone);
                            mo.setContent(content);
                            mo.setSerial("null");
                            if (moList == null) {
                                moList = new ArrayList<Mo>();
                            }
                            moList.add(mo);
                            log.info("receive message");
                            log.info("phone:" + phone);
                            log.info("time:" + time);
                            log.info("content:" + content);
                        }
                    }
                } finally {
                    IOUtils.close(in);
                }
                // move the processed message file out of the message directory
                File temp = IOUtils.createTempFile(SystemConfig.getInstance().getRealPath("sms"), "txt");
                // createTempFile makes the file, so it is deleted first to free the name for
                // renameTo.
                if (!temp.delete() || !file.renameTo(temp)) {
                    try {// renameTo cannot move across file systems
                        Files.move(file.toPath(), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    } catch (IOException ex) {// its messages have been read: never read them again
                        log.error(ex);
                        file.delete();
                    }
                }
            }
        }
        return moList;
    }

    private void closeModem() {
        synchronized (ModemLibrary.INSTANCE) {
            ModemLibrary.INSTANCE.CloseModem();
        }
    }

    @Override
    public void ping() throws IOException, SmsException {

    }

    @Override
    public void setSmsProcessor(SmsProcessor smsProcessor) {
        this.smsProcessor = smsProcessor;
    }

    @Override
    public synchronized void close() throws IOException, SmsException {
        // No notify is sent, so the worker notices the flag only after its current wait ends, up
        // to 20 s later.
        stoped = true;
    }
}
