/*
 * Describes one display tag on a search item: its type picks one of the listed kinds, and
 * compareTo lets tag lists be sorted by the order field.
 */
package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

public class FeatureTag implements Serializable, Comparable<FeatureTag>{
    public long id;
    public String name;
    public int order;
    public String color;
    public String data;
    public String  data2;

    public int type;
    public int subType;

    public static final int ACTIVITY_IMG_TYPE = 10;
    public static final int AD_IMG_TYPE = 11;
    public static final int ITEM_TEXT_TYPE = 20;
    public static final int ITEM_IMG_TYPE = 30;
    public static final int SHOP_IMG_TYPE = 50;
    public static final int BRAND_PROTECTION_IMG_TYPE = 60;
    public static final int QUALITY_TAG_IMG_TYPE = 70;
    public static final int SEARCH_RECOMMEND_LIST_TEXT_BOTTOM_TYPE = 80;
    public static final int SEARCH_RECOMMEND_LIST_TEXT_TOP_LEFT_TYPE = 90;
    @Override
    public int compareTo(FeatureTag o) {
        if(this.order < o.order){
            return -1;
        }else if(this.order > o.order){
            return 1;
        }
        return 0;
    }
}
