/*
 * Serializable request carrying the single id used to fetch the tips list.
 */
package com.fenvolin.qualator.buyer.buyertips.bean;

import java.io.Serializable;

public class BuyerTipsListRequest implements Serializable {

    //顶部轮播商品ID
    public long id;
}
