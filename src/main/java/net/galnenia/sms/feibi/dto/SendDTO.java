/*
 * Holds a send reply: return status, message, remaining points, task id and success count. Each is
 * kept as a string even where the value is numeric, so callers must parse them.
 */
package net.galnenia.sms.feibi.dto;

/**
 * 发送结果
 */
public class SendDTO {
    private String returnstatus;
    private String message;
    private String remainpoint;
    private String taskID;
    private String successCounts;

    public String getReturnstatus() {
        return returnstatus;
    }

    public String getMessage() {
        return message;
    }

    public String getRemainpoint() {
        return remainpoint;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getSuccessCounts() {
        return successCounts;
    }
}
