package com.jalnelix.android.lib.media.state.params;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表的生命周期相关参数
 */
public class ListStateParams implements StateParams {
    /**列表素材**/
    private List<String> items = new ArrayList<>();
    /**
     * Context and config are not touched by reset.
     */
    private Context context;
    private CreativeConfig creativeConfig;

    @Override
    public CaptureConfig getFlowConfig() {
        return getCreativeConfig();
    }

    public void setCreativeConfig(CaptureConfig config) {
        this.creativeConfig = (CreativeConfig) config;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public CreativeConfig getCreativeConfig() {
        return creativeConfig;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public void reset() {
        // The list is replaced with a new empty one. Any list passed to setItems is left
        // untouched for its other holders, and getItems returns an empty list afterwards.
        items = new ArrayList<>();
    }
}
