package com.jalnelix.android.lib.sybeza.view;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * A trick view shown by TrickFrameLayout and the page view it follows.
 */
public class ViewContact<T extends View> {

    public T childView;

    public WeakReference<View> aimView;
}
