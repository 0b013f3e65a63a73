package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * One payment stage of a presale order (deposit, balance).
 */
public class PriceStage implements Serializable {
    public int stage;
    public String stageName;
    public Price stageAmount;
    public List<Price> price;
    public String expireTimeMsg;
}
