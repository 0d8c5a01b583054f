/*
 * Holds one receipt as strings: session id, receiver, receive time and state. Arrays of it come
 * back in SMSResultAggre and SMSReturnResult, and the stub maps those arrays under the type name
 * ArrayOfSMSReceipt.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 回执
 */
public class SMSReceipt {
    private String sessionId;
    private String receiver;
    private String receiveTime;
    private String smsState;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getSmsState() {
        return smsState;
    }

    public void setSmsState(String smsState) {
        this.smsState = smsState;
    }
}
