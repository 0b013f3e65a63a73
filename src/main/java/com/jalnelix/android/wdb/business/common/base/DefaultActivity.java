package com.jalnelix.android.wdb.business.common.base;

import android.content.Intent;
import android.support.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;

public abstract class DefaultActivity extends BaseMVPActivity<MvpView, MvpPresenter<MvpView>> {

    /**
     * Hides the superclass field. It is reassigned after every parse so both names point to the
     * same map.
     */
    protected ArrayMap<String, String> mParams;

    @NonNull
    @Override
    public MvpPresenter<MvpView> createPresenter() {
        return new MvpBasePresenter<>();
    }

    /**
     * 添加自己的属性,定义之后，需要同步到该类
     *
     * @param intent intent
     */
    @Override
    protected void initParamAndFragment(Intent intent) {
        super.initParamAndFragment(intent);
        mParams = super.mParams;
    }
}
