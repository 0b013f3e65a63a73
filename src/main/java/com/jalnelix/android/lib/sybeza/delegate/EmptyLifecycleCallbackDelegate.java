/*
 * Gives empty bodies for the five activity lifecycle callbacks of ITrickDelegate, so subclasses
 * override only the ones they need while the other methods stay abstract.
 */
package com.jalnelix.android.lib.sybeza.delegate;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

abstract public class EmptyLifecycleCallbackDelegate implements ITrickDelegate {

    @Override
    public void onActivityPaused(AppCompatActivity activity) {

    }

    @Override
    public void onActivityStopped(AppCompatActivity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(AppCompatActivity activity, Bundle bundle) {

    }

    @Override
    public void onActivityResumed(AppCompatActivity activity) {

    }

    @Override
    public void onActivityStarted(AppCompatActivity activity) {

    }
}
