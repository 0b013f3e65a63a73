/*
 * Serializable response holding a shop visibility flag and a homepage-visibility boolean.
 */
package com.fenvolin.qualator.buyer.personprofile.bean;

import java.io.Serializable;

public class ShopVisibleFlagResponse implements Serializable {
    public int flag;
    public boolean homepageShopVisible;
}
