/*
 * Serializable request naming the one tips entry whose privacy changes, by id.
 */
package com.fenvolin.qualator.buyer.buyertips.bean;

import java.io.Serializable;

public class BuyerTipsPrivacyRequest implements Serializable {

    //买家经验ID
    public long id;
}
