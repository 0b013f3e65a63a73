package com.fenvolin.qualator.buyer.request;

/**
 * A page of the recommended shops (the good-shop page).
 */
public class RecommendShopListRequest extends BasePageRequest {
}
