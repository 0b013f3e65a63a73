package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * The lives of a shop: living tells whether one is on (1, 2 or 3 show the floating entry), liveList
 * the lives, the first of which the entry opens or lets the user subscribe to.
 */
public class FluoroscopyShopLivesResp implements Serializable {
    public int living;
    public List<LiveItem> liveList;

    public static class LiveItem implements Serializable {
        public long id;
        public String liveUrl;
        public long startTime;
        /**
         * 1 when the user has subscribed to this live, 0 when not.
         */
        public int subscribed;
    }
}
