/*
 * Forwards Android activity lifecycle events, plus fragment events passed into its
 * FragmentCallbacks methods, to two registries: LifecycleListener objects and LifecycleCallback
 * objects. Once register hooks the callbacks into the Application, each event packs its arguments
 * into a new Parameter. The event is delivered first to every listener and then to every callback.
 * Each loop iterates over a snapshot copy taken under that list's lock. The callbacks object holds
 * the dispatcher only weakly, and destroy unregisters it and empties both lists.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.lifecycle.core.LifecycleCallback;
import com.jalnelix.android.lib.lifecycle.core.LifecycleListener;
import com.jalnelix.android.lib.lifecycle.core.LifecycleSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AppLifecycleDispatcher implements LifecycleSource, AppLifecycle {
    /**
     * Guarded by its own monitor. It holds no two equal entries, and insertion order is delivery
     * order.
     */
    private final ArrayList<LifecycleListener> listeners = new ArrayList();
    /**
     * Guarded separately from the listeners, so registering in one list never waits on the other.
     */
    private final ArrayList<LifecycleCallback> fragmentCallbacks = new ArrayList();
    private final Application application;
    /**
     * This one instance is registered with the Application, exposed through getCallbacks and
     * wrapped by getDispatcher. Because of that, destroy unregisters exactly what register added.
     */
    private final ActivityCallbacks callbacks;

    public AppLifecycleDispatcher(Application application) {
        this.application = application;
        this.callbacks = new ActivityCallbacks(this);
    }

    @Override
    public void addLifecycleListener(LifecycleListener lifecycleListener) {
        synchronized (this.listeners) {
            // contains compares by equals, so adding an equal listener twice leaves a single entry
            // and delivers each event once.
            if (!this.listeners.contains(lifecycleListener)) {
                this.listeners.add(lifecycleListener);
            }
        }
    }

    @Override
    public void removeLifecycleListener(LifecycleListener lifecycleListener) {
        synchronized (this.listeners) {
            // Removing a listener that was never added leaves the list unchanged.
            this.listeners.remove(lifecycleListener);
        }
    }

    @Override
    public void addLifecycleCallback(LifecycleCallback lifecycleCallback) {
        synchronized (this.fragmentCallbacks) {
            // Like the listener list, an equal callback already present is not added again.
            if (!this.fragmentCallbacks.contains(lifecycleCallback)) {
                this.fragmentCallbacks.add(lifecycleCallback);
            }
        }
    }

    @Override
    public void removeLifecycleCallback(LifecycleCallback lifecycleCallback) {
        synchronized (this.fragmentCallbacks) {
            this.fragmentCallbacks.remove(lifecycleCallback);
        }
    }

    @Override
    public void register() {
        // Activity events start arriving only after this call. Fragment events arrive only when
        // something invokes the FragmentCallbacks methods on the object from getCallbacks.
        this.application.registerActivityLifecycleCallbacks(this.callbacks);
    }

    @Override
    public void release() {
        // release and destroy behave identically.
        this.destroy();
    }

    @Override
    public void destroy() {
        // The activity callbacks are unregistered before the lists are cleared, so no new activity
        // event arrives during teardown. A fragment event that arrives later finds both lists
        // empty and reaches nobody.
        synchronized (this.callbacks) {
            this.application.unregisterActivityLifecycleCallbacks(this.callbacks);
        }
        synchronized (this.listeners) {
            this.listeners.clear();
        }
        synchronized (this.fragmentCallbacks) {
            this.fragmentCallbacks.clear();
        }
    }

    /**
     * The copy is made under the lock, and dispatch then iterates without holding it. A receiver
     * can therefore add or remove listeners during a callback without disturbing the loop, and
     * delivery never runs while this lock is held.
     */
    private List<LifecycleListener> copyListeners() {
        synchronized (this.listeners) {
            return new ArrayList(this.listeners);
        }
    }

    /**
     * Returns the same shared instance typed as FragmentCallbacks, so fragment-side code can feed
     * events into this dispatcher.
     */
    FragmentCallbacks getCallbacks() {
        return this.callbacks;
    }

    @Override
    public Dispatcher getDispatcher() {
        // A new CallbacksDispatcher is created on every call, and each one wraps the same shared
        // callbacks.
        return new CallbacksDispatcher(this.callbacks);
    }

    private List<LifecycleCallback> copyFragmentCallbacks() {
        synchronized (this.fragmentCallbacks) {
            return new ArrayList(this.fragmentCallbacks);
        }
    }

    /**
     * Receives platform activity callbacks and fragment callbacks. Each method builds a new
     * Parameter from its arguments under named keys and routes the event with a LifecycleState to
     * one of the two dispatch methods below.
     */
    private static final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks, FragmentCallbacks {
        /**
         * Held weakly so that the Application's registration does not keep the dispatcher alive.
         * If the dispatcher has been collected, events are dropped.
         */
        private final WeakReference<AppLifecycleDispatcher> owner;

        public ActivityCallbacks(AppLifecycleDispatcher appLifecycleDispatcher) {
            this.owner = new WeakReference(appLifecycleDispatcher);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Parameter parameter = new Parameter();
            // The Bundle is stored as given; Android passes null when the activity is not being
            // recreated.
            parameter.set(Parameter.Key.SaveInstanceState, savedInstanceState);
            this.dispatchActivityEvent(LifecycleState.OnCreate, activity, parameter);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Parameter parameter = new Parameter();
            // Events with no arguments still get an empty Parameter of their own, so receivers
            // never see null.
            this.dispatchActivityEvent(LifecycleState.OnStart, activity, parameter);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Parameter parameter = new Parameter();
            this.dispatchActivityEvent(LifecycleState.OnResume, activity, parameter);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Parameter parameter = new Parameter();
            this.dispatchActivityEvent(LifecycleState.OnPause, activity, parameter);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Parameter parameter = new Parameter();
            this.dispatchActivityEvent(LifecycleState.OnStop, activity, parameter);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.SaveInstanceState, outState);
            this.dispatchActivityEvent(LifecycleState.OnSaveInstanceState, activity, parameter);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Parameter parameter = new Parameter();
            this.dispatchActivityEvent(LifecycleState.OnDestroy, activity, parameter);
        }

        @Override
        public void onFragmentAttachActivity(Fragment fragment, Activity activity) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.Activity, activity);
            this.dispatchFragmentEvent(LifecycleState.OnAttach, fragment, parameter);
        }

        @Override
        public void onFragmentAttachContext(Fragment fragment, Context context) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.Context, context);
            this.dispatchFragmentEvent(LifecycleState.OnAttach, fragment, parameter);
        }

        @Override
        public void onFragmentCreate(Fragment fragment, Bundle savedInstanceState) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.SaveInstanceState, savedInstanceState);
            this.dispatchFragmentEvent(LifecycleState.OnCreate, fragment, parameter);
        }

        @Override
        public void onFragmentCreateView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.Inflater, inflater);
            parameter.set(Parameter.Key.Container, container);
            parameter.set(Parameter.Key.SaveInstanceState, savedInstanceState);
            this.dispatchFragmentEvent(LifecycleState.OnCreateView, fragment, parameter);
        }

        @Override
        public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.SaveInstanceState, savedInstanceState);
            this.dispatchFragmentEvent(LifecycleState.OnActivityCreated, fragment, parameter);
        }

        @Override
        public void onFragmentSaveInstanceState(Fragment fragment, Bundle outState) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.SaveInstanceState, outState);
            this.dispatchFragmentEvent(LifecycleState.OnSaveInstanceState, fragment, parameter);
        }

        @Override
        public void onFragmentStart(Fragment fragment) {
            Parameter parameter = new Parameter();
            this.dispatchFragmentEvent(LifecycleState.OnStart, fragment, parameter);
        }

        @Override
        public void onFragmentStop(Fragment fragment) {
            Parameter parameter = new Parameter();
            this.dispatchFragmentEvent(LifecycleState.OnStop, fragment, parameter);
        }

        @Override
        public void onFragmentResume(Fragment fragment) {
            Parameter parameter = new Parameter();
            this.dispatchFragmentEvent(LifecycleState.OnResume, fragment, parameter);
        }

        @Override
        public void onFragmentPause(Fragment fragment) {
            Parameter parameter = new Parameter();
            this.dispatchFragmentEvent(LifecycleState.OnPause, fragment, parameter);
        }

        @Override
        public void onFragmentDestroyView(Fragment fragment) {
            Parameter parameter = new Parameter();
            this.dispatchFragmentEvent(LifecycleState.OnDestroyView, fragment, parameter);
        }

        @Override
        public void onFragmentDestroy(Fragment fragment) {
            Parameter parameter = new Parameter();
            this.dispatchFragmentEvent(LifecycleState.OnDestroy, fragment, parameter);
        }

        @Override
        public void onFragmentDetach(Fragment fragment) {
            Parameter parameter = new Parameter();
            this.dispatchFragmentEvent(LifecycleState.OnDetach, fragment, parameter);
        }

        @Override
        public void onFragmentActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.RequestCode, requestCode);
            parameter.set(Parameter.Key.ResultCode, resultCode);
            parameter.set(Parameter.Key.IntentData, data);
            this.dispatchFragmentEvent(LifecycleState.OnActivityResult, fragment, parameter);
        }

        @Override
        public void onFragmentConfigurationChanged(Fragment fragment, Configuration newConfig) {
            Parameter parameter = new Parameter();
            parameter.set(Parameter.Key.Configuration, newConfig);
            this.dispatchFragmentEvent(LifecycleState.OnConfigurationChanged, fragment, parameter);
        }

        /**
         * One Parameter object reaches every receiver. Listeners get the activity as the event
         * source through lifecycleCallback, and then callbacks get it through onActivityEvent. An
         * exception thrown by any receiver stops delivery to the receivers after it.
         */
        private void dispatchActivityEvent(LifecycleState state, Activity activity, Parameter parameter) {
            AppLifecycleDispatcher dispatcher = this.owner.get();
            // The weak reference has been cleared because the dispatcher was collected, so the
            // event is discarded silently.
            if (dispatcher == null) {
                return;
            }
            Iterator iterator = dispatcher.copyListeners().iterator();

            while (iterator.hasNext()) {
                LifecycleListener listener = (LifecycleListener) iterator.next();
                listener.lifecycleCallback(state, activity, parameter);
            }

            // The raw Iterator variable is reused for the second list, and each element is cast to
            // that list's element type.
            iterator = dispatcher.copyFragmentCallbacks().iterator();

            while (iterator.hasNext()) {
                LifecycleCallback listener = (LifecycleCallback) iterator.next();
                listener.onActivityEvent(state, activity, parameter);
            }

        }

        /**
         * Mirrors dispatchActivityEvent with the fragment as the source and onFragmentEvent for
         * callbacks, using the same order, the same snapshots and the same shared Parameter.
         */
        private void dispatchFragmentEvent(LifecycleState state, Fragment fragment, Parameter parameter) {
            AppLifecycleDispatcher dispatcher = this.owner.get();
            if (dispatcher == null) {
                return;
            }
            Iterator iterator = dispatcher.copyListeners().iterator();

            while (iterator.hasNext()) {
                LifecycleListener listener = (LifecycleListener) iterator.next();
                listener.lifecycleCallback(state, fragment, parameter);
            }

            iterator = dispatcher.copyFragmentCallbacks().iterator();

            while (iterator.hasNext()) {
                LifecycleCallback listener = (LifecycleCallback) iterator.next();
                listener.onFragmentEvent(state, fragment, parameter);
            }

        }
    }
}
