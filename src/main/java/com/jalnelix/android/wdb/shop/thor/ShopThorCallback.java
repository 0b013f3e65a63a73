package com.jalnelix.android.wdb.shop.thor;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

/** Result of a call made through ShopThorClient; the caller casts the result to the API's type. */
public abstract class ShopThorCallback {

    public abstract void onThorSuccess(ThorStatus status, Object result);

    public abstract void onThorFailure(ThorException e);
}
