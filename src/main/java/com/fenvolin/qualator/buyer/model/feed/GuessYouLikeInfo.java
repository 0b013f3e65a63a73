/*
 * Guess-you-like block: a list of items plus a more link and spoor, compared by link and items.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;

import java.util.List;

public class GuessYouLikeInfo {
    public List<GuessYouLikeItems> items;
    public String moreUrl;
    public String spoor;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GuessYouLikeInfo) || items == null) {
            return false;
        }
        GuessYouLikeInfo other = (GuessYouLikeInfo) o;
        return TextUtils.equals(moreUrl, other.moreUrl) && items.equals(other.items);
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hashCode(items, moreUrl);
    }
}
