/*
 * A shop group's detail as parsed from JSON: creator, name, remark, shops, counters, share link
 * and flags. Two fields take other JSON key names through JSONField. The static isHideGroup
 * overloads read the hide flag in either its int form or its string form.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.qualator.framework.annotation.Export;

import java.io.Serializable;
import java.util.List;

public class WeishopCollectShopBean implements Serializable {

    public static boolean isHideGroup(int hide) {

        return hide == 1;
    }

    /**
     * A null or empty string counts as hidden, as does "1", but "0" does not. In the int form,
     * only 1 hides.
     */
    public static boolean isHideGroup(String hide) {

        return TextUtils.isEmpty(hide) || "1".equals(hide);
    }

    /**
     * Non-null by default.
     */
    public WeishopCollectShopBean.Creator creator = new WeishopCollectShopBean.Creator();
    public String groupName;
    public String groupRemark;
    public List<WeiSyveVanItemBean> shops;
    public String flShopGroupBackgroud;

    public boolean delete;
    public long browseNumber;
    public long shareNumber;
    public long favourNumber;
    public String shareUrl;
    @JSONField(name = "favoriteGroupNum")
    public long followNumber;
    @JSONField(name = "hasFavorite")
    public boolean isFollow;
    public boolean lastPage;
    /**
     * Kept as a string. Read it with isHideGroup(String), which treats null or empty as hidden.
     */
    public String hide;
    public boolean hasThanks;

    /**
     * Prints creator through Creator.toString and leaves the counters and flags out.
     */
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

    /**
     * userHeadUrl and userNickName default to empty strings, while userId defaults to null.
     */
    @Export
    public static final class Creator implements Serializable {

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
