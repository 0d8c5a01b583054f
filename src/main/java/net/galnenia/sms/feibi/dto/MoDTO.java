/*
 * Carries one upstream-message response: a list of MoInfoDTO entries together with a
 * StatusErrorDTO error status, each held and exposed through plain getters and setters.
 */
package net.galnenia.sms.feibi.dto;

import java.util.List;

public class MoDTO {
    private List<MoInfoDTO> callboxs;
    private StatusErrorDTO errorstatus;

    public List<MoInfoDTO> getCallboxs() {
        return callboxs;
    }

    public void setCallboxs(List<MoInfoDTO> callboxs) {
        this.callboxs = callboxs;
    }

    public StatusErrorDTO getErrorstatus() {
        return errorstatus;
    }

    public void setErrorstatus(StatusErrorDTO errorstatus) {
        this.errorstatus = errorstatus;
    }
}
