package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/**
 * result tells whether the follow call succeeded.
 */
public class BuyerTipsFollowResponse implements Serializable {
    public boolean result;
}
