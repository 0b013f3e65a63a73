/*
 * Base fragment that, when attached, parses the query of the hosting activity's intent data URI
 * into uriParams. It stays registered with the login-status notification center from onCreate to
 * onDestroy, and is activated there only between onStart and onStop. On each start it passes
 * whatever getPendingStatus returns for it through observe. observe forwards only non-null,
 * non-NONE values to onLoginStatusChanged, which subclasses override.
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
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;

/**
 * Use UriUtils to parse uri params,
 * support for login/logout notifications
 */
public abstract class BaseFragment extends com.fenvolin.compat.BaseFragment implements LoginStatusNotificationCenter.StatusObserver{

    /**
     * Stays null when the intent or its data URI is null; it is set in onAttach, so subclasses can
     * read it from onCreate on.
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
            uriParams = UriUtils.parseQuery( uri.toString(),true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy; registering anywhere else without removing
        // would leave the fragment registered after it is destroyed.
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
        // Runs after activate, so a null or NONE result from getPendingStatus causes no callback.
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

    /**
     * View could get Login/Logout status changed notification thru this callback
     */
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        // Do nothing
    }
}
