package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Switch the privacy of one buyer tip.
 */
public class BuyerTipsPrivacyRequest implements Serializable {
    public long id;
}
