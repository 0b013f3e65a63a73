/*
 * Holds one group of collected shops: its shops, group display fields, creator, counters and
 * flags. fastjson maps the JSON keys favoriteGroupNum and hasFavorite onto followNumber and
 * isFollow. isHideGroup reads a hide value given either as an int or as a string like the hide
 * field.
 */
package com.fenvolin.qualator.buyer.model.shop;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 微点收藏店铺
 */
public class WeishopCollectShopBean {
    public List<WeiSyveVanItemBean> shops;
    public String flShopGroupBackgroud;

    public boolean lastPage;
    public String hide;
    public String groupRemark;
    /**
     * creator starts as an empty Creator, so it is non-null until something sets it to null.
     */
    public Creator creator = new Creator();

    @JSONField(name = "favoriteGroupNum")
    public long followNumber;
    public String shareUrl;
    public long browseNumber;
    public long shareNumber;
    public long favourNumber;
    public String groupName;
    //微点管家“删除/取消删除” 接口返回的状态
    public boolean delete;
    //微店是否关注
    @JSONField(name = "hasFavorite")
    public boolean isFollow;
    //微店收藏页  商品感谢
    public boolean hasThanks;

    /**
     * Only 1 means hidden here, unlike the string form, where a missing value also hides the
     * group.
     */
    public static boolean isHideGroup(int hide) {
        return hide == 1;
    }

    /**
     * Null or empty text counts as hidden, as does "1"; any other string, "0" included, is shown.
     */
    public static boolean isHideGroup(String hide) {
        if (TextUtils.isEmpty(hide)) {
            return true;
        } else {
            return "1".equals(hide);
        }
    }

    @Override
    public String toString() {
        return "WeishopCollectShopBean{" +
                "creator=" + creator +
                ", shops=" + shops +
                ", flShopGroupBackgroud='" + flShopGroupBackgroud + '\'' +
                ", groupRemark='" + groupRemark + '\'' +
                ", hide='" + hide + '\'' +
                '}';
    }

    public static final class Creator implements Serializable {
        /**
         * userHeadUrl and userNickName default to empty strings, while userId starts null.
         */
        public String userHeadUrl = "";
        public String userId;
        public String userNickName = "";

        @Override
        public String toString() {
            return "Creator{" +
                    "userHeadUrl='" + userHeadUrl + '\'' +
                    ", userId='" + userId + '\'' +
                    ", userNickName='" + userNickName + '\'' +
                    '}';
        }
    }
}
