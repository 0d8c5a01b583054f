/*
 * Holds the reply to sendSMS: a result code, where "0" means success per the class note, a
 * description, and the session id. queryReturnReceipt takes that session id to look up receipts.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 发送结果, resultCode 0为成功
 */
public class CTCapResult {
    private String resultCode;
    private String desc;
    private String sessionId;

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

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
