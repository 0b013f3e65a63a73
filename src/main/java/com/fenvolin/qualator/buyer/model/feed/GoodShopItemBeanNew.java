/*
 * Holds a batch of recommended shops with a feed id, show time and spoor, and its identity depends
 * on the shop list alone.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.facebook.common.util.HashCodeUtil;
import com.fenvolin.qualator.buyer.model.RecommendShopInfoBean;

import java.util.List;

//拾货的内容
public class GoodShopItemBeanNew {
    public long feedId;
    public long showTime;
    public String spoor;
    public List<RecommendShopInfoBean> shops;

    /**
     * Equal when the other object is of this type and has an equal shops list, which must be
     * non-null here; feedId, showTime and spoor are ignored, and hashCode uses the same list.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof GoodShopItemBeanNew)) {
            return false;
        }
        GoodShopItemBeanNew other = (GoodShopItemBeanNew) o;
        return shops.equals(other.shops);
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hashCode(shops);
    }
}
