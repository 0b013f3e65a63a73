/*
 * Plain serializable record of one feed item: name, main picture, price held as a long, id and
 * spoor.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

public class FeedBaseItem implements Serializable {

    public String itemName;

    public String itemMainPic;

    public boolean isFx;

    public long itemPrice;

    public String itemId;

    public String spoor;
}
