/*
 * Wraps ThorCallback so subclasses get onThorSuccess only with a non-null payload. A null payload
 * becomes onThorFailure with ThorCode.DEFAULT_ERROR, and failures are forwarded unchanged to the
 * same method.
 */
package com.jalnelix.android.wdb.shop.thor;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

public abstract class BaseShopThorCallback<T> extends ThorCallback<T> {
    @Override
    public void onSuccess(ThorStatus ts, T t) {
        if (null == t) {
            onThorFailure(new ThorException(ThorCode.DEFAULT_ERROR));
        } else {
            onThorSuccess(ts, t);
        }
    }

    @Override
    public void onFailure(ThorException e) {
        onThorFailure(e);
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    public void onFinished() {
        // 空操作
    }

    public abstract void onThorSuccess(ThorStatus ts, T t);
    public abstract void onThorFailure(ThorException e);
}
