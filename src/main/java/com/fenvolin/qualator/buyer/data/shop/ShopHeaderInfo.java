package com.fenvolin.qualator.buyer.data.shop;

import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShopDetail;

/**
 * The header of a service category's shop list: its picture, name and notice.
 */
public class ShopHeaderInfo extends FastFoodShopDetail {
}
