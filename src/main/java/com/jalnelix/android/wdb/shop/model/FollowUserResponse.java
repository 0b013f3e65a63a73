package com.jalnelix.android.wdb.shop.model;

import java.io.Serializable;
import java.util.List;

/** Result of following a user (shop owner); may ask to point the buyer at the follow tab. */
public class FollowUserResponse implements Serializable {
    public boolean success;
    public boolean showFollowTabPopup;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean getShowFollowTabPopup() {
        return showFollowTabPopup;
    }

    public void setShowFollowTabPopup(boolean showFollowTabPopup) {
        this.showFollowTabPopup = showFollowTabPopup;
    }

}
