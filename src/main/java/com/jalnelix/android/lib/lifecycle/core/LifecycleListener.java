package com.jalnelix.android.lib.lifecycle.core;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;

/**
 * Receives every activity and fragment lifecycle event of the application.
 */
public interface LifecycleListener {
    void lifecycleCallback(LifecycleState state, Activity activity, Parameter parameter);

    void lifecycleCallback(LifecycleState state, Fragment fragment, Parameter parameter);
}
