package com.jalnelix.android.lib.sybeza.delegate.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lifecycle callbacks that a delegate needs not handle do nothing.
 */
public abstract class EmptyLifecycleCallbackDelegate implements ITrickDelegate {

    @Override
    public void onActivityStarted(AppCompatActivity activity) {
    }

    @Override
    public void onActivityResumed(AppCompatActivity activity) {
    }

    @Override
    public void onActivityPaused(AppCompatActivity activity) {
    }

    @Override
    public void onActivityStopped(AppCompatActivity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(AppCompatActivity activity, Bundle outState) {
    }
}
