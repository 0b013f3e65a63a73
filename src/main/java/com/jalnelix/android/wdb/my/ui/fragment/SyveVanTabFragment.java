/*
 * Shows a two-column pull-to-refresh grid of shop groups, in either the followed or the
 * recommended variant chosen by pageType. The view tree is inflated once and kept, so later
 * onCreateView calls return the same tree with its adapter data. Loading starts lazily: the first
 * time the fragment becomes visible while logged in, and again after login or logout. Every reload
 * goes through onPullDownToRefresh, which resets the presenter's paging and requests load type 1.
 * The presenter answers through onRefreshShops, onLoadMoreShops and onShopsError. Lists shorter
 * than 20 items end with a tip item or trigger loading of invalid groups.
 */
package com.jalnelix.android.wdb.my.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.UTMVPFragment;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.collectshop.BaseShopGroup;
import com.jalnelix.android.wdb.my.thor.model.collect.TipNewShopGroup;
import com.jalnelix.android.wdb.my.ui.adapter.CollectGroupAdapter;
import com.jalnelix.android.wdb.my.ui.presenter.CollectShopGroupPresenter;
import com.fenvolin.qualator.buyer.mvp.view.SyveVanView2;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableHelper;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;
import com.jalnelix.login.WdLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注店集的fragment
 *
 */
public class SyveVanTabFragment extends UTMVPFragment implements IForbidPage,
        LoadingInfoView.RefreshListener, SyveVanView2, ScrollableHelper.ScrollableChild, OnRefreshListener {

    /**
     * TYPE_FOLLOW picks the followed-shops empty text, the trailing tip item and the empty page on
     * an empty refresh; any other value sends short lists to invalid-group loading. TYPE_DEFAULT
     * is an alias of TYPE_RECOMMEND.
     */
    public static final int TYPE_FOLLOW = 0;
    public static final int TYPE_RECOMMEND = 1;
    public static final int TYPE_DEFAULT = TYPE_RECOMMEND;
    public static final int TYPE_OTHER = 2;

    /**
     * type表示该类别是关注的店集还是热门推荐的店集
     */
    private int pageType;
    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    private CollectGroupAdapter adapter;
    private View rootView;
    /**
     * Guards the single automatic first load. It is set before the load starts, so repeated
     * visibility changes or onStart calls do not reload.
     */
    private boolean hasLoaded = false;

    public SyveVanTabFragment() {
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pageType is re-read each time the view is created, but the adapter is built only on the
        // first inflate, so the adapter keeps the first value it saw.
        if (getArguments() != null) {
            pageType = getArguments().getInt("page_type");
        }

        // The cached rootView lets a recreated view reuse the existing adapter contents;
        // onDestroyView detaches the tree so it can be attached to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_my_shop_collect_layout, null);
            recyclerView = rootView.findViewById(R.id.rcv_follow_shops);
            // BOTH enables both gestures: pulling down calls onPullDownToRefresh (load type 1),
            // pulling up calls onPullUpToRefresh (load type 2).
            recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
            recyclerView.setOnRefreshListener(this);
            // The adapter is tagged with the user id current at creation; a later login replaces
            // it through setSourceTag.
            adapter = new CollectGroupAdapter(WdLogin.getInstance().getUserId(), pageType);
            recyclerView.setAdapter(adapter);
            loadingLayout = rootView.findViewById(R.id.loading);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);

            WdGridLayoutManager wdGridLayoutManager = new WdGridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(wdGridLayoutManager);

        }

        return rootView;
    }

    @Override
    protected void onVisible() {
        // When logged out, the list is hidden and hasLoaded stays false, so a later visible call
        // after login can still run the first load.
        if (WdLogin.getInstance().isLogin()) {
            if (!hasLoaded) {
                hasLoaded = true;
                onPullDownToRefresh();
            }
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers a fragment that is already user-visible when it starts and has not loaded yet.
        if (hasLoaded == false && getUserVisibleHint()) {
            onVisible();
        }
    }

    /**
     * 提供一个钩子函数，用来给其他派生类，新建相应的presenter.
     */
    public CollectShopGroupPresenter newPresenter() {
        return new CollectShopGroupPresenter(WdLogin.getInstance().getUserId(), pageType);
    }

    @Override
    public void onDestroyView() {
        // Removes the cached tree from its old parent; otherwise reattaching it on the next
        // onCreateView would find it still attached.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        super.onDestroyView();
    }

    /**
     * 显示load状态
     */
    @Override
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * 显示空页面
     */
    private void showEmptyState() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (pageType == TYPE_FOLLOW) {
            loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().
                    setErrorIconId(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found).setErrorContent("暂无关注的店铺"));
        } else {
            loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().
                    setErrorIconId(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found).setErrorContent("你还没有关注的店集哦～"));
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示error页面
     */
    private void showError(ThorException thorException) {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        loadingLayout.showError(thorException);
    }

    /**
     * 隐藏load状态
     */
    @Override
    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.dimissLoading();
            loadingLayout.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 刷新关注的店集
     */
    @Override
    public void onRefreshShops(List<BaseShopGroup> shopGroups, int loadType) {
        // Load type 1 means refresh and replaces the data; any other value appends. Example: a
        // refresh returning 12 groups sets 12 items, which is below 20, so showRecommendTip runs.
        // Appending 8 to 16 existing gives 24, so no tip is added.
        if (loadType != 1) {
            if (shopGroups == null || shopGroups.size() == 0) {
                showRecommendTip();
            } else {
                recyclerView.onAutoLoadingFinish();
                adapter.addData(shopGroups);
                // The 20 threshold is tested against the adapter's total item count, not against
                // the size of this page.
                if (adapter.getData().size() < 20) {
                    showRecommendTip();
                }
            }

        } else {
            // An empty refresh first clears the old items. Only the followed variant then shows
            // the empty page; the others go to the tip/invalid-group path.
            if (shopGroups == null || shopGroups.size() == 0) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                if (pageType == TYPE_FOLLOW) {
                    showEmptyState();
                } else {
                    showRecommendTip();
                }
            } else {
                adapter.setNewData(shopGroups);
                recyclerView.onRefreshComplete();
                if (adapter.getData().size() < 20) {
                    showRecommendTip();
                }
            }
        }
    }

    /**
     * 加载更多店集
     */
    @Override
    public void onLoadMoreShops(List<BaseShopGroup> list) {
        // If both the new page and the adapter are empty, the empty page is shown. Otherwise a
        // page of fewer than 20 groups is treated as the last one and auto-loading is paused.
        // Example: a page of exactly 20 keeps loading enabled through onRefreshComplete.
        if ((list == null || list.size() == 0)
                && (adapter.getData() == null || adapter.getData().size() == 0)) {
            recyclerView.pauseAutoLoading();
            showEmptyState();
        } else {
            if (list == null || list.size() == 0) {
                recyclerView.pauseAutoLoading();
            } else {
                adapter.addData(list);
                if (list.size() < 20) {
                    recyclerView.pauseAutoLoading();
                } else {
                    recyclerView.onRefreshComplete();
                }
            }
        }
    }

    @Override
    public void onShopsError(ThorException exception, int requestType) {
        // For a failed refresh (type 1), the error page replaces the list only if nothing is shown
        // yet; otherwise the refresh just ends and the old items stay. Other request types show a
        // toast with the exception text, or with the configured generic hint.
        if (requestType == 1) {
            /*如果此时还没有数据，那么显示请求错误页面*/
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getContentCount() == 0) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                recyclerView.pauseAutoLoading();
                showError(exception);
            } else {
                recyclerView.onRefreshComplete();
            }
            return;
        }
        if (exception != null && !TextUtils.isEmpty(exception.getDescription())) {
            ToastManager.appDefaultToast(getActivity(), exception.getDescription());
        } else {
            ToastManager.appDefaultToast(getActivity(), EmptyViewConfig.getConfig().requestErrorHint);
            recyclerView.pauseAutoLoading();
        }
    }

    /**
     * 在列表末尾追加提示项，或加载失效的店集
     */
    private void showRecommendTip() {
        // On the followed variant, a single TipNewShopGroup with groupType -1 is appended as the
        // final item and auto-loading stops.
        if (pageType == TYPE_FOLLOW) {
            TipNewShopGroup bean = new TipNewShopGroup();
            bean.groupType = -1;
            List<BaseShopGroup> data = new ArrayList<>(1);
            data.add(bean);
            adapter.addData(data);
            recyclerView.pauseAutoLoading();
            return;
        }
        // When the presenter's showInvalidTitle flag is set, the current item count is recorded as
        // the invalid start index, then failure groups are requested with load type 2. Otherwise
        // auto-loading stops.
        if (((CollectShopGroupPresenter) getPresenter()).showInvalidTitle) {
            //是否显示失效店集标识
            adapter.setInvalidStartIndex(adapter.getData().size());
            ((CollectShopGroupPresenter) getPresenter()).loadFailureGroups(2);
        } else {
            recyclerView.pauseAutoLoading();
        }

    }

    /**
     * 获取可以滚动的scrollView
     */
    @Override
    public View getScrollableContentView() {
        // Returns null until onCreateView has built the list.
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getContentView();
    }

    /**
     * 当登录态改变的时候，则会刷新
     * 所以我们只管刷新就行
     */
    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        // Logout clears the shown items and reloads, but only when the adapter already exists.
        // Login re-tags the adapter with the new user id before reloading, and does nothing if the
        // view was never built.
        if (status == LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS) {
            if (null != adapter && null != adapter.getData()) {
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                onPullDownToRefresh();
            }
        } else if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            if (null == recyclerView || null == adapter) {
                return;
            }
            adapter.setSourceTag(WdLogin.getInstance().getUserId());
            onPullDownToRefresh();
        }
    }

    @Override
    public void onRefresh() {
        ((CollectShopGroupPresenter) getPresenter()).refresh();
        onPullDownToRefresh();
    }

    @Override
    public void onPullDownToRefresh() {
        ((CollectShopGroupPresenter) getPresenter()).resetPaging();
        ((CollectShopGroupPresenter) getPresenter()).loadNextPage(1);
    }

    @Override
    public void onPullUpToRefresh() {
        ((CollectShopGroupPresenter) getPresenter()).loadNextPage(2);
    }
}
