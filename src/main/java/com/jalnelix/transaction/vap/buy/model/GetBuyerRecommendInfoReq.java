package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * Request of the names and phones the buyer used before.
 */
public class GetBuyerRecommendInfoReq implements Serializable {
    public String type;
}
