package com.jalnelix.android.lib.media.base.flow;

/**
 * The video generation's name for the callback of a processing flow.
 */
public interface ProcessFlowCallback<A> extends ProcessCallback<A> {
}
