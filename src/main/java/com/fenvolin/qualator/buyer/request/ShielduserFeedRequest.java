/*
 * Serializable request whose only field is a shop id.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class ShielduserFeedRequest implements Serializable {
    /**
     * 店铺ID
     */
    public String shopId;
}
