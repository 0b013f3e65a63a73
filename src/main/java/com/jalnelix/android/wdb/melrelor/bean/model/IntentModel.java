/*
 * Bundles three id strings, a source string, an adsk string and two flags into one Serializable
 * object that can be passed as a single value. The five-argument constructor fills every field
 * except isShareReported, which starts false and changes only through its setter.
 */
package com.jalnelix.android.wdb.melrelor.bean.model;

import java.io.Serializable;

public class IntentModel implements Serializable {
    private String wdId;
    private String source;
    private String duid;
    private boolean isReport;
    private String adsk;

    /**
     * Separate from isReport: setting either flag never touches the other, so each must be set on
     * its own.
     */
    private boolean isShareReported = false;

    public IntentModel() {
    }

    public IntentModel(String wdId, String source, String duid, boolean isReport, String adsk) {
        this.wdId = wdId;
        this.source = source;
        this.duid = duid;
        this.isReport = isReport;
        this.adsk = adsk;
    }

    public String getWdId() {
        return wdId;
    }

    public boolean isShareReported() {
        return isShareReported;
    }

    public void setShareReported(boolean shareReported) {
        isShareReported = shareReported;
    }

    public void setWdId(String wdId) {
        this.wdId = wdId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDuid() {
        return duid;
    }

    public void setDuid(String duid) {
        this.duid = duid;
    }

    public boolean isReport() {
        return isReport;
    }

    public void setReport(boolean report) {
        isReport = report;
    }

    public String getAdsk() {
        return adsk;
    }

    public void setAdsk(String adsk) {
        this.adsk = adsk;
    }
}
