/*
 * Describes one product category on a shop detail page together with its items; it counts as equal
 * to another category when id and name match.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 微店详情-商品信息
 */
public class WeiShopDetailProductCategoryBean {
    //分类名称
    public String name;
    //分类id
    public String id;
    public boolean hasMore;
    //商品信息
    public List<WeiShopCommodityBean> items = new ArrayList<WeiShopCommodityBean>();

    /**
     * Ignores hasMore and items, so a HashSet or a list contains check treats a refreshed copy of
     * a category as the same one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WeiShopDetailProductCategoryBean that = (WeiShopDetailProductCategoryBean) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the id and name hash codes with a multiplier of 31, treating null as 0, which
        // keeps it consistent with equals.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
