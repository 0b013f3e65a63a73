package com.jalnelix.android.lib.lifecycle.app;

/**
 * The activity and fragment lifecycle events the dispatcher reports.
 */
public enum LifecycleState {
    OnAttach,
    OnCreate,
    OnCreateView,
    OnActivityCreated,
    OnStart,
    OnResume,
    OnPause,
    OnStop,
    OnSaveInstanceState,
    OnDestroyView,
    OnDestroy,
    OnDetach,
    OnActivityResult,
    OnConfigurationChanged,
}
