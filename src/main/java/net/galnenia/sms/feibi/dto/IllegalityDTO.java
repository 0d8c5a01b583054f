/*
 * Holds the message text returned by a forbidden-keyword check.
 */
package net.galnenia.sms.feibi.dto;

/**
 * 非法关键词检查结果
 */
public class IllegalityDTO {
    private String message;

    public String getMessage() {
        return message;
    }
}
