/*
 * Guess-you-like feed entry with feed id, show time, spoor, more link and items; its equality
 * looks only at the link and items.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

import com.facebook.common.util.HashCodeUtil;

import java.util.List;

public class GuessYouLikeItemBean {
    public long feedId;
    public String moreUrl;
    public List<GuessYouLikeItemNew> items;
    public String spoor;
    public long showTime;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GuessYouLikeItemBean) || items == null) {
            return false;
        }
        GuessYouLikeItemBean other = (GuessYouLikeItemBean) o;
        return TextUtils.equals(moreUrl, other.moreUrl) && items.equals(other.items);
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hashCode(moreUrl, items);
    }
}
