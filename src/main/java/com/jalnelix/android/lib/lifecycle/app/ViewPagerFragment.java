/*
 * A fragment base that forwards each lifecycle callback, after the base Fragment behaviour runs,
 * to the dispatcher of the application's AppLifecycle, looked up through AppLifecycleHelper on
 * every call. It also turns visibility-hint changes into fragment resume and pause events, using
 * isCreated so that a pause is reported only once onCreate has run. Its spm identity is the
 * runtime class name.
 */
package com.jalnelix.android.lib.lifecycle.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewPagerFragment extends SPMFragment {

    /**
     * Set once onCreate has been dispatched; nothing in this class resets it.
     */
    protected boolean isCreated = false;

    /**
     * Not cached: every callback repeats this lookup from the given application.
     */
    private AppLifecycle getAppLifecycle(Application application) {
        return AppLifecycleHelper.getInstance(application).getAppLifecycle();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getAppLifecycle(activity.getApplication()).getDispatcher().onAttach(this, activity);
    }

    @Override
    public void onAttach(Context context) {
        // The AndroidX base onAttach(Context) calls onAttach(Activity) when the host is an
        // activity, so the dispatcher hears the Activity variant first and this Context variant
        // second.
        super.onAttach(context);
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onAttach(this, context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onCreate(this, savedInstanceState);
        // Marked only after the dispatcher has seen onCreate, so setUserVisibleHint(false)
        // arriving before that reports no pause.
        isCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is returned unchanged; the dispatcher is only notified and cannot replace
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onCreateView(this, inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onSaveInstanceState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onStop(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onDestroyView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onDestroy(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onDetach(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getAppLifecycle(getActivity().getApplication()).getDispatcher().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints can arrive while getActivity() is null, when no application is reachable; such
        // changes are dropped.
        if (getActivity() == null) {
            return;
        }
        // Example: a pager showing this page calls setUserVisibleHint(true) and a resume is
        // reported at once; swiping away calls it with false and a pause is reported, but only if
        // onCreate already ran.
        if (isVisibleToUser) {
            onFragmentResume(getActivity().getApplication());
        } else {
            if (!isCreated) {
                return;
            }
            onFragmentPause(getActivity().getApplication());
        }
    }

    /**
     * Public so subclasses can report visibility from other callbacks, as ViewPagerFragment2 does
     * from onResume and onPause.
     */
    public void onFragmentResume(Application application) {
        getAppLifecycle(application).getDispatcher().onFragmentResume(this);
    }

    public void onFragmentPause(Application application) {
        getAppLifecycle(application).getDispatcher().onFragmentPause(this);
    }

    @Override
    public String spm() {
        // Returns the fully qualified runtime class name, so each subclass gets its own spm unless
        // it overrides this.
        return getClass().getName();
    }
}
