package com.fenvolin.qualator.buyer.view.lifeservice;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries a row's add-to-cart tap to the shop page and its cart, which register while they live.
 */
public final class LifeServiceEventBus {
    private static final LifeServiceEventBus INSTANCE = new LifeServiceEventBus();

    private final List<LifeServiceCallback> callbacks = new ArrayList<>();

    private LifeServiceEventBus() {
    }

    public static LifeServiceEventBus getInstance() {
        return INSTANCE;
    }

    public void register(LifeServiceCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(LifeServiceCallback callback) {
        callbacks.remove(callback);
    }

    /** The tapped view carries its commodity as its tag. */
    public void postAddToCart(View animationTarget) {
        for (LifeServiceCallback callback : new ArrayList<>(callbacks)) {
            callback.onAddToCart(animationTarget);
        }
    }
}
