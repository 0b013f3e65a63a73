package com.fenvolin.qualator.buyer.view.lifeservice;

import android.view.View;

/**
 * Told by LifeServiceEventBus when a row adds its commodity (the tag of animationTarget) to the cart.
 */
public interface LifeServiceCallback {
    void onAddToCart(View animationTarget);
}
