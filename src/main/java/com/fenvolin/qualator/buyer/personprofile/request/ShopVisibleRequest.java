/*
 * Serializable request carrying a single integer shop visibility flag.
 */
package com.fenvolin.qualator.buyer.personprofile.request;

import java.io.Serializable;

public class ShopVisibleRequest implements Serializable {
    public int flag;
}
