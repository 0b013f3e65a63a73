package com.fenvolin.qualator.buyer.vap;

import android.app.Activity;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.ApiResult;
import com.jalnelix.vap.android.Status;

/**
 * An answer for a page: heard only while the page is open, the result with how the gateway
 * answered, or the failure as a Status (with no result).
 */
public abstract class LoadCallBack<T> extends ThorCallback<T> {
    private final Activity activity;

    public LoadCallBack(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(T result, ApiResult apiResult);

    public abstract void onError(T result, Status status);

    @Override
    public void onSuccess(ThorStatus status, T result) {
        if (!activity.isFinishing()) {
            onSuccess(result, new ApiResult(status != null ? status.getCode() : 0, status != null ? status.getMessage() : null));
        }
    }

    @Override
    public void onFailure(ThorException e) {
        if (!activity.isFinishing()) {
            onError(null, new Status(e.getCode(), e.getMessage(), e.getDescription()));
        }
    }
}
