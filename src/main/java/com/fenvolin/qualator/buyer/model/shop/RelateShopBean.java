/*
 * Describes a shop related to an item detail, with getFormatNum turning collectNum into display
 * text.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.jalnelix.android.wdb.business.tool.StringUtil;

/**
 * 商品详情相关店铺模型
 */
public class RelateShopBean {

    //店铺收藏数
    public String collectNum;

    public String frontCover;

    public boolean isFavorite;

    //店铺logo
    public String logo;

    //推荐理由
    public String note;

    //店铺主键
    public String shopId;

    //店铺名
    public String shopName;

    //动力指数
    public String spoor;

    /**
     * 获取格式化后的收藏数目
     */
    public String getFormatNum() {
        String countString = null;
        // collectNum must hold an int; null or non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        int count = Integer.parseInt(collectNum);
        // Only counts above 9999 go to StringUtil.getSoldNumString, so 9999 is returned as "9999"
        // while 10000 is formatted.
        if (count > 9999) {
            countString = StringUtil.getSoldNumString(count);
        } else {
            countString = collectNum;
        }
        return countString;
    }
}
