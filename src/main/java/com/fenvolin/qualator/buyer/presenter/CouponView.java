package com.fenvolin.qualator.buyer.presenter;

/**
 * The coupon picker as CouponPresenter drives it: the list's states after each load and the end
 * of a pick.
 */
public interface CouponView {
    void onShowContent();

    void onShowError();

    /** A load has ended, whatever its result. */
    void onComplete();

    /** After loading more: true when the next page may follow, false when it failed. */
    void setLoadMoreState(boolean loadMore);

    /** After a refresh: true when the whole list is shown, false when more may follow. */
    void setRefreshState(boolean noMore);

    /** A pick of a coupon has ended. */
    void onCleanup();
}
