/*
 * The app implements this to initialize its SDKs in four groups; isSyncCall is true only when the
 * call comes through syncInit.
 */
package com.jalnelix.optimize.launch;

import android.app.Application;

public interface WDInitialize {
    void onBaseSDKInit(Application application, boolean isSyncCall);
    void onBusinessSDKInit(Application application, boolean isSyncCall);
    void onTechSDKInit(Application application, boolean isSyncCall);
    void onExternalSDKInit(Application application, boolean isSyncCall);
}
