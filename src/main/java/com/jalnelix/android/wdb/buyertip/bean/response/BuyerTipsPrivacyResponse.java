package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/**
 * result tells whether the privacy switch succeeded.
 */
public class BuyerTipsPrivacyResponse implements Serializable {
    public boolean result;
}
