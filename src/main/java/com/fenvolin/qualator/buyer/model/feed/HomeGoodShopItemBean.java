/*
 * Recommended shop list with spoor for the home pick-goods card.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.facebook.common.util.HashCodeUtil;
import com.fenvolin.qualator.buyer.model.RecommendShopInfoBean;

import java.util.List;

//拾货的内容
public class HomeGoodShopItemBean {
    public List<RecommendShopInfoBean> shops;
    public String spoor;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof HomeGoodShopItemBean)) {
            return false;
        }
        HomeGoodShopItemBean other = (HomeGoodShopItemBean) o;
        return shops.equals(other.shops);
    }

    @Override
    public int hashCode() {
        return HashCodeUtil.hashCode(shops);
    }
}
