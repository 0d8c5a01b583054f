/*
 * Holds the account string passed as the yhxx business-info argument of sendSMS.
 */
package net.galnenia.sms.hbwebservice;

/**
 * 业务信息
 */
public class BUI {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
