package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;

/**
 * Answer of live.liveInfoForItem: the live that shows the item.
 */
public class LivingInfoResp implements Serializable {
    public long liveId;
    public String liveTitle;
    public String liveUrl;
}
