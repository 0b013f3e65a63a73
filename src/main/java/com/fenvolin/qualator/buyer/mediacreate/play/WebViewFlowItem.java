/*
 * Declares a FlowConfig implementation that adds no members of its own.
 */
package com.fenvolin.qualator.buyer.mediacreate.play;

import com.jalnelix.android.lib.media.base.flow.FlowConfig;

public class WebViewFlowItem implements FlowConfig {
}
