package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;
import java.util.List;

/**
 * Marks group-buy orders as rated.
 */
public class TogetherBuyOrderRateRequest implements Serializable {
    public List<String> orderIds;
    public String source;
}
