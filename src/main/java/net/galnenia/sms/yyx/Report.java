/*
 * Holds one delivery report for a number; it has only getters, so its private fields can be filled
 * only reflectively.
 */
package net.galnenia.sms.yyx;

import java.util.Date;

/**
 * 状态报告, status DELIVRD为成功
 */
public class Report {
    private String msgid;
    private String phone;
    private String status;
    private Date recvtime;

    public String getMsgid() {
        return msgid;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public Date getRecvtime() {
        return recvtime;
    }
}
