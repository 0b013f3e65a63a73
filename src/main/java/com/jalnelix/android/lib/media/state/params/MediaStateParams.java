/*
 * Holds the state of one media item in the flow: its position index, asset, active and ready
 * flags, creative config, crop and extra parameters and a context. Unlike CreativeStateParams, it
 * takes crop and extra parameters as finished objects rather than parsing them from JSON. reset
 * clears only the context, cropParams and the ready flag. index, active, asset, creativeConfig and
 * extraParams keep their values.
 */
package com.jalnelix.android.lib.media.state.params;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

/**
 * 存储有关创作生命周期的相关参数，例如初始化的入口参数
 *
 */
public class MediaStateParams implements StateParams {

    /**位置**/
    private int index;
    /**素材**/
    private AssetInterface asset;
    private boolean active;
    private CreativeConfig creativeConfig;

    private boolean ready;

    private ExtraCropModeParams cropParams;

    private ExtraParams extraParams;

    private Context context;

    @Override
    public CaptureConfig getFlowConfig() {
        return getCreativeConfig();
    }

    @Deprecated
    public AssetInterface getAsset() {
        return asset;
    }

    @Deprecated
    public void setAsset(AssetInterface asset) {
        this.asset = asset;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Because of the cast, a CaptureConfig that is not a CreativeConfig throws ClassCastException
     * here rather than later.
     */
    public void setCreativeConfig(CaptureConfig config) {
        this.creativeConfig = (CreativeConfig) config;
    }

    public ExtraCropModeParams getCropParams() {
        return cropParams;
    }

    public void setCropParams(ExtraCropModeParams cropParams) {
        this.cropParams = cropParams;
    }

    public ExtraParams getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(ExtraParams extraParams) {
        this.extraParams = extraParams;
    }

    public CreativeConfig getCreativeConfig() {
        return creativeConfig;
    }

    @Override
    public void reset() {
        context = null;
        // ready goes back to false, so a reset item reports not ready until setReady(true) is
        // called again.
        ready = false;
        cropParams = null;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
