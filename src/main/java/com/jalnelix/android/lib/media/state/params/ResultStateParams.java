/*
 * Holds the state of a result step: a label, a total count, a position, the creative config, a
 * context and an enabled flag. reset clears the context and sets enabled back to true, which is
 * its starting value. The label, total, position and config survive a reset.
 */
package com.jalnelix.android.lib.media.state.params;

import android.content.Context;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

public class ResultStateParams implements StateParams {
    private String label;
    private int total;
    private int position;
    private CreativeConfig creativeConfig;
    private Context context;
    private boolean enabled = true;

    @Override
    public CaptureConfig getFlowConfig() {
        return getCreativeConfig();
    }

    public CreativeConfig getCreativeConfig() {
        return creativeConfig;
    }

    @Override
    public void reset() {
        this.context = null;
        enabled = true;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Result codes named none, OK and cancel, with the values 0, 1 and 2.
     */
    public static final int CODE_NONE = 0;
    public static final int CODE_OK = 1;
    public static final int CODE_CANCEL = 2;

    public void setCreativeConfig(CaptureConfig config) {
        this.creativeConfig = (CreativeConfig) config;
    }

    /**
     * The annotation declares no elements and no retention, so Java's default class-file retention
     * applies.
     */
    public @interface ResultCode {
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
}
