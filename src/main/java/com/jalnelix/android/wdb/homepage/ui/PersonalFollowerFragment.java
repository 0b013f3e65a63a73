/*
 * Shows one tab of a paged follow-user list in a pull-to-refresh recycler view, fed by a view
 * model shared across the whole activity. A first-page request is sent when the tab becomes
 * visible or on retry, and pulling from the end asks for the next page. Replies come back on two
 * LiveData streams, one for errors and one for lists. Replies whose tabType differs from this
 * fragment's are dropped, because every fragment of the same activity gets the same view model.
 * pageNum is set before each request and read again when the reply arrives, to decide whether to
 * replace the rows or append to them.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BaseFollowUsers;
import com.jalnelix.android.wdb.homepage.model.FollowUsersTitleModel;
import com.jalnelix.android.wdb.homepage.model.PersoanlFollowerVM;
import com.jalnelix.android.wdb.homepage.result.FollowUsersResponse;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.login.WdLogin;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.ArrayList;
import java.util.List;

import melrelor.feed2.FollowUsersAdapter;

public class PersonalFollowerFragment extends ScrollAbleFragment implements IForbidPage, OnRefreshListener {
    private View rootView;
    private WdRecyclerView recyclerView;
    private FollowUsersAdapter adapter;
    private WDLoadingLayout loadingLayout;
    /**
     * Page 1 means the reply replaces the adapter rows and later pages append. The reply handler
     * reads the current value, so it assumes the reply belongs to the page most recently
     * requested.
     */
    private int pageNum = 1;
    /**
     * Set after the first load that onVisible starts, and cleared by resetFeed so that the next
     * onVisible loads again.
     */
    private boolean hasVisibleLoaded = false;
    private PersoanlFollowerVM viewModel;
    /**
     * Tab 0 gets a title row on its first page, and each tab value picks its own pair of
     * empty-state texts.
     */
    private int tabType;
    private int sourceId;
    /**
     * tabType and sourceId are kept in fields and in the arguments, so they survive recreation.
     * tabType picks the request, the title row and the empty texts; sourceId goes only to the
     * adapter.
     */
    public static PersonalFollowerFragment newInstance(int tabType, int sourceId) {
        PersonalFollowerFragment fragment = new PersonalFollowerFragment();
        fragment.tabType = tabType;
        fragment.sourceId = sourceId;
        Bundle args = new Bundle();
        args.putInt("tabType", tabType);
        args.putInt("sourceId", sourceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Argument values win, and the fields set by newInstance are used only when a key is
            // missing.
            tabType = args.getInt("tabType", tabType);
            sourceId = args.getInt("sourceId", sourceId);
        }
        // Views are set up once per inflated view and observers once per fragment instance.
        // onDestroyView detaches rootView and clears it, so a new one is inflated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_follow_users_tab, container, false);
            // viewModel outlives the view, so a re-inflated view keeps the observers already
            // registered against this fragment's lifecycle instead of adding a second pair. Those
            // observers read the recyclerView and loadingLayout fields, so they act on whichever
            // views initViews set up last.
            if (viewModel == null) {
                initObservers();
            }
            initViews();
        }
        return rootView;
    }

    private void initObservers() {
        // Scoped to the activity, so request state and LiveData outlive this fragment's view.
        viewModel = ViewModelProviders.of(getActivity()).get(PersoanlFollowerVM.class);
        viewModel.getExceptionLD().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleError((ThorException) o);
            }

            public void handleError(ThorException exception) {
                // Any error hides the whole list behind the loading layout, even when earlier
                // pages were already shown. Network errors use the configured text, and other
                // errors show the exception's own description with the not-found icon.
                loadingLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                if (exception.isNetworkError()) {
                    loadingLayout.showError(EmptyViewConfig.getConfig().networkErrorText);
                } else {
                    loadingLayout.showError(exception.getDescription(),
                            com.fenvolin.qualator.buyer.R.drawable.wdb_not_found);
                }
            }
        });

        viewModel.getFollowUsersLD().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResponse((FollowUsersResponse) o);
            }

            public void handleResponse(FollowUsersResponse response) {
                if (response == null) return;
                // Replies for another tab are dropped without ending this fragment's refresh
                // indicator.
                if (response.tabType != tabType) return;
                if (response.feedDataList == null || response.feedDataList.isEmpty()) {
                    showEmptyView();
                } else {
                    List<BaseFollowUsers> result = new ArrayList<>();
                    // Only page 1 of tab 0 starts with a title row. For example, 20 users on page
                    // 1 become 21 rows with the title first, while page 2 with 20 users appends
                    // exactly 20.
                    if (pageNum == 1 && tabType == 0) {
                        result.add(new FollowUsersTitleModel("全部关注"));
                    }
                    result.addAll(response.feedDataList);
                    showFollowUsers(result);
                }
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.my_recycler);
        loadingLayout = rootView.findViewById(R.id.empty_view);
        recyclerView.getContentView().setClipToPadding(false);
        // Only pulling from the end is enabled. The top-of-list refresh is started directly by
        // onVisible or by retry, both through onPullDownToRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        // hidePreLoading closes this again when a page comes back empty.
        recyclerView.openPreLoading(5);
        adapter = new FollowUsersAdapter(AppUtil.getAppContext(),tabType,sourceId);
        recyclerView.setAdapter(adapter);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                onTriggerReport(firstVisibleItem, lastVisibleItem);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.removeDefaultItemDecoration();
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object object) {
                // Retry always restarts from page 1.
                onPullDownToRefresh();
            }
        });
    }

    @Override
    public View getScrollableView() {
        // Null until the first view is inflated.
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getContentView();
    }

    private void hidePreLoading() {
        recyclerView.closePreLoading();
    }

    private void requestFollowUsers() {
        viewModel.getFollowUsers(pageNum, tabType);
    }

    public void resetFeed() {
        // The page and flag are reset even when no view exists yet, so the next onVisible reloads
        // from page 1.
        pageNum = 1;
        hasVisibleLoaded = false;
        if (adapter == null) {
            return;
        }
        recyclerView.setSelection(0);
        adapter.clearData();
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // A reload happens on the first showing, when no adapter exists, or when the list is empty
        // (for example after resetFeed or an error). Otherwise returning to the tab keeps the rows
        // already loaded.
        if (!hasVisibleLoaded || adapter == null || adapter.isEmpty()) {
            onPullDownToRefresh();
            hasVisibleLoaded = true;
        }
    }

    @Override
    public void onPullDownToRefresh() {
        pageNum = 1;
        requestFollowUsers();
    }

    @Override
    public void onPullUpToRefresh() {
        // pageNum is advanced before the request is sent.
        pageNum++;
        requestFollowUsers();
    }

    private void showFollowUsers(List<BaseFollowUsers> newFeedList) {
        // The pull indicator is ended before the rows change, on both the replace path and the
        // append path.
        recyclerView.onRefreshComplete();
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (newFeedList == null || newFeedList.isEmpty()) {
            hidePreLoading();
        } else {
            // Page 1 replaces the rows and scrolls back to the top, and any later page is appended
            // below.
            if (pageNum == 1) {
                adapter.setNewData(newFeedList);
                recyclerView.getContentView().scrollToPosition(0);
            } else {
                adapter.addData(newFeedList);
            }
        }
    }

    private void showEmptyView() {
        recyclerView.onRefreshComplete();
        hidePreLoading();
        // An empty page 1 with no rows shows the empty state. An empty later page marks the end of
        // the list, so auto-loading is paused and the rows already shown stay.
        if (pageNum == 1 && adapter.isEmpty()) {
            loadingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty()
                    .setErrorIconId(WDErrorIcon.empty).setErrorContent(getEmptyText()));
        } else {
            recyclerView.pauseAutoLoading();
        }
    }

    private String getEmptyText() {
        // Compares the viewed profile's userId from the view model with the logged-in user to
        // choose own-profile wording or visitor wording. Each wording then has one text for tab 0
        // and one for every other tab.
        String userId = viewModel.userId;
        if (AuthorityManager.isLogin(getContext())
                && userId.equals(WdLogin.getInstance().getUserInfo().info.userId)) {
            return tabType == 0 ? "有趣的灵魂，万里挑一" : "你若盛开，粉丝自来～";
        }
        return tabType == 0 ? "对方很高冷，一个人都没关注" : "ta还没有粉丝，当粉头的机会来了～";
    }

    private void onTriggerReport(int firstVisibleItem, int lastVisibleItem) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is still set here because onDestroyView does not clear it, so resetFeed also
        // clears the rows.
        resetFeed();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            rootView = null;
        }
    }
}
