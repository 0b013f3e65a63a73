package com.fenvolin.qualator.buyer.model.housework;

/**
 * A housework service as the housework list shows it; the order form reads it as the service
 * GoodsItem it is.
 */
public class GoodsItem extends com.fenvolin.qualator.buyer.model.service.GoodsItem {
}
