/*
 * Holds one incoming message from a remote reply: sender mobile, task id, text and receive time,
 * all read-only.
 */
package net.galnenia.sms.feibi.dto;

import java.util.Date;

/**
 * 一条上行短信
 */
public class MoInfoDTO {
    private String mobile;
    private String taskid;
    private String content;
    private Date receivetime;

    public String getMobile() {
        return mobile;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getContent() {
        return content;
    }

    public Date getReceivetime() {
        return receivetime;
    }
}
