package com.fenvolin.qualator.buyer.fragment.ut;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.collection.ArrayMap;

import com.fenvolin.util.UrlParser;
import com.fenvolin.qualator.buyer.fragment.UserVisibility;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment;

/**
 * Parses the launch URI into urlParams and passes login status to subclasses through
 * onLoginStatusReceived.
 */
public class UTFragment extends AppLifecycleFragment implements UserVisibility, LoginStatusNotificationCenter.LoginStatusListener {
    protected ArrayMap<String,String> urlParams;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parseIntentParams(activity.getIntent());
    }

    protected void parseIntentParams(Intent startIntent){
        if(startIntent != null){
            Uri uri = startIntent.getData();
            if(uri != null){
                urlParams = UrlParser.parseParams(uri.toString(),true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attach and detach span onCreate to onDestroy, while register and unregister limit live
        // updates to the started state.
        LoginStatusNotificationCenter.getInstance().attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginStatusNotificationCenter.getInstance().detach(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 先注册登陆消息，再获取登陆的最新状态
        LoginStatusNotificationCenter.getInstance().register(this);
        // Registering before reading means a change after registration arrives as a callback, and
        // an earlier one shows up in the latest status.
        onLoginStatusChanged(LoginStatusNotificationCenter.getInstance().getLatestStatus(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginStatusNotificationCenter.getInstance().unregister(this);
    }

    @Override
    public void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        // null and NONE never reach onLoginStatusReceived.
        if(status == null || status == LoginStatusNotificationCenter.STATUS.NONE){
            return;
        }
        onLoginStatusReceived(status);
    }

    protected void onLoginStatusReceived(LoginStatusNotificationCenter.STATUS status){}

    @Override
    public void onVisibleToUser() {

    }
}
