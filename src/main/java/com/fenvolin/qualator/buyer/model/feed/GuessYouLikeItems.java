/*
 * One guess-you-like product with its id, picture, prices and discount as numbers. It has
 * formatting getters for display and value equality on id, picture and the two prices.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;

public class GuessYouLikeItems {

    public String itemId;
    public String itemMainPic;
    public long itemOriginalPrice;
    public long itemPrice;
    public int itemDiscount;
    public String spoor;
    public boolean isFx;

    /**
     * Passes itemDiscount with 10.0 to NumberParser.parseDivision; the two price getters pass
     * their long fields with 100.0.
     */
    public String getItemDiscount() {
        return NumberParser.parseDivision(itemDiscount, 10.0);
    }

    public String getFormatItemOriginalPrice() {
        return NumberParser.parseDivision(itemOriginalPrice, 100.0);
    }

    public String getFormatItemPrice() {
        return NumberParser.parseDivision(itemPrice, 100.0);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GuessYouLikeItems)) {
            return false;
        }
        GuessYouLikeItems other = (GuessYouLikeItems) o;
        return TextUtils.equals(itemId, other.itemId) &&
                TextUtils.equals(itemMainPic, other.itemMainPic) &&
                itemPrice == other.itemPrice &&
                itemOriginalPrice == other.itemOriginalPrice;
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hashCode(itemId);
    }
}
