/*
 * Serializable request naming the one tips entry to load in detail, by id.
 */
package com.fenvolin.qualator.buyer.buyertips.bean;

import java.io.Serializable;

public class BuyerTipsRequest implements Serializable {

    //买家经验ID
    public long id;
}
