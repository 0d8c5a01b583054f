/*
 * Describes one outgoing message for sendSMS: receiver numbers, content, sender and a needFeedback
 * flag held as a string. The stub registers it as a bean, so each field is serialized through its
 * getter and setter pair.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 发送的短信
 */
public class SMSPayload {
    private String[] receivers;
    private String content;
    private String sender;
    private String needFeedback;

    public String[] getReceivers() {
        return receivers;
    }

    public void setReceivers(String[] receivers) {
        this.receivers = receivers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getNeedFeedback() {
        return needFeedback;
    }

    public void setNeedFeedback(String needFeedback) {
        this.needFeedback = needFeedback;
    }
}
