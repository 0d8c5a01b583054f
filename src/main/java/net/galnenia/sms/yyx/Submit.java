/*
 * Collects the number, text and extno of one outgoing message through setters only; nothing here
 * reads them back except by reflection.
 */
package net.galnenia.sms.yyx;

/**
 * 一条提交的短信
 */
public class Submit {
    private String phone;
    private String content;
    private String extno;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtno(String extno) {
        this.extno = extno;
    }
}
