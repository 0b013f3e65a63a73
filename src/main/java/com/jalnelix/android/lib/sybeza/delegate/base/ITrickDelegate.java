/*
 * Defines the trick delegate contract that SybeZa attaches and detaches through onAdded and
 * onRemove. It covers loading web or image content for a page, optionally with a
 * LoadStatusListener, an actId or a location, and injecting, refreshing and destroying the overlay
 * layout of each activity. It also covers matching search keywords and following activity
 * lifecycle callbacks.
 */
package com.jalnelix.android.lib.sybeza.delegate.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.impl.LoadStatusListener;

public interface ITrickDelegate {

    void onAdded(SybeZa sybeZa);

    void onRemove(SybeZa sybeZa);

    void updateConfigData();

    void load(Object context, String page);

    void load(Object context, String page, LoadStatusListener loadStatusListener);

    void load(Object context, String page, long actId);

    void load(Object context, String page, LoadStatusListener loadStatusListener, long actId);

    void loadImg(final Object context, final String page, final String imgUrl);

    void loadImg(Object context, String page, String imgUrl, long actId, String location);

    void addDynamicNextAction(String page, String nextPage);

    /**
     * newConfig tells the implementation that the config itself changed, so existing views must be
     * checked again instead of kept.
     */
    void updateTrickViewByConfig(TrickFrameLayout trickFrameLayout, boolean newConfig);

    TrickFrameLayout injectTrickView(AppCompatActivity activity);

    void destroyTrickView(AppCompatActivity activity);

    void matchKeyword(Object targetFragment, String keyword);

    void matchKeyword(Object targetFragment, String keyword, boolean keepCurrent);

    void onActivityStarted(AppCompatActivity activity);

    void onActivityResumed(AppCompatActivity activity);

    void onActivityPaused(AppCompatActivity activity);

    void onActivityStopped(AppCompatActivity activity);

    void onActivitySaveInstanceState(AppCompatActivity activity, Bundle outState);
}
