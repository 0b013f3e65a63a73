package com.jalnelix.android.wdb.goods.util;

import com.fenvolin.qualator.buyer.util.WeakHandler;

/**
 * A main-thread handler that holds its view weakly; getView is null once the view is collected.
 */
public class WeakViewHandler<T> extends WeakHandler<T> {

    public WeakViewHandler(T view) {
        super(view);
    }

    public T getView() {
        return getOwner();
    }
}
