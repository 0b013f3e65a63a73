package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** Result of a call that only says whether it worked. */
public class BoolSuccessResult implements Serializable {
    public boolean success;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
