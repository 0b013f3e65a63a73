/*
 * Carries a live room's status, a share app id and a value point, all as serializable strings.
 * Unlike LiveInfoBean, liveNewStatus here is a String, so a code such as 100 arrives as text and
 * must be parsed before any numeric comparison.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

public class LiveStatusBean implements Serializable {

    private String liveNewStatus;

    private String shareProgramAppId;

    private String valuePoint;

    public String getLiveNewStatus() {
        return liveNewStatus;
    }

    public void setLiveNewStatus(String liveNewStatus) {
        this.liveNewStatus = liveNewStatus;
    }

    public String getShareProgramAppId() {
        return shareProgramAppId;
    }

    public void setShareProgramAppId(String shareProgramAppId) {
        this.shareProgramAppId = shareProgramAppId;
    }

    public String getValuePoint() {
        return valuePoint;
    }

    public void setValuePoint(String valuePoint) {
        this.valuePoint = valuePoint;
    }
}
