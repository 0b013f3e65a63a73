package com.fenvolin.qualator.buyer.model;

/**
 * The page a shop is shown with: the normal shop page, a convenience store or a coffee shop.
 */
public enum ShopTemplateType {
    NORMAL,
    CONVENIENCE_STORE,
    COFFEE
}
