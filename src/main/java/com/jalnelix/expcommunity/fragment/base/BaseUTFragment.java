/*
 * Same login-aware base as BaseFragment, but built on AppLifecycleFragment. When attached, it
 * copies the query parameters of the host activity's intent data URI into uriParams. It is
 * registered with the login-status center from onCreate to onDestroy and activated only between
 * onStart and onStop. Each start passes the center's pending status through observe, which calls
 * onLoginStatusChanged only for non-null, non-NONE values. getPageName supplies a name that
 * subclasses may override.
 */
package com.jalnelix.expcommunity.fragment.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import java.util.Map;
import android.view.View;

import com.fenvolin.util.UriUtils;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;

/**
 * Use UriUtils to parse uri params,
 * support for login/logout notifications
 */
public abstract class BaseUTFragment extends AppLifecycleFragment implements LoginStatusNotificationCenter.StatusObserver {

    /**
     * Null until onAttach finds an intent carrying a data URI; it is left untouched otherwise, so
     * check for null before reading.
     */
    protected Map<String, String> uriParams;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Intent intent = activity.getIntent();
        parseIntent(intent);
    }

    protected void parseIntent(Intent intent) {
        if(intent == null)
            return;

        Uri uri = intent.getData();
        if(uri != null) {
            uriParams = UriUtils.parseQuery(uri.toString(), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginStatusNotificationCenter.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginStatusNotificationCenter.getInstance().removeObserver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoginStatusNotificationCenter.getInstance().activate(this);
        // observe filters the pending value, so subclasses see only real status changes, never
        // null or NONE.
        observe(LoginStatusNotificationCenter.getInstance().getPendingStatus(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginStatusNotificationCenter.getInstance().deactivate(this);
    }

    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            onLoginStatusChanged(status);
        }
    }

    /** The page name the fragment is counted under: its class name unless the page names itself. */
    public String getPageName() {
        // Simple name only, without the package: a subclass TopicListFragment yields
        // "TopicListFragment".
        return getClass().getSimpleName();
    }

    /**
     * View could get Login/Logout status changed notification thru this callback
     */
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        // Do nothing
    }

}
