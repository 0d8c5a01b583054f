/*
 * Holds one number's submit result with an int status; having only getters, its fields can be
 * filled only reflectively.
 */
package net.galnenia.sms.yyx;

/**
 * 一个号码的提交结果, status 0成功
 */
public class SubmitResult {
    private String phone;
    private String msgid;
    private int status;
    private String desc;

    public String getPhone() {
        return phone;
    }

    public String getMsgid() {
        return msgid;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }
}
