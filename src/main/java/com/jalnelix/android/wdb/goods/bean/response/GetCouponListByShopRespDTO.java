/*
 * Groups shop coupons into four lists, split by cash versus ordinary coupons and by whether they
 * were already fetched. The fields are package-private, so code in other packages reaches them
 * only through the accessors. Those accessors store and return the list references exactly as
 * given.
 */
package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;
import java.util.List;

public class GetCouponListByShopRespDTO implements Serializable {

    /**
     * Every list stays null until set, so readers must handle null as well as an empty list.
     */
    List<ShopCouponModel> alreadyFetchedBuyerCashCouponList;

    List<ShopCouponModel> unFetchedBuyerCashCouponList;

    List<ShopCouponModel> alreadyFetchedBuyerCouponList;

    List<ShopCouponModel> unFetchedBuyerCouponList;

    public List<ShopCouponModel> getAlreadyFetchedBuyerCashCouponList() {
        return alreadyFetchedBuyerCashCouponList;
    }

    public void setAlreadyFetchedBuyerCashCouponList(List<ShopCouponModel> alreadyFetchedBuyerCashCouponList) {
        this.alreadyFetchedBuyerCashCouponList = alreadyFetchedBuyerCashCouponList;
    }

    public List<ShopCouponModel> getUnFetchedBuyerCashCouponList() {
        return unFetchedBuyerCashCouponList;
    }

    public void setUnFetchedBuyerCashCouponList(List<ShopCouponModel> unFetchedBuyerCashCouponList) {
        this.unFetchedBuyerCashCouponList = unFetchedBuyerCashCouponList;
    }

    public List<ShopCouponModel> getAlreadyFetchedBuyerCouponList() {
        return alreadyFetchedBuyerCouponList;
    }

    public void setAlreadyFetchedBuyerCouponList(List<ShopCouponModel> alreadyFetchedBuyerCouponList) {
        this.alreadyFetchedBuyerCouponList = alreadyFetchedBuyerCouponList;
    }

    public List<ShopCouponModel> getUnFetchedBuyerCouponList() {
        return unFetchedBuyerCouponList;
    }

    public void setUnFetchedBuyerCouponList(List<ShopCouponModel> unFetchedBuyerCouponList) {
        this.unFetchedBuyerCouponList = unFetchedBuyerCouponList;
    }
}
