/*
 * Carries one status-report response: a list of ReportNormalDTO entries together with a
 * StatusErrorDTO error status, each exposed through plain getters and setters.
 */
package net.galnenia.sms.feibi.dto;

import java.util.List;

public class ReportDTO {
    private List<ReportNormalDTO> statusboxs;
    private StatusErrorDTO errorstatus;

    public List<ReportNormalDTO> getStatusboxs() {
        return statusboxs;
    }

    public void setStatusboxs(List<ReportNormalDTO> statusboxs) {
        this.statusboxs = statusboxs;
    }

    public StatusErrorDTO getErrorstatus() {
        return errorstatus;
    }

    public void setErrorstatus(StatusErrorDTO errorstatus) {
        this.errorstatus = errorstatus;
    }
}
