package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/**
 * result tells whether the praise call succeeded.
 */
public class BuyerTipsPraiseResponse implements Serializable {
    public boolean result;
}
