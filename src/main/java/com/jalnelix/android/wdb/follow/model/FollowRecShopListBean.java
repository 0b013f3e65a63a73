package com.jalnelix.android.wdb.follow.model;

import java.util.List;

/**
 * The recommended shops card (type 1013) of the new list.
 */
public class FollowRecShopListBean extends BaseFeedBean {
    public List<FollowNewListRecShopBean> shops;
}
