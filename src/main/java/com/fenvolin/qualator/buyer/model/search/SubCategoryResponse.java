/*
 * Holds the categories list of CategoryBean entries that a category response carries.
 */
package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.CategoryBean;

import java.util.List;

/**
 * 类目api返回的一级类目信息
 */
public class SubCategoryResponse {

    public List<CategoryBean> categories;
}
