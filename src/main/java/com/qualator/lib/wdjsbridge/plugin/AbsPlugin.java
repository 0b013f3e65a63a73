package com.qualator.lib.wdjsbridge.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

/**
 * Plugin bound to the context of the page that made its bridge.
 */
public abstract class AbsPlugin<T extends ICallback> implements IPlugin<T> {
    private final Context mContext;

    public AbsPlugin(Context context) {
        this.mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * The activity the context is or wraps; null for an application context.
     */
    protected Activity getActivity() {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
