package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;
import java.util.List;

/**
 * Names and phones the buyer used before.
 */
public class GetBuyerRecommendInfoResp implements Serializable {
    public List<String> names;
    public List<String> phones;
}
