package com.jalnelix.transaction.cart.model;

import java.io.Serializable;

/**
 * The red envelope row put first in the cart's recommendations.
 */
public class RedEnvelopeDO implements Serializable {
    public String title;
    public String url;
}
