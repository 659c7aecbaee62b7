/*
 * Mutable filter holder read by AttFileQueryServiceImpl.queryAttFiles, where each non-null field
 * adds one condition.
 */
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

/**
 * 考勤档案查询参数；为 null 的条件不参与过滤
 */
public class AttFileQueryParam {

    /**
     * Matched with "in" against usablestatus.
     */
    private Set<String> usableStatus;
    /**
     * Compared with "=" to iscurrentversion.
     */
    private Boolean beCurrent;
    /**
     * Only Boolean.TRUE adds the org permission filter.
     */
    private Boolean authCheck;
    /**
     * Matched with "in" against attstatus.
     */
    private Set<String> attStatus;
    /**
     * Compared with "=" to boid.
     */
    private Long boId;

    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Set<String> getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(Set<String> attStatus) {
        this.attStatus = attStatus;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }
}
