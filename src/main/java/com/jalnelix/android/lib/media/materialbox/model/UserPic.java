/*
 * A serializable pair of boolean flags, applyUserPic and needBlur, reachable both as public fields
 * and through getters and setters. Both flags default to false when not set.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

public class UserPic implements Serializable {
    private static final long serialVersionUID = -6456906394119716628L;

    public boolean applyUserPic;
    public boolean needBlur;

    public boolean isApplyUserPic() {
        return applyUserPic;
    }

    public void setApplyUserPic(boolean applyUserPic) {
        this.applyUserPic = applyUserPic;
    }

    public boolean isNeedBlur() {
        return needBlur;
    }

    public void setNeedBlur(boolean needBlur) {
        this.needBlur = needBlur;
    }
}
