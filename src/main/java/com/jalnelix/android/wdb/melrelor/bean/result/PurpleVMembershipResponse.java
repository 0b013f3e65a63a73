/*
 * Holds a membership record: a numeric id and a string user id, a name, a validity flag and a
 * redirect URL.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PurpleVMembershipResponse implements Serializable {
    private long pvId;
    private String pvUserId;

    private String pvName;
    /**
     * fastjson maps the JSON key isValid to the field valid. The same name on the getter and
     * setter below stops fastjson from deriving the key valid from isValid() and setValid, so
     * reads and writes both use isValid.
     */
    @JSONField(name = "isValid")
    private boolean valid;

    private String redirectUrl;

    public long getPvId() {
        return pvId;
    }

    public void setPvId(long pvId) {
        this.pvId = pvId;
    }

    public String getPvUserId() {
        return pvUserId;
    }

    public void setPvUserId(String pvUserId) {
        this.pvUserId = pvUserId;
    }

    public String getPvName() {
        return pvName;
    }

    public void setPvName(String pvName) {
        this.pvName = pvName;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    @JSONField(name = "isValid")
    public boolean isValid() {
        return this.valid;
    }

    @JSONField(name = "isValid")
    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
