/*
 * Carries a custom promotion's name and tag text as plain strings.
 */
package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

public class CustomPromotionView implements Serializable {

    public String actName;   //活动名
    public String customMemo;   //活动标签
}
