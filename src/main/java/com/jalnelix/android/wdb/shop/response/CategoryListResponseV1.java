package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** The shop's category tree: top-level categories, each with its children. */
public class CategoryListResponseV1 implements Serializable {
    public List<CateBean> cateList;

    public List<CateBean> getCateList() {
        return cateList;
    }

    public void setCateList(List<CateBean> cateList) {
        this.cateList = cateList;
    }

    /** One category of the shop; children hold the next level. */
    public static class CateBean implements Serializable {
        public Long cateId;
        public String cateName;
        public List<CateBean> childCateList;
    }

}
