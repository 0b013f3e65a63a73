package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of live.fluoroscopyShopLives: the live state of the shop (1 to 3 show a live or forecast) and its lives.
 */
public class FluoroscopyShopLivesResp implements Serializable {
    public int living;
    public List<LiveItem> liveList;

    public static class LiveItem implements Serializable {
        public long id;
        public String liveTitle;
        public String liveUrl;
        public long startTime;
        /** 1 subscribed, 0 not. */
        public int subscribed;
    }
}
