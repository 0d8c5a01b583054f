/*
 * Delivery outcome of a pulled send status; receiveMr attaches an error only for FAIL.
 */
package net.galnenia.sms.tencent;

public enum ReportStatus {
    /**
     * 发送成功
     */
    SUCCESS,
    /**
     * 发送失败
     */
    FAIL
}
