package com.fenvolin.qualator.buyer.model.operation;

import java.io.Serializable;
import java.util.List;

/**
 * One shop's king meal of a king-meal album: which meal of which shop the buyer signs up for, and
 * what its row shows (the meal's goods, its prices in fen, the days left to sign up, how many have
 * signed up and whether the buyer has, and the seller's recommended goods).
 */
public class KingMealItem implements Serializable {
    public String kingMealId;
    public String shopId;
    public String itemId;
    public String pic;
    public String name;
    public String description;
    public int leftDay;
    public Long price;
    public Long originalPrice;
    public int enrollCount;
    public boolean enroll;
    public List<FreeFoodTasteRecommendBean> recommends;
}
