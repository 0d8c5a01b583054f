/*
 * Error and remark pair with getters only; nothing in the class ever assigns either field.
 */
package net.galnenia.sms.feibi.dto;

/**
 * 查询错误
 */
public class StatusErrorDTO {
    private String error;
    private String remark;

    public String getError() {
        return error;
    }

    public String getRemark() {
        return remark;
    }
}
