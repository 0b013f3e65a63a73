package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request to delete cart rows by their ids.
 */
public class DeleteCartProxyReqDTO2 implements Serializable {
    public List<String> idList;
    public List<String> promotionIdList;
    public String cartBizSource;
}
