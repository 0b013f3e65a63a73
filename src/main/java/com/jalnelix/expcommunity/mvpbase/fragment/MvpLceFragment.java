/*
 * Adds loading, content, error and no-data screens plus a lazy-load hook driven by
 * setUserVisibleHint. findViews binds the four views by id from onViewCreated. Each show method
 * makes one view visible and hides the rest, skipping any view the layout lacks. If the page
 * becomes visible before a presenter is set, pendingLazyLoad records that, and onStart runs
 * lazyLoad once a presenter exists.
 */
package com.jalnelix.expcommunity.mvpbase.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.mvpbase.presenter.LcePresenter;
import com.jalnelix.expcommunity.mvpbase.view.LceView;

/**
 * description :MVP LCE模式fragment
 */
public abstract class MvpLceFragment<V extends LceView, P extends LcePresenter<V>>
        extends MvpBaseFragment<V, P> implements LceView {

    /**
     * 主内容
     */
    protected View contentView;

    /**
     * 加载中
     */
    protected View loadingView;

    /**
     * 加载错误
     */
    protected View errorView;

    /**
     * 加载无数据
     */
    protected View noDataView;

    /**
     * fragment是否创建完成
     */
    protected boolean created;

    /**
     * 可见时presenter尚未就绪，延迟到onStart再执行加载
     */
    protected boolean pendingLazyLoad = false;

    /**
     * 寻找和绑定View
     *
     * @param v
     */
    public void findViews(View v) {
        // findViewById returns null for an id missing from the layout; the show methods check each
        // view for null before using it.
        contentView = v.findViewById(R.id.content);
        loadingView = v.findViewById(R.id.loading);
        errorView = v.findViewById(R.id.error);
        noDataView = v.findViewById(R.id.no_data);
    }

    /**
     * 设置页面状态
     *
     * @param state -1 错误，0 加载中，1 主内容，2 无数据
     */
    @Override
    public void showViewByState(int state) {
        // Any value other than -1, 0, 1 or 2 falls through and leaves visibility unchanged; for
        // example, 2 hides loading, content and error and shows noDataView.
        switch (state) {
            case -1:
                showError();
                break;
            case 0:
                showLoading();
                break;
            case 1:
                showContent();
                break;
            case 2:
                showNoData();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any invisibility hint is handled, because the hint may arrive before
        // onCreate, when onUserInvisible must not run.
        created = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before loading so the deferred load runs once; if the presenter is
        // still null, the flag stays set and the next onStart retries.
        if (pendingLazyLoad && getPresenter() != null) {
            pendingLazyLoad = false;
            lazyLoad();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the delegate's onViewCreated and the context assignment are done
        // before the views are bound.
        findViews(view);
    }

    /**
     * 显示加载失败
     */
    public void showError() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示主内容
     */
    public void showContent() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示无数据
     */
    public void showNoData() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // No presenter yet, so the load is deferred to onStart rather than run against a null
            // presenter.
            if (getPresenter() == null) {
                pendingLazyLoad = true;
            } else {
                lazyLoad();
                pendingLazyLoad =false;
            }
        } else if (created) {
            onUserInvisible();
        }
    }

    /**
     * 懒加载方法
     */
    protected void lazyLoad() {
    }

    /**
     * Fragment对用户不可见时回调
     */
    protected void onUserInvisible() {
    }
}
