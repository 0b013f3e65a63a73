/*
 * Goods entry inside a description, with prices kept as strings that the getters divide by 100.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.description;

import com.jalnelix.android.wdb.business.tool.NumberParser;

public class DescriptionGoodsBean extends BaseDescriptionBean {
    public String itemId;
    public String itemName;
    public String itemPrice;
    public String itemOriginalPrice;
    public String itemImg;

    public DescriptionGoodsBean() {

    }

    /**
     * Divides itemPrice by 100.0, so a stored 1999 stands for 19.99.
     */
    public String getPrice() {
        return NumberParser.parseDivision(itemPrice, 100.0);
    }

    public String getOriginalPrice() {
        return NumberParser.parseDivision(itemOriginalPrice, 100.0);
    }
}
