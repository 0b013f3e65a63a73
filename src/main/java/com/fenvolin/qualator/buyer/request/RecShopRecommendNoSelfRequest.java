/*
 * Recommended-shop request that adds paging limit and page to the fields it inherits from
 * RecShopRequest.
 */
package com.fenvolin.qualator.buyer.request;

public class RecShopRecommendNoSelfRequest extends RecShopRequest{

    public int limit;

    public int page;

}
