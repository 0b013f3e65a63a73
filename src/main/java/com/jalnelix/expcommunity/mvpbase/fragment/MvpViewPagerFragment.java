/*
 * Page layer for fragments in a ViewPager, adding a second loading hook, lazyLoadData, on top of
 * the parent's lazyLoad. On a visible hint the parent has already handled lazyLoad. This class
 * then calls lazyLoad again if pageVisible is true, or otherwise calls lazyLoadData, deferring it
 * to onViewCreated when no presenter exists. pageVisible is protected and not changed here, so
 * which branch runs depends on subclasses setting it. For example, with pageVisible false and a
 * presenter set, one visible hint calls lazyLoad (from the parent) and then lazyLoadData.
 */
package com.jalnelix.expcommunity.mvpbase.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalnelix.expcommunity.mvpbase.presenter.LcePresenter;
import com.jalnelix.expcommunity.mvpbase.view.LceView;

public abstract class MvpViewPagerFragment<V extends LceView,P extends LcePresenter<V>> extends MvpLceFragment<V,P>{

    /**
     * 页面在ViewPager中的可见状态
     */
    protected boolean pageVisible = false;

    /**
     * 可见时presenter尚未就绪，延迟到onViewCreated再加载数据
     */
    protected boolean pendingDataLoad=false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When hidden, onUserInvisible runs here only if pageVisible is true, in addition to the
        // parent's call once the fragment is created.
        if (!isVisibleToUser) { // 不可见
            if (pageVisible) {
                onUserInvisible();
            }
        } else { // 可见
            if (pageVisible) {
                lazyLoad();
            } else {
                // Without a presenter, the data load waits for onViewCreated.
                if (getPresenter() == null){
                    pendingDataLoad = true;
                }else {
                    lazyLoadData();
                    pendingDataLoad = false;
                }
            }
        }
    }

    /**
     * 懒加载数据方法
     */
    protected abstract void lazyLoadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Consumes the deferred data load once the view and the delegate's setup exist.
        if (pendingDataLoad){
            lazyLoadData();
            pendingDataLoad= false;
        }
    }

    /**
     * Fragment对用户不可见时回调
     */
    @Override
    protected abstract void onUserInvisible();

    /**
     * 懒加载方法
     */
    @Override
    protected abstract void lazyLoad();

}
