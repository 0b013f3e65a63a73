/*
 * Callback that receives a view with its old and new state bit sets.
 */
package com.jalnelix.android.lib.sybeza.view.impl;

import android.view.View;

public interface OnTrickStateChangeListener<V extends View> {
    /**
     * 当图标状态改变时
     */
    void onStateChange(V trickView, int oldState, int newState);
}
