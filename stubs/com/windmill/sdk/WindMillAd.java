// Stand-in for the ToBid (WindMill) ad SDK: no ad network here, so init fails and no splash ad loads.
package com.windmill.sdk;

import android.app.Activity;
import android.content.Context;

public class WindMillAd {
    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int errorCode, String errorMsg);
    }

    private static final WindMillAd INSTANCE = new WindMillAd();

    private boolean personalizedAdvertisingOn = true;
    private boolean programmaticRecommendOn = true;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void setUserAge(int age) {
    }

    public void setAdult(boolean adult) {
    }

    public void setDebugEnable(boolean enable) {
    }

    public void setIsAgeRestrictedUser(WindMillUserAgeStatus status) {
    }

    public void setUserGDPRConsentStatus(WindMillConsentStatus status) {
    }

    public void setNetworkInitListener(WMNetworkInitListener listener) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        personalizedAdvertisingOn = on;
    }

    public void setProgrammaticRecommendOn(boolean on) {
        programmaticRecommendOn = on;
    }

    /** No ad network can be reached: init always fails, and the SDK stays uninitialised. */
    public void startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        if (listener != null) {
            listener.onInitFailed(WindMillError.ERROR_NOT_INIT.getErrorCode(), "no ad network in this build");
        }
    }

    public boolean isInit() {
        return false;
    }

    /** The SDK's own privacy page is not available. */
    public void openPrivacyView(Activity activity) {
    }
}
