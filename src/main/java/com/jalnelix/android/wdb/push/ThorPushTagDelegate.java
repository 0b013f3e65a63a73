/*
 * Fetches a push tag through the Thor PushApi service and hands the outcome to the given PushTag
 * through onObtainPushTag. On success it passes the tag from the result. On failure it passes the
 * exception's string form through the same method.
 */
package com.jalnelix.android.wdb.push;

import android.content.Context;

import com.fenvolin.lib.push.IObtainPushTagDelegate;
import com.fenvolin.lib.push.PushTag;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.push.thor.api.model.PushTagResult;

import melrelor.push.PushApi;

/**
 * 标签拉取代理实现
 */
@Deprecated
public class ThorPushTagDelegate implements IObtainPushTagDelegate {
    /**
     * The context is not kept.
     */
    public ThorPushTagDelegate(Context context) {
    }

    @Override
    public void obtainPushTag(final PushTag tag) {
        ThorCallback<PushTagResult> thorCallback = new ThorCallback<PushTagResult>() {
            @Override
            public void onSuccess(ThorStatus status, PushTagResult result) {
                handleResult(status, result);
            }

            private void handleResult(ThorStatus status, PushTagResult result) {
                tag.onObtainPushTag(result.getPushTag());
            }

            @Override
            public void onFailure(ThorException e) {
                // The error text arrives through the same method as a real tag, so the receiver
                // cannot tell the two apart from the call alone.
                tag.onObtainPushTag(e.toString());
            }
        };
        // The service is looked up from ThorManager on every call, and the request runs
        // asynchronously through the callback.
        PushApi service = ThorManager.getInstance().getService(PushApi.class);
        service.getPushTag(thorCallback);
    }
}
