package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;

/**
 * Answer of buyerUpdateRecentAddress: whether the recent address was stored.
 */
public class UpdateRecentAddressResp implements Serializable {
    public boolean result;
}
