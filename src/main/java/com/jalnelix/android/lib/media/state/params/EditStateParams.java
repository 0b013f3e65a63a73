/*
 * Holds the edit state's inputs: context, creative configuration, enabled and loaded flags, an
 * asset, an index and crop parameters, all filled through setters. getConfig exposes the creative
 * configuration through the FlowStateParams contract. reset clears only the context, the loaded
 * flag and the crop parameters, so configuration, asset, index and enabled survive a reset.
 */
package com.jalnelix.android.lib.media.state.params;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.flow.FlowConfig;

/**
 * 编辑状态的参数
 */
public class EditStateParams implements FlowStateParams {
    private Context context;
    // 创作参数配置
    private CreativeConfig creativeConfig;
    private boolean enabled;
    private AssetInterface asset;
    private int index;
    private boolean loaded;

    // 定制化裁切功能需要用到的一些参数
    private ExtraCropModeParams cropParams;

    @Override
    public FlowConfig getConfig() {
        // Returns null until setCreativeConfig has been called.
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A FlowConfig that is not a CreativeConfig makes this cast throw ClassCastException, while
     * null is stored as is.
     */
    public void setCreativeConfig(FlowConfig config) {
        this.creativeConfig = (CreativeConfig) config;
    }

    public ExtraCropModeParams getCropParams() {
        return cropParams;
    }

    public void setCropParams(ExtraCropModeParams cropParams) {
        this.cropParams = cropParams;
    }

    public CreativeConfig getCreativeConfig() {
        return creativeConfig;
    }

    @Override
    public void reset() {
        context = null;
        // After a reset, isLoaded returns false until setLoaded(true) is called again.
        loaded = false;
        cropParams = null;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
