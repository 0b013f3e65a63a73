package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;

/**
 * 商品风险等级
 */
public class ItemRiskBean implements Serializable{
    /**
     * 是否有风险
     */
    public boolean risk;
}
