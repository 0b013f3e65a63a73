package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A stored value card offer: pay so much, get so much more.
 */
public class VCardActivityInfo implements Serializable {
    public String name;
    public String activityId;
    public String activityUrl;
    public String capital;
    public String storeCardGiftValue;
    public int otherGiftNum;
    public boolean recommend;
    public boolean selected;
}
