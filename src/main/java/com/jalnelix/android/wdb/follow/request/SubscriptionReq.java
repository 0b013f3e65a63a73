package com.jalnelix.android.wdb.follow.request;

import java.io.Serializable;

/**
 * Subscribes the user to a live forecast by the live id.
 */
public class SubscriptionReq implements Serializable {
    public Long id;
}
