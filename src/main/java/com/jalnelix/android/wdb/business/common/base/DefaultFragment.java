/*
 * Fragment base that supplies a plain MvpBasePresenter and holds a page name that is only set
 * through setPageName and read back through getPageName.
 */
package com.jalnelix.android.wdb.business.common.base;

import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;

public abstract class DefaultFragment extends BaseMVPFragment {

    private final String TAG = getClass().getName();
    private String mPageName;

    public String getPageName() {
        return mPageName;
    }

    public void setPageName(String pageName) {
        this.mPageName = pageName;
    }

    @Override
    public MvpPresenter createPresenter() {
        return new MvpBasePresenter<>();
    }
}
