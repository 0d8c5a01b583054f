/*
 * Holds the reply of queryReturnReceipt: result code, description and the receipts for one
 * session, which the stub decodes as an ArrayOfSMSReceipt array.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 一次发送的回执查询结果
 */
public class SMSReturnResult {
    private String resultCode;
    private String desc;
    private SMSReceipt[] smsReceipts;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public SMSReceipt[] getSmsReceipts() {
        return smsReceipts;
    }

    public void setSmsReceipts(SMSReceipt[] smsReceipts) {
        this.smsReceipts = smsReceipts;
    }
}
