/*
 * Callback reporting whether a global logout succeeded or failed.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import com.qualator.framework.annotation.Export;

@Export
public interface ACGlobalLogoutCallback {

    void onLogoutSuccess();

    void onLogoutFailed();
}
