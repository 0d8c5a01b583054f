/*
 * Holds one message sent from a phone with its extno and time; having only getters, it is filled
 * reflectively.
 */
package net.galnenia.sms.yyx;

import java.util.Date;

/**
 * 上行短信
 */
public class Upmsg {
    private String phone;
    private String content;
    private String extno;
    private Date motime;

    public String getPhone() {
        return phone;
    }

    public String getContent() {
        return content;
    }

    public String getExtno() {
        return extno;
    }

    public Date getMotime() {
        return motime;
    }
}
