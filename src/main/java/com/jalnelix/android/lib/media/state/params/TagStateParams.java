package com.jalnelix.android.lib.media.state.params;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.flow.FlowConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签状态的参数
 */
public class TagStateParams implements FlowStateParams {

    private Context context;
    // 创作参数配置
    private CreativeConfig creativeConfig;

    /**
     * Starts as an empty list. After reset it is null until setTags is called again.
     */
    private List<String> tags = new ArrayList<>();

    @Override
    public FlowConfig getConfig() {
        return getCreativeConfig();
    }

    public void setCreativeConfig(FlowConfig config) {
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

    public List<String> getTags() {
        return tags;
    }

    /**
     * Stores the caller's list itself, so a later reset also empties that caller's list.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Empties the list object before dropping it. Anyone still holding the same list sees it empty
     * afterwards.
     */
    @Override
    public void reset() {
        if (tags != null) {
            this.tags.clear();
            this.tags = null;
        }
    }
}
