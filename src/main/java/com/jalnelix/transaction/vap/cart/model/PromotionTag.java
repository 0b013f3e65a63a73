/*
 * Three strings per tag: the description, the price after the reduction, and a type code.
 */
package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * 购物车到手价格的公式标签
 */
public class PromotionTag implements Serializable {

    //价格详情标签，如“优惠券”
    public String promotionDesc;

    //减免后的价钱
    public String discountPrice;

    public String promotionType;
}
