package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** Result of subscribing to a shop's sale start. */
public class OnSaleSubscribeResponse implements Serializable {
    public boolean success;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
