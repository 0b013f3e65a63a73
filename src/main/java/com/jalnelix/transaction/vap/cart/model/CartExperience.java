package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * A buyer's experience note attached to a cart row.
 */
public class CartExperience implements Serializable {
    public String id;
    public String feedId;
    public String authorId;
    public String userNick;
    public String tagText;
    public String commentContent;
    public String adsk;
    public String spoor;
}
