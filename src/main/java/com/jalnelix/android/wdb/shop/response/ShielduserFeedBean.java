package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** Result of un-shielding a user's feed. */
public class ShielduserFeedBean implements Serializable {
    public boolean success;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
