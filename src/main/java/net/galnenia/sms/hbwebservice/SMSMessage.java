/*
 * Mutable holder for one received message's sender, receiver, content and receive time, each with
 * a plain getter and setter and no checks.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 上行短信
 */
public class SMSMessage {
    private String sender;
    private String receiver;
    private String content;
    /**
     * A string exactly as the caller set it; nothing here parses or checks its format.
     */
    private String receiveTime;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }
}
