/*
 * Group-buy entry in a description; its price getters divide the stored strings by 100, matching
 * the cent unit in the field comments.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

import com.jalnelix.android.wdb.business.tool.NumberParser;

public class DescriptionGroupBean extends BaseDescriptionBean {

    public int status;
    //拼团id
    public String vGroupId;
    //参团人数
    public int grouponNum;
    // 商品id
    public String itemId;
    // 拼团商品主图；
    public String itemImg;
    // 拼团商品名称；
    public String itemName;
    // 拼团价格，单位是分
    public String grouponPrice;
    // 商品原价，单位是分；
    public String itemOriginalPrice;
    //拼团h5 url
    public String grouponItemH5Url;

    public DescriptionGroupBean() {
    }

    /**
     * Uses grouponPrice rather than an item price, so a stored 2500 yields 25.
     */
    public String getPrice() {
        return NumberParser.parseDivision(grouponPrice, 100.0);
    }

    public String getOriginalPrice() {
        return NumberParser.parseDivision(itemOriginalPrice, 100.0);
    }
}
