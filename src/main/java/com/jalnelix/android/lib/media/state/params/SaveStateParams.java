/*
 * Holds a creative config and a context for a save step. The save-to-disk choice is written
 * straight into the config rather than kept in a field of its own, and reset clears only the
 * context.
 */
package com.jalnelix.android.lib.media.state.params;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

public class SaveStateParams implements StateParams {
    private CreativeConfig creativeConfig;

    @Override
    public CaptureConfig getFlowConfig() {
        return getCreativeConfig();
    }

    /**
     * Call setCreativeConfig first, because when no config is set the flag is dropped.
     */
    public void setSaveToDisk(boolean b) {
        if (creativeConfig != null) {
            creativeConfig.setSave2Disk(b);
        }
    }

    public void setCreativeConfig(CaptureConfig config) {
        this.creativeConfig = (CreativeConfig) config;
    }

    public CreativeConfig getCreativeConfig() {
        return creativeConfig;
    }

    private Context context;

    @Override
    public void reset() {
        context = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
