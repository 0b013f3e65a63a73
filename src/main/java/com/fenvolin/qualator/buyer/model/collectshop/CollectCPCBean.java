/*
 * Serializable holder for one item's id, name, price text, seller id and main picture, plus its
 * spoor and adsk strings.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import java.io.Serializable;

public class CollectCPCBean implements Serializable {

    public String itemId;
    public String itemName;
    public String priceDesc;
    public String sellerId;

    public String spoor;
    public String adsk;

    public String itemMainPic;
}
