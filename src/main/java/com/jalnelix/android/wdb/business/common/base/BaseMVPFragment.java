/*
 * Base MVP fragment that parses the host activity's launch URI into mParams on attach and observes
 * login status from onStart to onStop. It turns visibility hints into onVisible and onInVisible
 * calls. A visible hint that arrives before the presenter exists is kept in mWaitVisible and
 * replayed in onStart.
 */
package com.jalnelix.android.wdb.business.common.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import android.text.TextUtils;

import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.mvp.MvpFragment;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

public abstract class BaseMVPFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P>
        implements LoginStatusNotificationCenter.LoginStatusObserver {

    /**
     * Set when a visible hint arrives before the presenter exists. It stays set until a later
     * visible hint arrives with a presenter or a hidden hint arrives, so onVisible runs on each
     * onStart until then.
     */
    protected boolean mWaitVisible = false;
    /**
     * Replaced in onAttach when the host's intent has a data URI, and otherwise left as the empty
     * map.
     */
    protected ArrayMap<String, String> mParams = new ArrayMap<>();
    protected boolean isCreated;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Parameters come from the host activity's intent, not from fragment arguments.
        initParam(activity.getIntent());
    }

    protected void initParam(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                mParams = Urls.getEncodeParams(uri.toString(), true);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here and not cleared in this class; a hidden hint that comes before onCreate does
        // not call onInVisible.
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
        // Example: a visible hint before the presenter exists sets mWaitVisible, so this call runs
        // onVisible once the fragment starts.
        if (mWaitVisible) {
            onVisible();
        }

        LoginStatusNotificationCenter.getInstance().registerObserver(this);
        // Pulls the current status on each start, so a change made while stopped is still
        // delivered.
        observe(LoginStatusNotificationCenter.getInstance().pullLoginStatus(this));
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each hint starts by clearing any pending wait, so a hidden hint cancels a deferred
        // onVisible.
        mWaitVisible = false;
        if (isVisibleToUser) {
            if (getPresenter() == null) {
                mWaitVisible = true;
            } else {
                onVisible();
                mWaitVisible = false;
            }
        } else if (isCreated) {
            onInVisible();
        }
    }

    protected void onVisible() {

    }

    protected void onInVisible() {

    }

    protected String getPath(Intent intent) {
        String url = getUrl(intent);
        if (!TextUtils.isEmpty(url)) {
            return Urls.getPath(url);
        }
        return null;
    }

    /**
     * 获得url
     */
    protected String getUrl(Intent intent) {
        String url = null;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                url = uri.toString();
            }
        }
        return url;
    }
}
