package com.jalnelix.expcommunity.widget.scrollAbleLayout.base;

import android.os.Bundle;

import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;

/**
 * A community tab page in a scrollable layout that, like the community's screens, hears of login
 * changes while started, including one that happened while it was stopped.
 */
public abstract class ScrollAbleFragment extends com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment
        implements LoginStatusNotificationCenter.StatusObserver {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginStatusNotificationCenter.getInstance().initStatus(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoginStatusNotificationCenter.getInstance().addObserver(this);
        observe(LoginStatusNotificationCenter.getInstance().consumeStatus(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginStatusNotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public void onDestroy() {
        LoginStatusNotificationCenter.getInstance().removeStatus(this);
        super.onDestroy();
    }

    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            onLoginStatusChanged(status);
        }
    }

    /** Hook for subclasses; nothing by default. */
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
    }
}
