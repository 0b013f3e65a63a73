package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of live.subscription: the live to subscribe to.
 */
public class SubscriptionReq implements Serializable {
    public Long id;
}
