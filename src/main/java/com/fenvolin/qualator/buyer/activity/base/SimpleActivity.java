/*
 * Minimal MVP activity that supplies a BasePresenter as its presenter, for screens that need the
 * MVP base class but no presenter of their own.
 */
package com.fenvolin.qualator.buyer.activity.base;

import android.support.annotation.NonNull;

import com.android.internal.util.Predicate;
import com.jalnelix.android.lib.mvp.presenter.BasePresenter;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.jalnelix.android.lib.mvp.presenter.Presenter;

public class SimpleActivity extends BaseMVPActivity {
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @NonNull
    @Override
    public Presenter createPresenter() {
        return new BasePresenter<>();
    }
}
