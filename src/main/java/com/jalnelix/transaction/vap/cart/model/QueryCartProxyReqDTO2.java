package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * Request of the cart list: the tab to list.
 */
public class QueryCartProxyReqDTO2 implements Serializable {
    public String tabKey;
}
