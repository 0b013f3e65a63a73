package com.jalnelix.android.lib.lifecycle.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The application lifecycle as a fragment reports to it: each fragment step goes to the
 * dispatcher by the step's name.
 */
interface AppLifecycle {

    Dispatcher getDispatcher();

    interface Dispatcher {
        void onAttach(Fragment fragment, Activity activity);

        void onAttach(Fragment fragment, Context context);

        void onCreate(Fragment fragment, Bundle savedInstanceState);

        void onCreateView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

        void onActivityCreated(Fragment fragment, Bundle savedInstanceState);

        void onSaveInstanceState(Fragment fragment, Bundle outState);

        void onStart(Fragment fragment);

        void onStop(Fragment fragment);

        void onFragmentResume(Fragment fragment);

        void onFragmentPause(Fragment fragment);

        void onDestroyView(Fragment fragment);

        void onDestroy(Fragment fragment);

        void onDetach(Fragment fragment);

        void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);

        void onConfigurationChanged(Fragment fragment, Configuration newConfig);
    }

    /**
     * Hands each step to the matching FragmentCallbacks event.
     */
    final class CallbacksDispatcher implements Dispatcher {
        private final FragmentCallbacks callbacks;

        CallbacksDispatcher(FragmentCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        @Override
        public void onAttach(Fragment fragment, Activity activity) {
            callbacks.onFragmentAttachActivity(fragment, activity);
        }

        @Override
        public void onAttach(Fragment fragment, Context context) {
            callbacks.onFragmentAttachContext(fragment, context);
        }

        @Override
        public void onCreate(Fragment fragment, Bundle savedInstanceState) {
            callbacks.onFragmentCreate(fragment, savedInstanceState);
        }

        @Override
        public void onCreateView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            callbacks.onFragmentCreateView(fragment, inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Fragment fragment, Bundle savedInstanceState) {
            callbacks.onFragmentActivityCreated(fragment, savedInstanceState);
        }

        @Override
        public void onSaveInstanceState(Fragment fragment, Bundle outState) {
            callbacks.onFragmentSaveInstanceState(fragment, outState);
        }

        @Override
        public void onStart(Fragment fragment) {
            callbacks.onFragmentStart(fragment);
        }

        @Override
        public void onStop(Fragment fragment) {
            callbacks.onFragmentStop(fragment);
        }

        @Override
        public void onFragmentResume(Fragment fragment) {
            callbacks.onFragmentResume(fragment);
        }

        @Override
        public void onFragmentPause(Fragment fragment) {
            callbacks.onFragmentPause(fragment);
        }

        @Override
        public void onDestroyView(Fragment fragment) {
            callbacks.onFragmentDestroyView(fragment);
        }

        @Override
        public void onDestroy(Fragment fragment) {
            callbacks.onFragmentDestroy(fragment);
        }

        @Override
        public void onDetach(Fragment fragment) {
            callbacks.onFragmentDetach(fragment);
        }

        @Override
        public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
            callbacks.onFragmentActivityResult(fragment, requestCode, resultCode, data);
        }

        @Override
        public void onConfigurationChanged(Fragment fragment, Configuration newConfig) {
            callbacks.onFragmentConfigurationChanged(fragment, newConfig);
        }
    }
}
