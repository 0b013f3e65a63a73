/*
 * MVP fragment that parses the hosting activity's data URI into mParams on attach and passes login
 * status other than NONE to changeLoginStatusNotify. It also turns setUserVisibleHint into
 * onVisible and onInVisible calls. A visible hint that arrives before a presenter exists is held
 * in mWaitVisible and replayed in the next onStart. Login status flag registration spans onCreate
 * to onDestroy, and observer registration spans onStart to onStop.
 */
package com.jalnelix.android.wdb.business.common.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.mvp.LifecycleMvpFragment;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

public abstract class UTMVPFragment<V extends MvpView, P extends MvpPresenter<V>> extends LifecycleMvpFragment<V, P>
        implements LoginStatusNotificationCenter.LoginStatusObserver {

    protected boolean mWaitVisible = false;
    /**
     * Set in onCreate and never reset, so invisible hints are ignored only before the first
     * creation.
     */
    protected boolean isCreated;
    protected ArrayMap<String, String> mParams = new ArrayMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initParam(activity.getIntent());
    }

    /**
     * 初始化参数
     */
    protected void initParam(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        // Only URL parameters are read; intent extras are not copied, and a missing URI keeps the
        // empty map.
        mParams = Urls.getEncodeParams(uri.toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        LoginStatusNotificationCenter.getInstance().registerLoginStatusFlag(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginStatusNotificationCenter.getInstance().unRegisterLoginStatusFlag(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A visible hint that arrived before the presenter existed is delivered once here.
        if (mWaitVisible) {
            mWaitVisible = false;
            onVisible();
        }
        LoginStatusNotificationCenter.getInstance().registerObserver(this);
        LoginStatusNotificationCenter.STATUS status = LoginStatusNotificationCenter.getInstance().pullLoginStatus(this);
        observe(status);
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginStatusNotificationCenter.getInstance().unRegisterObserver(this);
    }

    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            changeLoginStatusNotify(status);
        }
    }

    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {

    }

    protected void onVisible() {
    }

    protected void onInVisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Cleared first so that a later hint replaces a pending one: visible then invisible before
        // the presenter exists leaves nothing to replay in onStart.
        mWaitVisible = false;
        if (isVisibleToUser) {
            if (getPresenter() == null) {
                mWaitVisible = true;
            } else {
                onVisible();
                mWaitVisible = false;
            }
        } else {
            // An invisible hint before onCreate is dropped, so onInVisible is not called from here
            // ahead of creation.
            if (!isCreated)
                return;
            onInVisible();
        }
    }
}
