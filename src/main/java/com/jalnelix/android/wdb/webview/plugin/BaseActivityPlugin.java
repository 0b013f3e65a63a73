/*
 * Base for bridge plugins that lets getActivity fall back to the application's top activity when
 * the plugin holds none. This lets subclasses show UI even when they were built from an
 * application context.
 */
package com.jalnelix.android.wdb.webview.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.fenvolin.compat.BaseApplication;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

public abstract class BaseActivityPlugin extends AbsPlugin {

    public BaseActivityPlugin(Context context) {
        super(context);
    }

    @Override
    protected Activity getActivity() {
        Activity activity = super.getActivity();
        if (activity != null){
            return activity;
        }
        // Both checks must pass; otherwise the null activity from the parent is returned.
        if (getContext() instanceof Application && getContext() instanceof BaseApplication){
            return ((BaseApplication) getContext()).getTopicActivity();
        }

        return activity;
    }
}
