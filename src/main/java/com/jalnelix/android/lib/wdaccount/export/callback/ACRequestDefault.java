/*
 * No-op ACRequestInterface for callers that need only some of the callbacks.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.qualator.framework.annotation.Export;

@Export
public class ACRequestDefault implements ACRequestInterface {

    @Override
    public void onRequestSuccess() {
    }

    /**
     * This overload is outside the interface, so it is reachable only through this type or a
     * subclass.
     */
    public void onRequestSuccess(String json) {
    }

    @Override
    public void onRequestFail(ACException e) {
    }
}
