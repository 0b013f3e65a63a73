package com.jalnelix.android.wdb.buyertip.bean.request;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * Follow or unfollow one user.
 */
public class BuyerTipsFollowRequest implements Serializable {
    public String userId;
}
