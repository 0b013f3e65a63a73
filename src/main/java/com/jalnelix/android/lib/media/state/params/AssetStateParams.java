/*
 * Holds an asset, its CreativeConfig and a context for one step of the capture flow. getFlowConfig
 * returns the same CreativeConfig that setCreativeConfig stored. reset clears only the context, so
 * the asset and the config keep their values after a reset.
 */
package com.jalnelix.android.lib.media.state.params;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

/**
 * 素材的相关生命周期参数
 */
public class AssetStateParams implements StateParams {

    private AssetInterface asset;
    private CreativeConfig creativeConfig;
    private Context context;

    @Override
    public CaptureConfig getFlowConfig() {
        return getCreativeConfig();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAsset(AssetInterface asset) {
        this.asset = asset;
    }

    public AssetInterface getAsset() {
        return asset;
    }

    /**
     * The cast throws ClassCastException unless config is a CreativeConfig; a null config is
     * stored as null.
     */
    public void setCreativeConfig(CaptureConfig config) {
        this.creativeConfig = (CreativeConfig) config;
    }

    public CreativeConfig getCreativeConfig() {
        return creativeConfig;
    }

    @Override
    public void reset() {
        context = null;
    }
}
