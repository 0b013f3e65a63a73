package com.jalnelix.android.wdb.shop.model;

import java.io.Serializable;
import java.util.List;

/** Result of no longer following a user (shop owner). */
public class CancelFollowUserResponse implements Serializable {
    public boolean success;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
