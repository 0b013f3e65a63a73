package com.jalnelix.android.wdb.search.model.request;

import java.io.Serializable;

/**
 * Report of an ad action (such as ADD_CART) on a promoted good: the ad key and what was acted on.
 */
public class AddCartAdParam implements Serializable {
    public String biz;
    public String shopId;
    public String adsk;
    public String targetType;
    public String targetId;
    public String action;
}
