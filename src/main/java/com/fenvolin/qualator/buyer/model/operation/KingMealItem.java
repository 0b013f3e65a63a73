package com.fenvolin.qualator.buyer.model.operation;

import java.io.Serializable;

/**
 * One shop's king meal of a king-meal album: which meal of which shop the buyer signs up for.
 */
public class KingMealItem implements Serializable {
    public String kingMealId;
    public String shopId;
}
