/*
 * Base for SMS clients that polls for incoming Mr and Mo messages on a schedule, hands each one to
 * the configured processor, and reports send results to callers asynchronously. startReceive
 * registers a repeating job whose trigger is later stopped by close. Subclasses supply receiveMr,
 * receiveMo and the actual Mt send, and both text-and-phone sendSms overloads funnel into
 * sendSms(Mt, callback). The processor and log fields are shared by the polling job and the
 * callback helpers; if the processor is null when a pass runs, the resulting exception ends that
 * run and is only logged.
 */
package net.galnenia.sms;

import java.io.IOException;
import java.util.List;

import net.galnenia.commons.log.LightLog;
import net.galnenia.commons.pool.job.SimpleTrigger;
import net.galnenia.commons.pool.job.SingleRunnable;
import net.galnenia.commons.util.CollectionUtils;
import net.galnenia.commons.util.Jobs;
import net.galnenia.commons.util.imp.DefaultSchedule;

public abstract class AbstractSmsClient2 implements BaseSmsClient {
    protected SmsProcessor processor;
    protected LightLog log;
    protected SimpleTrigger receiveTrigger;
    /**
     * Period handed to SimpleTrigger, read only when startReceive creates the trigger, so changing
     * it after the first start does not affect a running poll.
     */
    protected int receiveInterval = 20000;

    protected void startReceive() {
        if (receiveTrigger == null) {
            receiveTrigger = new SimpleTrigger(receiveInterval);
        }
        DefaultSchedule.getInstance().getSchedule().addJob(new SingleRunnable(() -> {
            try {
                // Drains both sources in one run: a pass that got any Mr or Mo loops at once for
                // more, and the job returns only when a pass yields nothing, leaving the next poll
                // to the trigger.
                for (; ; ) {
                    List<Mr> mrs = receiveMr();
                    if (mrs != null) {
                        for (Mr mr : mrs) {
                            processor.process(mr, this);
                        }
                    }
                    List<Mo> mos = receiveMo();
                    if (mos != null) {
                        for (Mo mo : mos) {
                            processor.process(mo, this);
                        }
                    }
                    if (!CollectionUtils.isEmpty(mrs) || !CollectionUtils.isEmpty(mos)) {
                        continue;
                    }
                    break;
                }
            } catch (Throwable ex) {
                if (log != null)
                    log.error(ex);
            }
        }), receiveTrigger);
    }

    @Override
    public void sendSms(String content, String[] phone, SmsSendCallback callback) throws IOException, SmsException {
        this.sendSms(new Mt(content, phone), callback);
    }

    @Override
    public void sendSms(String content, String phone, SmsSendCallback callback) throws IOException, SmsException {
        this.sendSms(new Mt(content, phone), callback);
    }

    @Override
    public void ping() throws IOException, SmsException {

    }

    public void setSmsProcessor(SmsProcessor smsProcessor) {
        this.processor = smsProcessor;
    }

    @Override
    public void close() throws IOException, SmsException {
        // Does nothing if startReceive never ran, because the trigger is created there.
        if (receiveTrigger != null)
            receiveTrigger.stop();
    }

    @Override
    public void setLog(LightLog log) {
        this.log = log;
    }

    public abstract List<Mr> receiveMr() throws Exception;

    public abstract List<Mo> receiveMo() throws Exception;

    /**
     * Runs callback.call away from the caller's thread through Jobs.run; a null callback does
     * nothing, and exceptions thrown by the callback are logged instead of propagated.
     */
    protected void callback(String id, SmsSendCallback callback) {
        if (callback != null)
            Jobs.run(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.call(id);
                    } catch (Throwable ex) {
                        if (log != null)
                            log.error(ex);
                    }
                }
            });
    }

    /**
     * Logs the failure even when there is no callback, then hands it on asynchronously, wrapping
     * other causes so that callback.error always receives an SmsException.
     */
    protected void callback(Throwable ex, SmsSendCallback callback) {
        if (log != null)
            log.error(ex);
        if (callback != null)
            Jobs.run(() -> {
                try {
                    callback.error(ex instanceof SmsException ? ((SmsException) ex) : new SmsException(ex));
                } catch (Throwable ex1) {
                    if (log != null)
                        log.error(ex1);
                }
            });
    }
}
