/*
 * Serializable set of on/off switches for the parts of a product view; every switch is false until
 * set.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class ProductViewSetting implements Serializable{
    /**
     * Fixed serial id, so the stored form stays readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public ProductViewSetting() {
    }

    public boolean showTitle;
    public boolean showPromotion;
    public boolean showTags;
    public boolean showOriginalPrice;
    public boolean showTehui;
    public boolean showRecommendReason;
    public boolean showDigRecommendReason;
    public boolean showSoldout;
}
