package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Follow or unfollow one user.
 */
public class BuyerTipsFollowRequest implements Serializable {
    public String userId;
}
