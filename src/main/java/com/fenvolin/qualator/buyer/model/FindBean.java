/*
 * Section of a discovery listing: a type code, a name, second-level categories and a list of
 * items. equals and hashCode on both the section and ItemBean compare every field, so sections and
 * items match by value.
 */
package com.fenvolin.qualator.buyer.model;

import java.util.ArrayList;
import java.util.List;

public class FindBean {
    /**
     * TYPE_COUNT is one past the highest type here (15); the codes below 10 are not declared in
     * this class.
     */
    public static final int TYPE_COUNT = 16;//多种业务类型
    public static final int TYPE_BANNER = 15;
    public static final int TYPE_OTHER_SERVICE = 14;
    public static final int TYPE_CATEGORY2 = 13;
    public static final int TYPE_CATEGORY1 = 12;
    public static final int TYPE_BANNER_UNDER_LABEL = 11;
    public static final int TYPE_LABEL = 10;

    public int type;
    public String name;
    public ArrayList<ItemCategory> categories;//二级类目
    public List<ItemBean> itemList;

    public static class ItemBean {
        public String name;
        public String pic;
        public float ratio;
        public String url;
        public String shopCount;
        public float distance;
        public int respMins;
        public String desc;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The getClass comparison means a subclass instance never equals an ItemBean.
            if (o == null || getClass() != o.getClass()) return false;

            ItemBean itemBean = (ItemBean) o;

            // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f.
            if (Float.compare(itemBean.ratio, ratio) != 0) return false;
            if (Float.compare(itemBean.distance, distance) != 0) return false;
            if (respMins != itemBean.respMins) return false;
            if (name != null ? !name.equals(itemBean.name) : itemBean.name != null) return false;
            if (pic != null ? !pic.equals(itemBean.pic) : itemBean.pic != null) return false;
            if (url != null ? !url.equals(itemBean.url) : itemBean.url != null) return false;
            if (shopCount != null ? !shopCount.equals(itemBean.shopCount) : itemBean.shopCount != null)
                return false;
            return desc != null ? desc.equals(itemBean.desc) : itemBean.desc == null;
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (pic != null ? pic.hashCode() : 0);
            // ratio != +0.0f is false for both 0.0f and -0.0f, so both hash to 0; equals still
            // tells them apart, which is allowed for unequal objects.
            result = 31 * result + (ratio != +0.0f ? Float.floatToIntBits(ratio) : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + (shopCount != null ? shopCount.hashCode() : 0);
            result = 31 * result + (desc != null ? desc.hashCode() : 0);
            result = 31 * result + (distance != +0.0f ? Float.floatToIntBits(distance) : 0);
            result = 31 * result + respMins;
            return result;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FindBean findBean = (FindBean) o;
        if (type != findBean.type) return false;
        // Item lists match when they hold equal ItemBeans in the same order; categories compare
        // through ItemCategory.equals, which checks name, imgUrl and list.
        if (itemList != null ? !itemList.equals(findBean.itemList) : findBean.itemList != null)
            return false;
        if (name != null ? !name.equals(findBean.name) : findBean.name != null)
            return false;
        if (categories != null ? !categories.equals(findBean.categories) : findBean.categories != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, so equal sections hash alike.
        int result = type;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        result = 31 * result + (itemList != null ? itemList.hashCode() : 0);
        return result;
    }
}
