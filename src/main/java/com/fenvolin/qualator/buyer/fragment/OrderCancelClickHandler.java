package com.fenvolin.qualator.buyer.fragment;

import com.fenvolin.qualator.buyer.util.LocationHelper;

/**
 * Asks for the massage products and the coupon once locating has finished, with or without a fix.
 */
final class OrderCancelClickHandler implements LocationHelper.LocationCallback {
    private final ProductListFragment fragment;

    OrderCancelClickHandler(ProductListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void locationFinished() {
        if (fragment.getActivity() != null) {
            fragment.loadProducts();
            fragment.loadRecommended();
        }
    }
}
