/*
 * Adds a cancel flag to the business request base. cancel() sets the flag and, if a RequestResult
 * is already held in result, marks that result cancelled as well.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.os.Message;

import java.util.Map;

public abstract class AbsCancellableRequest extends AbsBusinessRequest {

    protected boolean cancel;
    protected RequestResult result;

    protected AbsCancellableRequest(Context context) {
        super(context);
    }

    protected AbsCancellableRequest(Context context, Message msg) {
        super(context, msg);
    }

    protected AbsCancellableRequest(Context context, Map<String, String> param, Message msg) {
        super(context, param, msg);
    }

    protected AbsCancellableRequest(Context context, Map<String, String> param) {
        super(context, param);
    }

    /**
     * The flag is set even when no result exists yet. Only a result held at the moment of the call
     * gets setCancel(true), so a result assigned later is not marked by this call.
     */
    public void cancel() {
        cancel = true;
        if (result != null) {
            result.setCancel(true);
        }
    }
}
