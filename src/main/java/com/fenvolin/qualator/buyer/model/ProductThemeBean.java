/*
 * Product theme carrying display data, a list of ThemeProduct entries, links to neighbouring
 * themes through prev and next, and a more flag. showStyle is meant to hold ONE_COLUMN_STYLE (0)
 * or TWO_COLUMN_STYLE (1).
 */
package com.fenvolin.qualator.buyer.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ProductThemeBean {
    public static final int ONE_COLUMN_STYLE=0;
    public static final int TWO_COLUMN_STYLE=1;
    public String themeId;
    public String name;
    public String groupId;
    public String pic;
    public String thumbnail;
    public int showStyle;// 展示的样式
    public String description;
    public String html5Url;
    public String reqId;//埋点用的
    public ProductThemeBean prev;
    public ProductThemeBean next;
    public float ratio;//大图比例

    public List<ThemeProduct> products;

    /**
     * These annotated accessors bind the JSON key "items" to products in fastjson, so the incoming
     * list must be named items.
     */
    @JSONField(name = "items")
    public List<ThemeProduct> getProducts() {
        return products;
    }

    @JSONField(name = "items")
    public void setProducts(List<ThemeProduct> products) {
        this.products = products;
    }

    public boolean more;
}
