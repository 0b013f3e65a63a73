package com.jalnelix.transaction.vap.promotion.model.response;

import java.io.Serializable;

/**
 * The total of the chosen items and what is still missing to reach the threshold.
 */
public class CalculatePriceDiffResponse implements Serializable {
    public String totalPrice;
    public String diffPrice;
    public boolean thresholdIsMet;
}
