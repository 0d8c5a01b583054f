/*
 * Carries one reply from a phone; with no setters or constructor, its private fields can only be
 * filled reflectively, as a JSON mapper does.
 */
package net.galnenia.sms.tencent;

import java.util.Date;

/**
 * 一条回复短信
 */
public class PullSmsReplyStatus {
    private String extendCode;
    private String phoneNumber;
    private String replyContent;
    private Date replyTime;

    public String getExtendCode() {
        return extendCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public Date getReplyTime() {
        return replyTime;
    }
}
