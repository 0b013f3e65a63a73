/*
 * Wraps the filter categories offered on a shop detail page, as a serializable list.
 */
package com.fenvolin.qualator.buyer.model.shop;

import java.io.Serializable;
import java.util.List;

/**
 * 微店详情-筛选项
 */
public class WeiShopDetailListFilterBean implements Serializable {
    public List<WeiShopDetailFilterCategoryBean> categories;
}
