/*
 * Collects page parameters from the hosting activity's intent, attaches them to WDUT page
 * properties on every resume, and passes login status changes on to subclasses. Parameters are
 * parsed in onAttach from the intent's data URI plus its extras, and parsed again in onResume when
 * the intent carries an isNewIntent extra. Each of these parses sets newIntentLiveData for
 * observers added through addObserverNewIntent. The login status flag is registered from onCreate
 * to onDestroy, the observer only from onStart to onStop, and the latest status is pulled on every
 * start.
 */
package com.jalnelix.android.wdb.business.common.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleFragment;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.Set;

public class UTFragment extends AppLifecycleFragment implements LoginStatusNotificationCenter.LoginStatusObserver, IBaseFragment {

    /**
     * Replaced as a whole, not merged, whenever a new data URI is parsed.
     */
    protected ArrayMap<String, String> mParams = new ArrayMap<>();

    protected MutableLiveData<Boolean> newIntentLiveData = new MutableLiveData<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initParam(activity.getIntent());
        // Set even when the intent had no data URI, so observers always get true after attach.
        newIntentLiveData.setValue(true);
    }

    /**
     * 初始化参数
     */
    protected void initParam(Intent intent) {
        parseIntentData(intent);
    }

    /**
     * 解析schame参数
     */
    private void parseIntentData(Intent intent) {
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        // Extras are read only when a data URI exists, so an intent with extras but no URI leaves
        // mParams unchanged. Extras overwrite URL parameters with the same key: a URL with id=1
        // plus an extra id=2 gives id=2.
        mParams = Urls.getEncodeParams(uri.toString(), true);
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            Set<String> sets = bundle.keySet();
            // Any exception while reading extras is printed and ends the loop, keeping the keys
            // already added.
            try {
                for (String key : sets) {
                    Object objValue = bundle.get(key);
                    // 判断节点不为空
                    if (objValue == null) {
                        continue;
                    }
                    mParams.put(key, objValue.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否为新的Intent，如果是，进行处理
     */
    protected void checkIfNewIntent(Intent intent) {
        if (intent != null && intent.getBooleanExtra("isNewIntent", false)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }

            // Only URL parameters are taken here; extras are not merged as they are on attach.
            mParams = Urls.getEncodeParams(uri.toString(), true);
            // Clearing the flag on the intent stops the same intent from being parsed again on the
            // next resume.
            intent.putExtra("isNewIntent", false);
            newIntentLiveData.setValue(true);
        }
    }

    public void addObserverNewIntent(Observer<Boolean> observer) {
        newIntentLiveData.observe(this, observer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginStatusNotificationCenter.getInstance().registerLoginStatusFlag(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginStatusNotificationCenter.getInstance().unRegisterLoginStatusFlag(this);
        newIntentLiveData.removeObservers(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoginStatusNotificationCenter.getInstance().registerObserver(this);
        LoginStatusNotificationCenter.STATUS status = LoginStatusNotificationCenter.getInstance().pullLoginStatus(this);
        observe(status);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before updateAwakeParam so that parameters from a newly delivered intent are the
        // ones appended.
        checkIfNewIntent(getActivity().getIntent());
        updateAwakeParam();
    }

    private void updateAwakeParam() {
        if (mParams != null && !mParams.isEmpty()) {
            WDUT.appendPageProperty(this, mParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LoginStatusNotificationCenter.getInstance().unRegisterObserver(this);
    }

    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        // Null and NONE are dropped, so subclasses only get real status values.
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            changeLoginStatusNotify(status);
        }
    }

    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {

    }

    @Override
    public void onTabRefresh() {

    }

    protected String getPath(Intent intent) {
        String url = getUrl(intent);
        // Returns null when the intent, its data URI or the URL string is missing or empty.
        if (!TextUtils.isEmpty(url)) {
            return Urls.getPath(url);
        }
        return null;
    }

    protected String getUrl(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                return uri.toString();
            }
        }
        return null;
    }
}
