/*
 * Shows one user's shop groups as a paged list, for either the collect or the follow page type
 * read from the "page_type" argument. onVisible (also re-run from onStart) asks the presenter for
 * a first page, and the presenter answers through onRefreshShops, onLoadMoreShops or onShopsError.
 * Those callbacks swap between the loading view (spinner, empty or error state) and the list. The
 * shared loading flag is set when a request starts and cleared by the refresh and error callbacks,
 * so onStart does not start a second load while one is running. Login and logout events clear or
 * reload the list.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.collectshop.BaseShopGroup;
import com.fenvolin.qualator.buyer.mvp.view.SyveVanView2;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableLayout2;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.UTMVPFragment;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.my.ui.adapter.CollectGroupAdapter;
import com.jalnelix.android.wdb.my.ui.presenter.CollectShopGroupPresenter;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;

import java.util.List;

public class MineSyveVanFragment extends UTMVPFragment<SyveVanView2, CollectShopGroupPresenter> implements SyveVanView2, ScrollableLayout2.ScrollableContentView, IForbidPage, LoadingInfoView.RefreshListener, OnRefreshListener {
    public static final int PAGE_TYPE_COLLECT = 0;
    public static final int PAGE_TYPE_FOLLOW = 1;

    public static final int REQUEST_REFRESH = 1;
    public static final int REQUEST_LOAD_MORE = 2;

    private WdRecyclerView recyclerView;
    private CollectGroupAdapter adapter;
    private LoadingInfoView loadingView;
    private View rootView;
    private int pageType;
    private boolean loading = false;

    @Override
    public CollectShopGroupPresenter createPresenter() {
        return newPresenter();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is absent, so a fragment without arguments acts as
        // PAGE_TYPE_COLLECT.
        if (getArguments() != null) {
            pageType = getArguments().getInt("page_type");
        }
        // The view tree is built once and reused on later onCreateView calls; onDestroyView
        // detaches it from its old parent so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_mine_shop_collect_layout, null);
            recyclerView = rootView.findViewById(R.id.rcv_follow_shops);
            // Only the pull at the list end is enabled, and it drives onPullUpToRefresh to fetch
            // further pages.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.setOnRefreshListener(this);
            // The adapter is tied to the current user id; a later login replaces it through
            // setSourceTag.
            adapter = new CollectGroupAdapter(WdLogin.getInstance().getUserId(), pageType);
            recyclerView.setAdapter(adapter);
            loadingView = rootView.findViewById(R.id.loading);
            loadingView.setRefreshListener(this);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        return rootView;
    }

    @Override
    protected void onVisible() {
        // A logged-out user gets a hidden list and no request at all.
        if (WdLogin.getInstance().isLogin()) {
            // Set before the requests so that onStart, which checks this flag, cannot start the
            // same load twice.
            loading = true;
            getPresenter().refresh();
            onPullDownToRefresh();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-runs the visible-time load only when no request is pending and the fragment is the
        // one the user sees.
        if(!loading && getUserVisibleHint()) {
            onVisible();
        }
    }

    public CollectShopGroupPresenter newPresenter() {
        return new CollectShopGroupPresenter(WdLogin.getInstance().getUserId(), pageType);
    }

    @Override
    public void onDestroyView() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The collect page gets a button that routes to the home page; the follow page shows only
        // the message and icon.
        if (pageType == PAGE_TYPE_COLLECT) {
            final Bundle args = new Bundle();
            args.putInt("drawableId", R.drawable.wdb_nofeed_small);
            args.putString("message", "暂无收藏的店铺");
            args.putString("style", "small");
            args.putString("buttontext","去首页逛逛");
            loadingView.showNoData(getActivity(), args);
            loadingView.getmSmallNoDataBt().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WDBRoute.home(getActivity(),"home");
                }
            });
        } else {
            final Bundle args = new Bundle();
            args.putInt("drawableId", R.drawable.wdb_nofeed_small);
            args.putString("message", "暂无关注的店集");
            args.putString("style", "small");
            loadingView.showNoData(getActivity(), args);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showErrorView(ThorException e) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        loadingView.showError(e);
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.dimissLoading();
            loadingView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a refresh, the returned items replace the list. A follow page with no own items goes
     * straight to loadMoreOrStop instead of the empty view. If a page comes back short, for
     * example 7 items when PAGE_SIZE is 20, the list has ended.
     */
    @Override
    public void onRefreshShops(List<BaseShopGroup> datas, int requestType) {
        loading = false;
        if (requestType == REQUEST_REFRESH) {
            if (datas == null || datas.size() == 0) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                if (pageType == PAGE_TYPE_COLLECT) {
                    showEmptyView();
                } else {
                    loadMoreOrStop();
                }
            } else {
                adapter.setNewData(datas);
                recyclerView.onRefreshComplete();
                if (adapter.getData().size() < getPresenter().PAGE_SIZE) {
                    loadMoreOrStop();
                }
            }
        } else {
            // For a load-more, paging stops when nothing came back or the list already held fewer
            // than PAGE_SIZE items. Only otherwise are the new items appended.
            if (datas == null || datas.size() == 0 || adapter.getData().size() < getPresenter().PAGE_SIZE) {
                loadMoreOrStop();
            } else {
                recyclerView.onAutoLoadingFinish();
                adapter.addData(datas);
            }
        }
    }

    @Override
    public void onLoadMoreShops(List<BaseShopGroup> datas) {
        // There are three cases. New items are appended and paging pauses if the page was short.
        // No new items with an existing list just pauses. No items at all pauses and shows the
        // empty view.
        if ((datas != null && datas.size() != 0) || (adapter.getData() != null && adapter.getData().size() != 0)) {
            if (datas != null && datas.size() != 0) {
                adapter.addData(datas);
                if (datas.size() < getPresenter().PAGE_SIZE) {
                    recyclerView.pauseAutoLoading();
                } else {
                    recyclerView.onRefreshComplete();
                }
            } else {
                recyclerView.pauseAutoLoading();
            }
        } else {
            recyclerView.pauseAutoLoading();
            showEmptyView();
        }
    }

    @Override
    public void onShopsError(ThorException e, int requestType) {
        loading = false;
        if (requestType == REQUEST_REFRESH) {
            // A failed refresh leaves an already filled list untouched and shows nothing. The
            // error view appears only when the list is empty, and the method also returns if the
            // adapter is null.
            if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getContentCount() != 0) {
                return;
            }
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            recyclerView.pauseAutoLoading();
            showErrorView(e);
        } else {
            // A failed load-more keeps the list, shows a toast and stops auto-loading.
            ToastManager.appDefaultToast(getActivity(), e);
            recyclerView.pauseAutoLoading();
        }
    }

    // In the follow page, once the own list is exhausted, the presenter may load extra items below it
    private void loadMoreOrStop() {
        if (pageType == PAGE_TYPE_COLLECT) {
            recyclerView.pauseAutoLoading();
        } else {
            // setInvalidStartIndex records where the extra items will begin, which is the current
            // size. With 12 own items they start at index 12.
            if (getPresenter().showInvalidTitle) {
                adapter.setInvalidStartIndex(adapter.getData().size());
                getPresenter().loadFailureGroups(REQUEST_LOAD_MORE);
            } else {
                recyclerView.pauseAutoLoading();
            }
        }
    }

    @Override
    public View getScrollableView() {
        // Returns null until onCreateView has built the list.
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        // On logout the list is cleared and the presenter refreshed. The adapter null check guards
        // against the event arriving before the view exists.
        if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {
            if (adapter != null && adapter.getData() != null) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                getPresenter().refresh();
            }
        } else if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            if (recyclerView != null && adapter != null) {
                // On login the adapter takes the new user id and paging restarts from the first
                // page.
                adapter.setSourceTag(WdLogin.getInstance().getUserId());
                getPresenter().resetPaging();
                onPullDownToRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Retry from the loading view: paging is reset first so the refresh fetches page one
        // again.
        getPresenter().resetPaging();
        onPullDownToRefresh();
    }

    @Override
    public void onPullDownToRefresh() {
        // Fetches the presenter's next page flagged as a refresh. Callers that need page one reset
        // or refresh the presenter first.
        getPresenter().loadNextPage(REQUEST_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        getPresenter().loadNextPage(REQUEST_LOAD_MORE);
    }
}
