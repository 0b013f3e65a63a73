package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * The stages of a presale order's payment and the one it is in.
 */
public class PreOrderBill implements Serializable {
    public int currentStage;
    public List<PriceStage> priceStage;
}
