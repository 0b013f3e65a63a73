/*
 * MVP counterpart of UTFragment: it parses URI parameters and passes on login status in the same
 * way, and also reports visibility changes to subclasses. setUserVisibleHint calls onUserVisible
 * at once when a presenter exists. Otherwise it sets pendingLoad, and onStart delivers the call
 * once, before it registers for login updates. Invisible hints reach onUserInvisible only after
 * onCreate has set created.
 */
package com.fenvolin.qualator.buyer.fragment.ut;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.collection.ArrayMap;

import com.fenvolin.url.UrlParser;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.mvp.LifecycleMvpFragment;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

/**
 * MVPFragment的基类，封装常用生命周期事件
 */
public abstract class UTMVPFragment<V extends MvpView, P extends MvpPresenter<V>> extends LifecycleMvpFragment<V, P> implements LoginStatusNotificationCenter.LoginStatusListener {



    protected ArrayMap<String,String> urlParams;
    protected boolean pendingLoad = false; //等待加载标志
    /**
     * Set in onCreate; keeps invisible hints that arrive before creation from reaching
     * onUserInvisible.
     */
    protected boolean created;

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
        created = true;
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
        // A visible hint that arrived before the presenter existed is delivered once here.
        if (pendingLoad) {
            pendingLoad = false;
            onUserVisible();
        }
        // 先注册登陆消息，再获取登陆的最新状态
        LoginStatusNotificationCenter.getInstance().register(this);
        onLoginStatusChanged(LoginStatusNotificationCenter.getInstance().getLatestStatus(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginStatusNotificationCenter.getInstance().unregister(this);
    }

    @Override
    public void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        // Same filter as UTFragment: null and NONE never reach onLoginStatusReceived.
        if(status == null || status == LoginStatusNotificationCenter.STATUS.NONE){
            return;
        }
        onLoginStatusReceived(status);
    }

    protected void onLoginStatusReceived(LoginStatusNotificationCenter.STATUS status) {
    }

    /**
     * Called on a visible hint once a presenter exists; empty by default.
     */
    protected void onUserVisible() {

    }

    protected void onUserInvisible() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each hint clears any earlier pending one, so a visible hint followed by an invisible one
        // before onStart leads to no onUserVisible call.
        pendingLoad = false;
        if (isVisibleToUser) {
                    // Example: a visible hint before the presenter exists sets pendingLoad; the
                    // next onStart then calls onUserVisible once and clears the flag.
                    if (getPresenter() == null) {
                        pendingLoad = true;
                    } else {
                        onUserVisible();
                        pendingLoad = false;
                    }
        } else if(created){
            onUserInvisible();
        }
    }

}
