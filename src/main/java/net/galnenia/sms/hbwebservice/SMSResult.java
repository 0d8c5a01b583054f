/*
 * Holds the reply of checkReceivedSMS: a result code string and an array of SMSMessage items.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 上行短信查询结果
 */
public class SMSResult {
    private String resultCode;
    private SMSMessage[] smsMessages;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public SMSMessage[] getSmsMessages() {
        return smsMessages;
    }

    public void setSmsMessages(SMSMessage[] smsMessages) {
        this.smsMessages = smsMessages;
    }
}
