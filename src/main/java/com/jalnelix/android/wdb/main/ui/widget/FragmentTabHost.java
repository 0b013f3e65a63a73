package com.jalnelix.android.wdb.main.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentManager;

/**
 * The main page's tab host: one fragment per tab, and an interceptor asked before each switch to
 * another tab, which may refuse it.
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    /**
     * Asked before the host switches to another tab.
     */
    public interface b {
        /**
         * @return true to keep the current tab
         */
        boolean onBeforeTabChanged(int index);
    }

    private b tabChangeInterceptor;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the host to the fragment manager and the container its tab fragments go in.
     */
    public void a(Context context, FragmentManager manager, int containerId) {
        setup(context, manager, containerId);
    }

    /**
     * Adds a tab showing a new instance of the fragment class, made with the given arguments.
     */
    public void a(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        addTab(tabSpec, fragmentClass, args);
    }

    public void setTabChangeInterceptor(b interceptor) {
        this.tabChangeInterceptor = interceptor;
    }

    @Override
    public void setCurrentTab(int index) {
        if (index != getCurrentTab() && tabChangeInterceptor != null
                && tabChangeInterceptor.onBeforeTabChanged(index)) {
            return;
        }
        super.setCurrentTab(index);
    }
}
