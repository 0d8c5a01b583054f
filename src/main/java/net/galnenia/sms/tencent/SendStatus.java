/*
 * Carries one number's send result; having no setters, it is filled reflectively from the
 * platform's answer.
 */
package net.galnenia.sms.tencent;

/**
 * 一个号码的发送结果, 平台以PascalCase的属性名应答
 */
public class SendStatus {
    private String serialNo;
    private String phoneNumber;
    private String code;

    public String getSerialNo() {
        return serialNo;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCode() {
        return code;
    }
}
