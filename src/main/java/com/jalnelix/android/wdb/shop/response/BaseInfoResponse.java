/*
 * Holds the shop base info reply: the owner's and the shop's display data, links and status
 * values. FocusShopFloatingLayer reads userLogo and userName from it.
 */
package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

public class BaseInfoResponse implements Serializable {
    /**
     * 上次登录时的头像
     */
    public String lastLoginIcon;
    /**
     * 最近一次登录时间
     */
    public String lastLoginTime;

    /**
     * 拿货返点
     */
    public String repurRate;
    /**
     * 用户id
     */
    public String userId;
    /**
     * 店主头像
     */
    public String userLogo;
    /**
     * 用户名
     */
    public String userName;
    /**
     * 用户背景图地址
     */
    public String userBgImgUrl;
    /**
     * 店铺logo
     */
    public String shopLogo;
    /**
     * 微店名称
     */
    public String shopName;
    /**
     * 微店地址
     */
    public String shopLocation;
    /**
     * 微店标签
     */
    public List<String> shopLabels;

    public String branchShopChangeUrl;//切换网点跳转地址

    /**
     * 店铺描述
     */
    public String shopNote;
    /**
     * 店铺背景图
     */
    public String shopBgImgUrl;

    public String shareUrl;

    public int shopStatus;
    public String degradeUrl;
    public String wkdUrl;
    public int creditNum;

    /**
     * Boxed, unlike the int counters, so it may be null when absent; unboxing a null into an int
     * would throw.
     */
    public Integer shopFansCount;
    public int shopType;
    public String certDetailUrl;

    public int creditType;

    /**
     * Boxed Long, so it can be null; check for null before reading it as a long.
     */
    public Long onSaleTime;
    public String groupId;
    public boolean hasGroupFlag;
}
