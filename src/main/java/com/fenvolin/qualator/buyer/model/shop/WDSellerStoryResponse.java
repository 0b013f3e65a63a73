/*
 * Carries the URL of a seller's story page in one public field.
 */
package com.fenvolin.qualator.buyer.model.shop;

public class WDSellerStoryResponse {
    public String sellerStoryUrl;
}
