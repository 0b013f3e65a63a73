package com.fenvolin.qualator.buyer.request;

/**
 * A page of one shop's goods that match a keyword.
 */
public class ShopRelateRequest extends BasePageRequest {
    public String sellerId;
    public String keyWord;

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
