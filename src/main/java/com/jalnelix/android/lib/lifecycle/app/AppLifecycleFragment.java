package com.jalnelix.android.lib.lifecycle.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A Fragment that reports each of its lifecycle steps, after the step itself, to the
 * application's lifecycle dispatcher, so listeners see fragment events as they see activity ones.
 * It is an SPMFragment, so page tracking and emergency tips read its spm.
 */
public class AppLifecycleFragment extends SPMFragment {

    private FragmentCallbacks callbacks(Context context) {
        Context appContext = context == null ? null : context.getApplicationContext();
        if (!(appContext instanceof Application)) {
            return null;
        }
        return AppLifecycleHelper.getInstance((Application) appContext).getAppLifecycle().getCallbacks();
    }

    private FragmentCallbacks callbacks() {
        return callbacks(getContext());
    }

    @Override
    public String spm() {
        // The default spm is the fully qualified class name.
        return getClass().getName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentCallbacks c = callbacks(context);
        if (c != null) {
            c.onFragmentAttachContext(this, context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentCreate(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentCreateView(this, inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentActivityCreated(this, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentStart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentPause(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentStop(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentSaveInstanceState(this, outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentDestroyView(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentDestroy(this);
        }
    }

    @Override
    public void onDetach() {
        FragmentCallbacks c = callbacks();
        super.onDetach();
        if (c != null) {
            c.onFragmentDetach(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FragmentCallbacks c = callbacks();
        if (c != null) {
            c.onFragmentConfigurationChanged(this, newConfig);
        }
    }
}
