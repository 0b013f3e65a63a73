package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Items that join a promotion, with the promotion's name and text.
 */
public class QueryShopPromotionRespDTO2 implements Serializable {
    public String actName;
    public String actDesc;
    public List<ReItemModel> recommendItemRespList;
}
