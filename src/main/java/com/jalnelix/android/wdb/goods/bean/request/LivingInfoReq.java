package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of live.liveInfoForItem: the item.
 */
public class LivingInfoReq implements Serializable {
    public String itemId;
}
