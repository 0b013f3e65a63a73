/*
 * Activity base that adds loading, error and content view switching to MvpBaseActivity. Subclasses
 * supply createPresenter and setLceView, and assign the protected contentView and loadingView
 * fields. showViewByState maps -1, 0 and 1 to showError, showLoading and showData. Each of these
 * tolerates null views, so calling one before the views are assigned does nothing.
 */
package com.jalnelix.expcommunity.mvpbase.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.jalnelix.expcommunity.mvpbase.presenter.LcePresenter;
import com.jalnelix.expcommunity.mvpbase.view.LceView;
import com.jalnelix.expcommunity.view.LoadingInfoView;

/**
 * MvpLceActivity是基于MVP的Base Activity，在MvpBaseActivity的基础上，加了按状态切换显示的View，如：

 Loading：正在加载的View
 Error：数据加载出错的View
 Content：实际展示内容的View
 */
public abstract class MvpLceActivity<V extends LceView, P extends LcePresenter<V>> extends MvpBaseActivity<V, P>
        implements LceView {

    /**
     * Both stay null until a subclass assigns them; each show method skips whichever one is null.
     */
    protected View contentView;
    protected LoadingInfoView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void setLceView();

    public void showError() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
            // The error state reuses the loading view and still hides the content, differing from
            // showLoading only in calling hideLoading.
            loadingView.hideLoading();
        }

        if (null != contentView) {
            contentView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        if (null != loadingView) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        if (null != contentView) {
            contentView.setVisibility(View.GONE);
        }
    }

    public void showData() {
        if (null != loadingView)
            loadingView.setVisibility(View.GONE);

        if (null != contentView) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showViewByState(int newState) {
        // Values other than -1, 0 and 1 match no case and leave visibility unchanged; for example,
        // 2 does nothing.
        switch (newState) {
            case -1://错误View的状态切换
                showError();
                break;
            case 0://进度View的状态切换
                showLoading();
                break;
            case 1://内容View的状态切换
                showData();
                break;
        }
    }

    @NonNull
    @Override
    public abstract P createPresenter();

}
