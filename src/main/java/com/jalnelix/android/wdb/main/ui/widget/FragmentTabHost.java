package com.jalnelix.android.wdb.main.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main page's tab host: one fragment per tab, and an interceptor asked before each switch to
 * another tab, which may refuse it.
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    /**
     * Asked before the host switches to another tab.
     */
    public interface TabChangeInterceptor {
        /**
         * @return true to keep the current tab
         */
        boolean onBeforeTabChanged(int index);
    }

    private TabChangeInterceptor tabChangeInterceptor;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabChangeInterceptor(TabChangeInterceptor interceptor) {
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
