/*
 * Feed card of recommended shop groups. Each BaseSyveVanBean carries a group id, name, shop count,
 * reason, shops, background and author. getCollectCardType always returns 102 to set this card
 * apart from the other collect card types.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;
import com.jalnelix.android.wdb.my.thor.model.collect.SyveVanCard;

import java.util.List;

public class CollectShopsBean implements SyveVanCard {
    public static class BaseSyveVanBean {
        public long groupId;
        public String  groupName;
        public int shopNum;
        public String recommendReason;
        public List<WeiShopDetailInfoBean> baseShops;
        public String collectBgImgUrl;
        public VapFeedShopInfoBean authorInfo;
    }
    public String spoor;
    public List<BaseSyveVanBean> groups;
    /** The group the recommendations were asked for. */
    public String classifyId;

    @Override
    public int getCollectCardType() {
        return 102;
    }
}
