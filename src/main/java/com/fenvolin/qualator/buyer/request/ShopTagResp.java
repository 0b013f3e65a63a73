package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.feed.HomeTagItemBean;

import java.io.Serializable;
import java.util.List;

/**
 * The tags of a collected shop, the names of the user's collection groups, and the tracking
 * value (spoor) of the answer.
 */
public class ShopTagResp implements Serializable {
    public List<ShopTag> shopTagList;
    public List<String> collectNameList;
    public String spoor;

    public List<ShopTag> getShopTagList() {
        return shopTagList;
    }

    public void setShopTagList(List<ShopTag> shopTagList) {
        this.shopTagList = shopTagList;
    }

    public List<String> getCollectNameList() {
        return collectNameList;
    }

    public void setCollectNameList(List<String> collectNameList) {
        this.collectNameList = collectNameList;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }

    public static class ShopTag implements Serializable {
        public HomeTagItemBean shopTag;

        public HomeTagItemBean getShopTag() {
            return shopTag;
        }

        public void setShopTag(HomeTagItemBean shopTag) {
            this.shopTag = shopTag;
        }
    }
}
