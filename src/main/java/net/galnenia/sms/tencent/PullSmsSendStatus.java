/*
 * Carries the delivery state reported for one number; it has only getters, so its private fields
 * are filled reflectively, and the TencentPlatform here answers under the same names in
 * PascalCase.
 */
package net.galnenia.sms.tencent;

import java.util.Date;

/**
 * 一个号码的下发状态
 */
public class PullSmsSendStatus {
    private Date userReceiveTime;
    private String phoneNumber;
    private String serialNo;
    private ReportStatus reportStatus;
    private String description;

    public Date getUserReceiveTime() {
        return userReceiveTime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public ReportStatus getReportStatus() {
        return reportStatus;
    }

    public String getDescription() {
        return description;
    }
}
