package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

/**
 * What a shop template's info panel and bottom bar tell it.
 */
interface LifeServiceCartCallback {
    /** The least an order must cost, 0 for none. */
    void showStartPrice(float price);

    void showNotice(String notice);

    /** Opens or closes the cart list. */
    void toggleCartList(boolean permit);

    void checkout();
}
