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
 * Fragment lifecycle events, as a fragment reports them to the dispatcher.
 */
interface FragmentCallbacks {
    void onFragmentAttachActivity(Fragment fragment, Activity activity);

    void onFragmentAttachContext(Fragment fragment, Context context);

    void onFragmentCreate(Fragment fragment, Bundle savedInstanceState);

    void onFragmentCreateView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);

    void onFragmentSaveInstanceState(Fragment fragment, Bundle outState);

    void onFragmentStart(Fragment fragment);

    void onFragmentStop(Fragment fragment);

    void onFragmentResume(Fragment fragment);

    void onFragmentPause(Fragment fragment);

    void onFragmentDestroyView(Fragment fragment);

    void onFragmentDestroy(Fragment fragment);

    void onFragmentDetach(Fragment fragment);

    void onFragmentActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data);

    void onFragmentConfigurationChanged(Fragment fragment, Configuration newConfig);
}
