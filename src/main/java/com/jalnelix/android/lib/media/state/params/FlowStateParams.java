/*
 * Per-state parameters expose a typed configuration and can be cleared by reset.
 */
package com.jalnelix.android.lib.media.state.params;

import com.jalnelix.android.lib.media.base.flow.FlowConfig;

/**
 * 各状态的参数
 */
public interface FlowStateParams<C extends FlowConfig> {

    C getConfig();

    void reset();
}
