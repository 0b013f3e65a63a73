/*
 * Holds keyword-suggestion results as three lists: category entries with a picture, link and
 * category id; recommended entries with activity and highlight flags; and hot entries with a flag
 * string. Every nested type implements Serializable, like the outer class, which default Java
 * serialization needs for the list contents to serialize.
 */
package com.fenvolin.qualator.buyer.model.search;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 关键词联想-输入的关联信息
 */
public class SearchProcessItemResult implements Serializable {

    public static class CategoryItem implements Serializable {
        public String name;
        public String pic;
        public String url;
        public String cateId;
    }

    public static class RecommendItem implements Serializable {
        public String name;
        public String url;
        public boolean activity;// 是否活动
        public boolean highlight;// 是否高亮
    }

    public static class HotItem implements Serializable {
        public String name;
        public String flag;
    }

    /**
     * All three lists start empty, so the getters return a non-null list unless a setter is given
     * null.
     */
    ArrayList<CategoryItem> categoryList = new ArrayList<CategoryItem>();
    ArrayList<RecommendItem> recList = new ArrayList<RecommendItem>();
    ArrayList<HotItem> hotList = new ArrayList<HotItem>();

    public ArrayList<CategoryItem> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<CategoryItem> categoryList) {
        this.categoryList = categoryList;
    }

    public ArrayList<RecommendItem> getRecList() {
        return recList;
    }

    public void setRecList(ArrayList<RecommendItem> recList) {
        this.recList = recList;
    }

    public ArrayList<HotItem> getHotList() {
        return hotList;
    }

    public void setHotList(ArrayList<HotItem> hotList) {
        this.hotList = hotList;
    }

}
