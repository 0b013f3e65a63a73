package com.jalnelix.android.lib.lifecycle.core;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;

/**
 * Told of each lifecycle event after the LifecycleListeners.
 */
public interface LifecycleCallback {
    void onActivityEvent(LifecycleState state, Activity activity, Parameter parameter);

    void onFragmentEvent(LifecycleState state, Fragment fragment, Parameter parameter);
}
