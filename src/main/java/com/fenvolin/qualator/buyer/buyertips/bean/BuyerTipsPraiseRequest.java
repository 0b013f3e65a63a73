/*
 * Serializable request naming the one tips entry to praise by id.
 */
package com.fenvolin.qualator.buyer.buyertips.bean;

import java.io.Serializable;

public class BuyerTipsPraiseRequest implements Serializable {

    //买家经验ID
    public long id;
}
