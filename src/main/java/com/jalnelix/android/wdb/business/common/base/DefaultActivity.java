package com.jalnelix.android.wdb.business.common.base;

import android.content.Intent;
import android.support.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.ut.IActivityPage;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;

public abstract class DefaultActivity extends BaseMVPActivity implements IActivityPage {

    /**
     * Hides the superclass field. It is reassigned after every parse so both names point to the
     * same map.
     */
    protected ArrayMap<String, String> mParams;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return new MvpBasePresenter();
    }

    /**
     * The page name for tracking. Screens that have one override this; null lets UTPageManager
     * take the manifest spm, the mapping table or the class name.
     */
    @Override
    public String spm() {
        return null;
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
