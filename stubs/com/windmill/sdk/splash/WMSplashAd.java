// Stand-in for the ToBid (WindMill) ad SDK: no ad network here, so init fails and no splash ad loads.
package com.windmill.sdk.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.windmill.sdk.WindMillError;

public class WMSplashAd {
    private final WMSplashAdRequest request;
    private WMSplashAdListener listener;

    public WMSplashAd(Activity activity, WMSplashAdRequest request) {
        this.request = request;
    }

    public void setSplashAdListener(WMSplashAdListener listener) {
        this.listener = listener;
    }

    /** There is no ad to fetch: the load fails at once. */
    public void loadAdOnly() {
        if (listener != null) {
            listener.onSplashAdFailToLoad(WindMillError.ERROR_NO_AD, request.getPlacementId());
        }
    }

    public void showAd(ViewGroup container) {
    }

    public void destroy() {
        listener = null;
    }
}
