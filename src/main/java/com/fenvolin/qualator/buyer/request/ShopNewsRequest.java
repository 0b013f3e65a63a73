package com.fenvolin.qualator.buyer.request;

/**
 * A page of the signed-in user's shop news: type 0 the subscribed shops' new goods, 6 their discounts and
 * updates, 10 their notes; currentTime is when the list was asked for.
 */
public class ShopNewsRequest extends BasePageRequest {
    public int type;
    public long currentTime;

    public void setType(int type) {
        this.type = type;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
