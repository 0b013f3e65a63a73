/*
 * Shows a tag's feed as a list that loads more on pull-up, fed by an activity-scoped
 * TagDetailViewModel whose LiveData delivers each result. The first onCreateView inflates and
 * wires the view, subscribes to the LiveData and starts the first load. Later requests come from
 * pull-up (mode 2) and the retry button (mode 3). Each delivery goes through handleFeedList: a
 * null list becomes a default error, and any other list is shown, either replacing the list on a
 * refresh or appended on a load-more, depending on the view model's request type. Visible items
 * are reported for exposure at most once each, tracked by the item's hasExposure flag.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.TagDetailViewModel;
import com.jalnelix.android.wdb.homepage.ut.ExposureTracker;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.List;

import melrelor.feed2.HomeFeedAdapter;

public class TagDetailFragment extends ScrollAbleFragment implements OnRefreshListener {
    private WdRecyclerView recyclerView;

    private WDLoadingLayout loadingLayout;
    private View rootView;
    private LinearLayoutItemDecoration itemDecoration;
    private HomeFeedAdapter adapter;

    private TagDetailViewModel viewModel;

    public static TagDetailFragment newInstance() {
        return new TagDetailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the host activity, so it outlives this fragment's view and
        // is shared with anything else in that activity that asks for the same class.
        viewModel = ViewModelProviders.of(getActivity()).get(TagDetailViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives onDestroyView and is cleared only in onDestroy, so a recreated view
        // reuses the same tree and skips setup, the observer and the first load.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_tagdetail_fragment, null);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            loadingLayout = rootView.findViewById(R.id.loading);
            loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
                @Override
                public void onRetry(Object tag) {
                    // Retry calls requestFeedList directly with mode 3, so unlike loadFeedPage it
                    // does not show the loading layout first.
                    requestFeedList(3);
                }
            });
            setupRecyclerView();
            observeFeedList();
            loadFeedPage(1);
        }
        return rootView;
    }

    public void observeFeedList() {
        // The observer is tied to the fragment's lifecycle, not the view's, and is added only when
        // rootView is built, so one fragment instance has one observer.
        viewModel.getFeedListLD().observe(this, new Observer<List<HomeBaseFeedBean>>() {
            @Override
            public void onChanged(List<HomeBaseFeedBean> list) {
                handleFeedList(list);
            }

            public void handleFeedList(List<HomeBaseFeedBean> list) {
                // A null list stands for a failed request; it is wrapped in a default-code
                // ThorException so handleError can choose between a full-page error and a toast.
                if (list == null) {
                    ThorException thorException = new ThorException(ThorCode.DEFAULT_ERROR);
                    handleError(thorException);
                } else {
                    showFeedList(list);
                }
            }
        });
    }

    /**
     * The result arrives later through the LiveData observer, which hides the loading layout
     * again.
     */
    public void loadFeedPage(int mode) {
        showLoading();
        requestFeedList(mode);
    }

    private void setupRecyclerView() {
        // Only pull-from-end is enabled, so onPullDownToRefresh stays empty and pull-up asks for
        // the next page.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new HomeFeedAdapter(HomeUiUtil.getAppContext());
        // An existing decoration is reused rather than rebuilt; its divider height is zero.
        if (itemDecoration == null) {
            itemDecoration = new LinearLayoutItemDecoration(getActivity());
            itemDecoration.setDivideHeight(0);
        }
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisiblePosition, int lastVisiblePosition) {
                reportExposure(firstVisiblePosition, lastVisiblePosition);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        recyclerView.openPreLoading(5);
    }

    private void reportExposure(int firstVisiblePosition, int lastVisiblePosition) {
        // The city name is sent only when getCityWide() is 1; otherwise "-1" is sent in its place.
        String cityName = viewModel.getCityWide() == 1 ? viewModel.getCityName() : "-1";
        // One map is shared by all items in this pass; it is replaced by whatever buildExposureMap
        // returns before the next item.
        NullMap<String, String> map = new NullMap<>();
        // The loop stops at lastVisiblePosition or at the end of the data, whichever comes first.
        // For example, 10 items with last visible 10 reports up to position 9.
        for (int i = firstVisiblePosition; adapter.getData().size() > i && i <= lastVisiblePosition; i++) {
            HomeBaseFeedBean item = adapter.getItemAt(i);
            // Null items and items already reported are skipped, and hasExposure is set after
            // reporting, so repeated scroll callbacks over the same range send nothing new.
            if (item == null || item.hasExposure) {
                continue;
            }
            // The adapter index is stored on the item before the map is built from it.
            item.position = i;
            map.put("tagId", viewModel.getTagId());
            map = ExposureTracker.buildExposureMap(map, item, viewModel.getFrom(), cityName);
            item.hasExposure = true;
            UTUtil.commitItemExposure(2201, map, "tag");
        }
    }

    public void requestFeedList(int mode) {
        // Modes used in this file: 1 for the first load, 2 for pull-up and 3 for retry.
        viewModel.getFeedListData(mode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can run when the view was never created.
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            recyclerView.getOnScrollListener().destroyReport();
        }
        // With rootView null, the next onCreateView rebuilds everything, including a new observer
        // and first load.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
        // The cached root must leave its old parent; adding a view that still has a parent throws
        // in Android.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        // Mode 2 is the request type that showFeedList treats as load-more, so its result is
        // appended.
        requestFeedList(2);
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
    }

    private void hideLoading() {
        loadingLayout.endLoadingAnim();
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showImageMessage("很遗憾，该标签已删除", R.drawable.wdb_homepage_tag_detail_empty);
    }

    public void showError(ThorException e) {
        hideLoading();
        recyclerView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // Network errors get their own message; every other error uses the layout's default one.
        if (e.isNetworkError()) {
            loadingLayout.showError("网络不太顺畅哦");
        } else {
            loadingLayout.showError();
        }
    }

    private void showFeedList(List<HomeBaseFeedBean> list) {
        hideLoading();
        // request type 2 is loading more; anything else starts from the first page
        boolean isRefresh = viewModel.getRequestType() != 2;
        // An empty first page replaces the list with the empty view; an empty load-more page falls
        // through and appends nothing.
        if (isRefresh && (list == null || list.size() == 0)) {
            recyclerView.onRefreshComplete();
            showEmptyView();
            return;
        }
        if (isRefresh) {
            adapter.clearAll();
        }
        recyclerView.onRefreshComplete();
        adapter.setSessionTime(String.valueOf(System.currentTimeMillis()));
        adapter.setPageSource(viewModel.getCityName());
        // Dynamic mode is on only when getTagType() is 3.
        adapter.setDynamicMode(3 == viewModel.getTagType());
        adapter.appendFeeds(list);
        if (isRefresh) {
            recyclerView.setSelection(0);
            // Auto-loading is paused after a refresh with two or fewer items, and after any page
            // when there is no next page; for example, a refresh of 2 items with hasNext true
            // still pauses.
            if (adapter.getContentCount() <= 2) {
                recyclerView.pauseAutoLoading();
            }
        }
        if (!viewModel.getHasNext()) {
            recyclerView.pauseAutoLoading();
        }
        if (isRefresh) {
            // The report is posted so it runs after the current message, once the new items are in
            // the adapter.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.callReport();
                }
            });
        }
    }

    private void handleError(ThorException e) {
        hideLoading();
        // With nothing on screen, the full-page error with retry is shown; otherwise the existing
        // list stays and only a toast appears.
        if (adapter == null || adapter.getContentCount() == 0) {
            showError(e);
        } else {
            ToastManager.appDefaultToast(HomeUiUtil.getAppContext(), e);
            int requestType = viewModel.getRequestType();
            // For first-load and retry requests the refresh indicator is ended and the list
            // scrolled to the top; in every non-empty case auto-loading is paused.
            if (requestType == 1 || requestType == 3) {
                recyclerView.onRefreshComplete();
                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            }
            recyclerView.pauseAutoLoading();
        }
    }

    @Override
    public View getScrollableView() {
        // Returns null until onCreateView has set up the recycler view.
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getContentView();
    }
}
