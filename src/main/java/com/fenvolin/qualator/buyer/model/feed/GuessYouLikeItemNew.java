/*
 * A recommended item whose prices and discount arrive as raw strings and ints, turned into display
 * text by NumberParser.parseDivision. Prices are divided by 100 and the discount by 10.
 * getPointText builds a points-deduction label from the gap between the original price and the
 * point price. Equality compares five fields while the hash uses itemId alone.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;

public class GuessYouLikeItemNew {

    public String itemId;
    public String itemMainPic;
    public String itemPrice;
    public String itemName;
    public String itemOriginalPrice;

    public int itemDiscount;

    public boolean isFx;

    public int itemPoint;
    public String sk;
    //积分抵扣
    public int isPointPrice;// 是否积分抵扣商品：0：否，1：是
    public String itemPointPrice;// 积分抵扣价


    public String spoor;
    public String adid;
    public String adsk;

    /**
     * A discount of 85 divided by 10.0 gives 8.5; the exact text format is NumberParser's.
     */
    public String getItemDiscount() {
        return NumberParser.parseDivision(itemDiscount, 10.0);
    }

    public String getFormatItemOriginalPrice() {
        return NumberParser.parseDivision(itemOriginalPrice, 100.0);
    }

    public String getPointPriceFormat(){
        // A null or empty itemPointPrice gives "" without calling the parser.
        return  TextUtils.isEmpty(itemPointPrice) ? "" : NumberParser.parseDivision(itemPointPrice, 100.0);
    }

    public String getFormatItemPrice() {
        return NumberParser.parseDivision(itemPrice, 100.0);
    }

    public boolean getIsPointPrice() {
        return this.isPointPrice == 1;
    }


    public String getPointText() {
        // Returns no label when isPointPrice is 0, the original price is null, or both prices are
        // equal; any nonzero isPointPrice passes this check.
        if (isPointPrice == 0 || itemOriginalPrice == null || itemOriginalPrice.equals(itemPointPrice)) {
            return "";
        }

        String pointText="";
        try {
            // Prices are in cents: an original of 1000 and a point price of 800 give 200/100, so
            // the label is 积分抵, then 2 as NumberParser formats it, then 元. A null or non-numeric
            // price throws NumberFormatException, which is caught below and leaves the empty
            // label.
            long now = Long.valueOf(itemOriginalPrice);
            long cur = Long.valueOf(itemPointPrice);
            pointText = "积分抵" + NumberParser.parseDivision(now - cur, 100.0) + "元";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointText;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof GuessYouLikeItemNew) {
            GuessYouLikeItemNew like = (GuessYouLikeItemNew) o;
            if (TextUtils.equals(this.itemId, like.itemId) && TextUtils.equals(this.itemMainPic, like.itemMainPic)
                    && TextUtils.equals(this.itemPrice, like.itemPrice) && TextUtils.equals(this.itemName, like.itemName)
                    && TextUtils.equals(this.itemOriginalPrice, like.itemOriginalPrice)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashing itemId alone agrees with equals, which also requires equal itemIds.
        return HashCodeUtil.hashCode(this.itemId);
    }

}
