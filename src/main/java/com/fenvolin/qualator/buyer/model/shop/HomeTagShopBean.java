/*
 * Describes one shop shown inside a home tag, with getFormatNum turning the collect count into
 * display text.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.jalnelix.android.wdb.business.tool.StringUtil;

/**
 * 首页标签内的店铺
 */
public class HomeTagShopBean {

    //店铺头像
    public String shopLogo;

    //店铺名称
    public String shopName;

    //收藏量
    public String collectCount;

    //店铺id
    public String shopId;

    //店铺背景
    public String shopBgImgUrl;

    /**
     * 获取格式化后的收藏数目
     */
    public String getFormatNum() {
        String countString = null;
        // Any exception from StringUtil.getSoldNumString falls back to the raw collectCount
        // string, which may itself be null.
        try {
            countString = StringUtil.getSoldNumString(collectCount);
        } catch (Exception e) {
            countString = collectCount;
        }
        return countString;
    }
}
