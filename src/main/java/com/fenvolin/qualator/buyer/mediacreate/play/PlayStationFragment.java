/*
 * Describes a capture tab that shows a web page, taking the tab's name, URL and two image strings
 * from the "playlibConfig" object inside the "mediaConfig" config, which is read synchronously
 * from ConfigCenter. getFragment puts the URL and name into a Bundle under the keys
 * WebViewFragment reads, and returns a new instance. So the object asked for tab data and the
 * fragment actually shown are separate objects. The capture flow passes in its callback through
 * setCaptureCallback, and finish reports completion to that callback, or to the hosting activity
 * when no callback was set.
 */
package com.fenvolin.qualator.buyer.mediacreate.play;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureCallback;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;
import com.jalnelix.android.lib.media.base.flow.CaptureTab;
import com.qualator.configcenter.ConfigCenter;
import melrelor.capture.CaptureCallbackProvider;

public class PlayStationFragment extends WebViewFragment implements CaptureTab {

    @Override
    public int getTitleRes() {
        return 0;
    }

    /**
     * The arguments are attached before the fragment is added, so onViewCreated and onResume can
     * read KEY_URL from them.
     */
    public static PlayStationFragment newInstance(Bundle bundle) {
        PlayStationFragment playStationFragment = new PlayStationFragment();
        playStationFragment.setArguments(bundle);
        return playStationFragment;
    }

    @Override
    public int getIconRes() {
        return 0;
    }

    @Override
    public WDCaptureAssetType getAssetType() {
        return WDCaptureAssetType.PlayStation;
    }

    /**
     * Set only by setCaptureCallback. It stays null when the flow never calls that method, and
     * then finish falls back to the activity.
     */
    private CaptureCallback captureCallback;

    @Override
    public void setCaptureCallback(CaptureConfig config, CaptureCallback callback) {
        captureCallback = callback;
    }

    @Override
    public Fragment getFragment() {
        // Config is fetched on every call, not cached. If it is null, or reading the nested object
        // throws, the exception is printed and the defaults stay: an empty URL and the built-in
        // name literal.
        JSONObject config = ConfigCenter.getInstance()
                .getConfigSync(CreativeFacade.getAppContext(), "mediaConfig", JSONObject.class);
        String url = "";
        String key  = "玩法库";
        try {
            JSONObject playLibConfig = config.getJSONObject("playlibConfig");
            if (playLibConfig != null) {
                // When playlibConfig exists but lacks a key, fastjson's getString returns null,
                // and that null replaces the default.
                url = playLibConfig.getString("url");
                key = playLibConfig.getString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TITLE, key);
        return newInstance(bundle);
    }

    @Override
    public String getTitle2() {
        // Returns the "highlightImage" string from the same config object, or an empty string when
        // it can't be read.
        String url = "";
        JSONObject config = ConfigCenter.getInstance()
                .getConfigSync(CreativeFacade.getAppContext(), "mediaConfig", JSONObject.class);
        try {
            JSONObject playLibConfig = config.getJSONObject("playlibConfig");
            if (playLibConfig != null) {
                url = playLibConfig.getString("highlightImage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public String getSubtitle() {
        // Returns the "normalImage" string, with the same empty-string fallback as getTitle2.
        String url = "";
        JSONObject config = ConfigCenter.getInstance()
                .getConfigSync(CreativeFacade.getAppContext(), "mediaConfig", JSONObject.class);
        try {
            JSONObject playLibConfig = config.getJSONObject("playlibConfig");
            if (playLibConfig != null) {
                url = playLibConfig.getString("normalImage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public String getKey() {
        JSONObject config = ConfigCenter.getInstance()
                .getConfigSync(CreativeFacade.getAppContext(), "mediaConfig", JSONObject.class);
        String key  = "玩法库";
        try {
            JSONObject playLibConfig = config.getJSONObject("playlibConfig");
            if (playLibConfig != null) {
                key = playLibConfig.getString("name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public void finish() {
        // finish in WebViewFragment has an empty body, so notifying a callback is the only effect
        // here.
        super.finish();
        if (captureCallback != null) {
            captureCallback.onFinish();
        } else {
            FragmentActivity activity = getActivity();
            try {
                // Any exception from the provider, including a null callback it returns, is caught
                // and printed, so finishing never throws.
                if (activity instanceof CaptureCallbackProvider) {
                    CaptureCallbackProvider provider = (CaptureCallbackProvider) activity;
                    provider.getCaptureCallback().onFinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
