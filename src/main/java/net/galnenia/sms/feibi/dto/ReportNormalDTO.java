/*
 * Holds one delivery report. Status is a string where, per the class note, 10 means success and 20
 * failure. It also carries task id, receive time, error code and extension number, all read-only.
 */
package net.galnenia.sms.feibi.dto;

import java.util.Date;

/**
 * 一条状态报告, status 10成功 20失败
 */
public class ReportNormalDTO {
    private String mobile;
    private String taskid;
    private String status;
    private Date receivetime;
    private String errorcode;
    private String extno;

    public String getMobile() {
        return mobile;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getStatus() {
        return status;
    }

    public Date getReceivetime() {
        return receivetime;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public String getExtno() {
        return extno;
    }
}
