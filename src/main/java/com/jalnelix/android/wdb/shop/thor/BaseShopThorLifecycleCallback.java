/*
 * Lifecycle-bound counterpart of BaseShopThorCallback. Each constructor binds the callback to an
 * androidx Fragment, a platform Fragment, an Activity or a View through ThorLifecycleCallback. A
 * null payload is reported through onThorFailureWithLifecycle with ThorCode.DEFAULT_ERROR, so
 * onThorSuccessWithLifecycle always receives data. Failures and the finish event pass straight
 * through to the Thor-named methods.
 */
package com.jalnelix.android.wdb.shop.thor;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

/**
 * Description: 需要绑定生命周期的ThorCallback基类
 */

public abstract class BaseShopThorLifecycleCallback<T> extends ThorLifecycleCallback<T> {

    public BaseShopThorLifecycleCallback(androidx.fragment.app.Fragment fragment) {
        super(fragment);
    }

    public BaseShopThorLifecycleCallback(Fragment fragment) {
        super(fragment);
    }

    public BaseShopThorLifecycleCallback(Activity activity) {
        super(activity);
    }

    public BaseShopThorLifecycleCallback(View view) {
        super(view);
    }

    @Override
    public void onSuccessWithLifecycle(ThorStatus thorStatus, T data) {
        if (data == null) {
            onThorFailureWithLifecycle(new ThorException(ThorCode.DEFAULT_ERROR));
        } else {
            onThorSuccessWithLifecycle(thorStatus, data);
        }
    }

    @Override
    public void onFailureWithLifecycle(ThorException exception) {
        onThorFailureWithLifecycle(exception);
    }

    @Override
    public void onFinishedWithLifecycle() {
        onThorFinishedWithLifecycle();
    }

    public abstract void onThorSuccessWithLifecycle(ThorStatus thorStatus, T data);

    public abstract void onThorFailureWithLifecycle(ThorException exception);

    /**
     * A no-op by default, so a subclass overrides it only when it needs to react to the finish
     * event.
     */
    public void onThorFinishedWithLifecycle() {
    }

}
