/*
 * Holds the reply of queryReturnReceiptAggre: a result code string and the receipts found for the
 * given operation id.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 回执查询结果
 */
public class SMSResultAggre {
    private String resultCode;
    private SMSReceipt[] smsReceipts;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public SMSReceipt[] getSmsReceipts() {
        return smsReceipts;
    }

    public void setSmsReceipts(SMSReceipt[] smsReceipts) {
        this.smsReceipts = smsReceipts;
    }
}
