package com.fenvolin.qualator.buyer.model.operation;

import java.io.Serializable;

/**
 * A goods item that a tasting's seller recommends: its id, main picture and price in fen.
 */
public class FreeFoodTasteRecommendBean implements Serializable {
    public String itemId;
    public String itemMainPic;
    public Long itemPrice;
}
