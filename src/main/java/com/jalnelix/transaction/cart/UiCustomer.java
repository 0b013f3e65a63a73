package com.jalnelix.transaction.cart;

import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * Lets the host app give the cart its own look; the returned header must be a View.
 */
public interface UiCustomer {
    PtrUIHandler getCustomPtrHeader();
}
