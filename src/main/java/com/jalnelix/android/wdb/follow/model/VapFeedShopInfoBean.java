package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import java.io.Serializable;

/**
 * Used as BaseSyveVanBean.authorInfo; editor defaults to false, the strings to null.
 */
public class VapFeedShopInfoBean implements Serializable {
    public String shopId;
    public String authorId;
    public String shopAddress;
    public String shopLocation;
    public boolean editor;
    public String shopLocationIcon;
    public String nameLogoBucket;
    public String shopFlagUrl;
    public String authorName;
    public String authorLogo;
}
