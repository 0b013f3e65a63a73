package com.fenvolin.qualator.buyer.model.shop;

import com.fenvolin.qualator.buyer.model.CategoryModel;
import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShopDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * A life-service shop's page: its introduction, and its goods in categories.
 */
public class ShopDetail extends FastFoodShopDetail {
    public String shopId;
    public List<CategoryModel> categories = new ArrayList<>();
    /** The goods of each category, in the order of categories. */
    public List<List<Commodity>> commodities = new ArrayList<>();

    /** One of the shop's goods. */
    public static class Commodity {
        public String id;
        public String name;
        public String logo;
        public float price;
        public int soldCount;
        /** The category it is listed under. */
        public String categoryId;
    }
}
