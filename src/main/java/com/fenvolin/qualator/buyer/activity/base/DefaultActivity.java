/*
 * Presenter-free variant of the MVP base: createPresenter supplies a DefaultPresenter, and
 * parseUrlParams mirrors urlParams into the public intentParams field.
 */
package com.fenvolin.qualator.buyer.activity.base;

import android.content.Intent;
import android.support.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.jalnelix.android.lib.mvp.base.DefaultPresenter;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;

/**
 * @describe 页面扩展类
 */

public abstract class DefaultActivity extends BaseMVPActivity {

    /**
     * url参数
     **/
    public ArrayMap<String, String> intentParams;

    @Override
    protected void parseUrlParams(Intent intent) {
        // Reassigned after every parse, even when super left urlParams unchanged, so intentParams
        // always refers to the same map as urlParams.
        super.parseUrlParams(intent);
        //将解析出来的参数列表值，重新赋值到intentParams中
        intentParams = this.urlParams;
    }

    //默认不带MVP
    @Override
    @NonNull
    public MvpPresenter createPresenter() {
        // Returns a new presenter on every call.
        return new DefaultPresenter<>();
    }
}
