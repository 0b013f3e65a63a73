/*
 * Shows one tab of follow users as two lists in sequence: first the special-follow list, then the
 * normal list, both in one recycler view and driven by a view model shared across the activity. A
 * refresh resets all paging state and requests special page 1. Special pages are appended until
 * one comes back short or empty, after which loadMore switches to normal pages. Replies come back
 * on three LiveData streams (errors, normal lists and special lists), and replies for another
 * tabType are ignored. Each page counter moves only after a non-empty page arrives.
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

public class PersonalFollowerV2Fragment extends ScrollAbleFragment implements IForbidPage, OnRefreshListener {
    private View rootView;
    private WdRecyclerView recyclerView;
    private FollowUsersAdapter adapter;
    private WDLoadingLayout loadingLayout;
    /**
     * Next normal page to request. It grows only in showFollowUsers, so a failed request is
     * retried with the same number.
     */
    private int pageNum = 1;
    /**
     * Next special page to request, advanced after each non-empty special page.
     */
    private int specialPageNum = 1;
    private boolean hasVisibleLoaded = false;
    private PersoanlFollowerVM viewModel;
    private int tabType;
    private int sourceId;
    /**
     * specialEnded decides which list loadMore asks for. firstPage makes sure the normal-list
     * title row is added only once per loaded list.
     */
    private boolean specialEnded = false;
    private boolean firstPage = true;

    public static PersonalFollowerV2Fragment newInstance(int tabType, int sourceId) {
        PersonalFollowerV2Fragment fragment = new PersonalFollowerV2Fragment();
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
            tabType = args.getInt("tabType", tabType);
            sourceId = args.getInt("sourceId", sourceId);
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_follow_users_tab, container, false);
            if (viewModel == null) {
                initObservers();
            }
            initViews();
        }
        return rootView;
    }

    private void initObservers() {
        viewModel = ViewModelProviders.of(getActivity()).get(PersoanlFollowerVM.class);
        viewModel.getExceptionLD().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleError((ThorException) o);
            }

            public void handleError(ThorException exception) {
                recyclerView.onRefreshComplete();
                // When rows are already shown, an error only ends the refresh indicator and keeps
                // the list. Only an empty list is replaced by the error view.
                if (!adapter.isEmpty()) {
                    return;
                }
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
                if (response.tabType != tabType) return;
                // An empty normal page ends the list, or shows the empty state when nothing at all
                // has been loaded.
                if (response.feedDataList == null || response.feedDataList.isEmpty()) {
                    showEmptyView();
                } else {
                    List<BaseFollowUsers> result = new ArrayList<>();
                    // firstPage is set back to true by a pull-down refresh, so this title row is
                    // added once per loaded list.
                    if (firstPage) {
                        firstPage = false;
                        result.add(new FollowUsersTitleModel("全部关注"));
                    }
                    result.addAll(response.feedDataList);
                    showFollowUsers(result);
                }
            }
        });
        // Special-list replies: page 1 starts with its own title row, and an empty reply switches
        // over to the normal list.
        viewModel.getSpecialFollowUsersLD().observe(this, new Observer() {
            @Override
            public void onChanged(Object response) {
                handleResponse((FollowUsersResponse) response);
            }
            public void handleResponse(FollowUsersResponse response) {
                if (response == null) return;
                if (response.tabType != tabType) return;
                if (response.feedDataList == null || response.feedDataList.isEmpty()) {
                    // Marked as ended before falling back, so later pull-ups go to the normal
                    // list.
                    specialEnded = true;
                    fallbackToNormalFeed();
                } else {
                    List<BaseFollowUsers> result = new ArrayList<>();
                    if (specialPageNum == 1) {
                        result.add(new FollowUsersTitleModel("特别关注"));
                    }
                    result.addAll(response.feedDataList);
                    showSpecialFollowUsers(result);
                }
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.my_recycler);
        loadingLayout = rootView.findViewById(R.id.empty_view);
        recyclerView.getContentView().setClipToPadding(false);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        // hidePreLoading closes this again when a list runs out.
        recyclerView.openPreLoading(5);
        // Built with the application context, tabType and sourceId.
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
                // Retry restarts the whole sequence from special page 1.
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

    private void requestSpecialFollowUsers(){
        viewModel.getSpecialCollectUser(specialPageNum, tabType);
    }

    /**
     * Every refresh resets both counters and both flags and begins again with the special list, so
     * the normal title row will be added once more.
     */
    private void resetAndRequestSpecial() {
        pageNum = 1;
        specialPageNum = 1;
        specialEnded = false;
        firstPage = true;
        requestSpecialFollowUsers();
    }

    private void loadMore() {
        // Chooses the list by specialEnded alone. The matching counter already points at the next
        // page, because each counter is advanced when its page arrives.
        if (specialEnded) {
            requestFollowUsers();
        } else {
            requestSpecialFollowUsers();
        }
    }

    public void resetFeed() {
        pageNum = 1;
        // This leaves specialPageNum, specialEnded and firstPage as they are. onVisible then
        // reaches onPullDownToRefresh, which resets them.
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
        // A reload happens on the first showing, when no adapter exists, or when the list is
        // empty. Otherwise returning to the tab keeps the rows already loaded.
        if (!hasVisibleLoaded || adapter == null || adapter.isEmpty()) {
            onPullDownToRefresh();
            hasVisibleLoaded = true;
        }
    }

    @Override
    public void onPullDownToRefresh() {
        resetAndRequestSpecial();
    }

    @Override
    public void onPullUpToRefresh() {
        loadMore();
    }

    private void showFollowUsers(List<BaseFollowUsers> newFeedList) {
        recyclerView.onRefreshComplete();
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (newFeedList == null || newFeedList.isEmpty()) {
            hidePreLoading();
        } else {
            // Normal pages are always appended below the special rows, never replacing them. That
            // is why fallbackToNormalFeed clears the rows itself when there were no special users.
            adapter.addData(newFeedList);
            pageNum++;
        }
    }

    private void showSpecialFollowUsers(List<BaseFollowUsers> newFeedList) {
        recyclerView.onRefreshComplete();
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        if (newFeedList == null || newFeedList.isEmpty()) {
            specialEnded = true;
            hidePreLoading();
        } else {
            if (specialPageNum == 1) {
                // Special page 1 replaces any rows left from an earlier load and scrolls back to
                // the top.
                adapter.setNewData(newFeedList);
                recyclerView.getContentView().scrollToPosition(0);
            } else {
                adapter.addData(newFeedList);
            }
            specialPageNum++;
            // A special page of fewer than 20 users is taken as the last one, so the normal list
            // is requested at once instead of waiting for a pull. For example, 12 special users
            // give 13 rows (title plus 12), specialPageNum becomes 2 and normal page 1 is
            // requested. A page of exactly 20 keeps the special list open for the next pull.
            if (newFeedList.size() < 20) {
                specialEnded = true;
                loadMore();
            }
        }
    }


    private void showEmptyView() {
        recyclerView.onRefreshComplete();
        hidePreLoading();
        // Unlike a page-number check, this tests only whether any row exists, so an empty normal
        // list after some special rows pauses loading instead of showing the empty state.
        if (adapter.isEmpty()) {
            loadingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty()
                    .setErrorIconId(WDErrorIcon.empty).setErrorContent(getEmptyText()));
        } else {
            recyclerView.pauseAutoLoading();
        }
    }

    /**
     * 没有特别关注，回退到原来的关注列表
     */
    private void fallbackToNormalFeed() {
        recyclerView.onRefreshComplete();
        hidePreLoading();
        // When special page 1 is empty, rows from an earlier load are cleared here, because normal
        // pages only append. After a later empty special page, the special rows stay and the
        // normal list is added below them.
        if (specialPageNum == 1) {
            adapter.clearData();
        }
        requestFollowUsers();
    }

    private String getEmptyText() {
        // Compares the viewed profile's userId with the logged-in user to choose own-profile
        // wording or visitor wording, each with one text for tab 0 and one for other tabs.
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
        // The adapter is still set here, since onDestroyView does not clear it.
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
