/*
 * Contract for state holders: reset clears their state, and getFlowConfig returns their config.
 */
package com.jalnelix.android.lib.media.state.params;

import com.jalnelix.android.lib.media.base.flow.CaptureConfig;

/**
 * 定义状态参数接口，指出每个参数必须做各自的清除操作。
 */
public interface StateParams<C extends CaptureConfig> {

    void reset();
    C getFlowConfig();

}
