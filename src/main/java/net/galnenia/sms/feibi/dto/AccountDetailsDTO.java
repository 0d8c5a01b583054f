/*
 * Holds a remote account-balance reply as string fields: return status, message, pay info,
 * remaining amount and send total. The class has no setters or constructor arguments, so it only
 * exposes values.
 */
package net.galnenia.sms.feibi.dto;

/**
 * 账户余量
 */
public class AccountDetailsDTO {
    private String returnstatus;
    private String message;
    private String payinfo;
    private String overage;
    private String sendTotal;

    public String getReturnstatus() {
        return returnstatus;
    }

    public String getMessage() {
        return message;
    }

    public String getPayinfo() {
        return payinfo;
    }

    public String getOverage() {
        return overage;
    }

    public String getSendTotal() {
        return sendTotal;
    }
}
