/*
 * Declares the remote splash request: screen size goes in, and a SplashResult comes back through
 * the callback.
 */
package com.jalnelix.android.lib.splash;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;

interface SplashService {
    @ThorApi(name = "home.splash", version = "1.1", scope = "ares")
    void requestSplashScreen(SplashScreenRequest request, ThorCallback<SplashResult> thorCallback);
}
