package com.jalnelix.android.wdb.order.model.response;

import java.io.Serializable;

/**
 * The result of putting one good into the cart; errno 0 means it went in.
 */
public class CartMultiAddRespDTO implements Serializable {
    public int errno;
    public String errmsg;
    public String itemId;
    public String skuId;
}
