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
     * Starts as an empty list, and reset replaces it with a new empty one.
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
     * Stores a copy of the caller's list, so a later reset leaves that caller's list untouched.
     */
    public void setTags(List<String> tags) {
        this.tags = tags == null ? null : new ArrayList<>(tags);
    }

    /**
     * Replaces the list with a new empty one, so getTags does not return null afterwards.
     */
    @Override
    public void reset() {
        this.tags = new ArrayList<>();
        this.context = null;
    }
}
