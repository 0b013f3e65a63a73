package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main tabs' host: one fragment a tab, and an interceptor asked before each switch to another tab,
 * which may refuse it (tabs that need a login, say).
 */
public class FragmentTabHost extends androidx.fragment.app.FragmentTabHost {

    /** Asked before the host switches to another tab. */
    public interface TabChangeInterceptor {
        /** @return true to stay on the current tab */
        boolean onTabChangeIntercept(int tabIndex);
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
                && tabChangeInterceptor.onTabChangeIntercept(index)) {
            return;
        }
        super.setCurrentTab(index);
    }
}
