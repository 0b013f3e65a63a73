package com.jalnelix.android.lib.media.base.flow;

/**
 * The settings a capture step runs with. Each kind of step (choose, edit, ...) extends it with
 * its own defaults.
 */
public interface CaptureConfig extends CaptureRequest2 {

    /**
     * The business that started the flow.
     */
    default String getScope() {
        return "";
    }
}
