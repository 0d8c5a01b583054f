/*
 * Holds a password-change reply made of a return status string and a message, both read-only.
 */
package net.galnenia.sms.feibi.dto;

/**
 * 修改密码结果
 */
public class ChangePasswordDTO {
    private String returnstatus;
    private String message;

    public String getReturnstatus() {
        return returnstatus;
    }

    public String getMessage() {
        return message;
    }
}
