package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** The promotion text shown after following a shop. */
public class CollectPromotionBean implements Serializable {
    public String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
