/*
 * Shows one tab's feed in a pull-to-refresh list, loading pages through a view model shared with
 * the host activity and drawing either feed cards or an empty/error panel. Requests start in
 * onPullDownToRefresh (first page), onPullUpToRefresh (next page) and reload. Results come back
 * later through the observed live data, and the observer ignores them unless a refresh is in
 * progress. The fields page, refreshing and preLoading carry state from the request side to the
 * result side: showFeed and showEmptyOrError read page to decide whether data replaces the list,
 * extends it, or rolls the page back. Scroll distance is pushed to the view model, each card's
 * exposure is reported once, and a "PERSON_EMPTY_CONTENT" message for tab id 7 forces the empty
 * state.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.VideoScrollerViewModel;
import com.jalnelix.android.wdb.homepage.ut.FeedUtParams;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.List;

import melrelor.feed2.PersonalFeedAdapter;

public class FeedTabFragment extends ScrollAbleFragment implements IForbidPage, OnRefreshListener {

    private View rootView;

    private WdRecyclerView recyclerView;

    private VideoScrollerViewModel viewModel;

    private PersonalFeedAdapter adapter;

    private LinearLayoutItemDecoration itemDecoration;

    /**
     * One-based page number of the latest request. Refresh paths and resetState set it to 1,
     * showFeed treats 1 as "replace the list", and showEmptyOrError lowers it after a failed later
     * page.
     */
    private int page = 1;

    /**
     * Mirrors whether preloading is open on the list, so startPreLoading and stopPreLoading can be
     * called repeatedly without repeating the open or close call.
     */
    private boolean preLoading = false;

    /**
     * Gate for the live-data observer: results arriving while this is false are dropped.
     */
    private boolean refreshing = false;

    private ImageView errorImage;
    private TextView publishButton;
    private TextView errorText;
    private View errorPage;
    private int scrollDistance = 0;

    public static FeedTabFragment newInstance() {
        return new FeedTabFragment();
    }

    public FeedTabFragment() {
        // Registering in the constructor means emptyContent can receive messages before any view
        // exists; emptyContent checks recyclerView for null to cover that case.
        WDMessager.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept across view recreation, so the observer and the adapter are
        // set up only once per fragment instance rather than once per onCreateView call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_seller_tab_layout, container, false);
            observeFeed();
            initViews();
        }
        return rootView;
    }

    private void observeFeed() {
        // Scoped to the activity, so every fragment asking from the same activity gets the same
        // VideoScrollerViewModel and its personal feed live data. getActivity must be non-null at
        // this point.
        viewModel = ViewModelProviders.of(getActivity()).get(VideoScrollerViewModel.class);
        viewModel.getPersonalFeedLD().observe(FeedTabFragment.this, new Observer<List<HomeBaseFeedBean>>() {
            @Override
            public void onChanged(List<HomeBaseFeedBean> data) {
                if (!refreshing) {
                    return;
                }
                // A null list is handled as a failed load (error panel, page rollback) and an
                // empty list as "no more content" (empty panel); only a non-empty list reaches
                // showFeed.
                if (data == null || data.isEmpty()) {
                    showEmptyOrError(data == null);
                } else {
                    showFeed(data);
                }
            }

        });

    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.my_recycler);
        errorText = rootView.findViewById(R.id.error_text);
        errorImage = rootView.findViewById(R.id.error_img);
        publishButton = rootView.findViewById(R.id.tv_publish);
        errorPage = rootView.findViewById(R.id.page_error);

        // The list's own gesture only pulls from the end, which drives onPullUpToRefresh;
        // first-page loads come from autoRefresh via onVisible and onResume.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.getContentView().setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // The decoration is created once with zero divider height and reused if initViews runs
        // again.
        if (itemDecoration == null) {
            itemDecoration = new LinearLayoutItemDecoration(getActivity());
            itemDecoration.setDivideHeight(0);
        }
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setOnRefreshListener(this);

        startPreLoading();

        adapter = new PersonalFeedAdapter(AppUtil.getAppContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleItemPosition, int lastVisibleItemPosition) {
                reportExposure(firstVisibleItemPosition, lastVisibleItemPosition);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();

        // Created for its effect on the list's content view; the helper reference is not stored.
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());

        // Accumulates signed vertical scroll. For example, 120 down then 30 up gives 90.
        // resetState and every jump to the top set it back to 0.
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Callbacks with no vertical movement are skipped so the view model only hears of
                // real changes.
                if (dy != 0) {
                    scrollDistance += dy;
                    viewModel.onTabScrolled(scrollDistance);
                }
            }
        });
    }

    /**
     * Walks positions startPos..endPos inclusive, but only while endPos is a valid index into the
     * adapter data. With 10 items, range 3..6 reports 3, 4, 5 and 6; range 8..10 reports nothing
     * because 10 is out of range. Each reported feed is flagged hasExposure, so later scrolls over
     * it skip it. The params map returned by buildExposureMap is passed back in on the next item.
     */
    private void reportExposure(int startPos, int endPos) {
        NullMap<String, String> params = new NullMap<>();
        while (adapter.getData().size() > endPos && startPos <= endPos) {
            HomeBaseFeedBean feed = adapter.getFeed(startPos);
            if (feed != null && !feed.hasExposure) {
                feed.position = startPos;
                params = FeedUtParams.buildExposureMap(params, feed);
                feed.hasExposure = true;
                WDUT.trackExposure(params, WDUT.getCurPage(), "waterfall_card");
            }
            startPos++;
        }
    }

    @Nullable
    @Override
    public View getScrollableView() {
        // Null before the view has been created.
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getContentView();
    }

    private void startPreLoading() {
        if (preLoading) {
            return;
        }
        recyclerView.openPreLoading(5);
        preLoading = true;
    }

    private void stopPreLoading() {
        if (!preLoading) {
            return;
        }
        recyclerView.closePreLoading();
        preLoading = false;
    }


    private void requestFeed() {
        viewModel.getPersonalFeed(page);
    }

    /**
     * Sets the page and requests without touching refreshing, so the result is only drawn if a
     * refresh is already in progress.
     */
    public void reload() {
        page = 1;
        requestFeed();
    }

    /**
     * The field resets run even before the view exists; the list and error panel are only touched
     * once initViews has created the adapter.
     */
    public void resetState() {
        page = 1;
        scrollDistance = 0;
        refreshing = false;
        if (adapter == null) {
            return;
        }
        adapter.clearData();
        recyclerView.setSelection(0);
        errorPage.setVisibility(View.GONE);
    }

    public void scrollToTop() {
        scrollDistance = 0;
        recyclerView.getContentView().scrollToPosition(0);
    }

    public void autoRefresh() {
        onPullDownToRefresh();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Runs on every visibility change, but after the first request it does nothing until
        // refreshing has been cleared.
        autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty list triggers a refresh on resume, so returning to a filled tab keeps its
        // content.
        if (adapter != null && adapter.isEmpty()) {
            autoRefresh();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // refreshing stays true after the first request. Only resetState, emptyContent and a
        // failed first-page load clear it, so until then repeated auto refreshes do nothing.
        if (refreshing) {
            return;
        }
        page = 1;
        // Resets the scroll distance and jumps to the top before the first page is requested.
        scrollToTop();
        requestFeed();
        refreshing = true;
    }

    @Override
    public void onPullUpToRefresh() {
        // The page number is advanced before requesting. showEmptyOrError lowers it again if the
        // load fails.
        page++;
        // For example, from page 2 this requests page 3.
        requestFeed();
    }

    private void showFeed(List<HomeBaseFeedBean> data) {
        recyclerView.onRefreshComplete();
        recyclerView.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);
        adapter.setLoaded(viewModel.isHost);
        adapter.setUserId(viewModel.userId);
        if (data == null || data.isEmpty()) {
            stopPreLoading();
            return;
        }
        // The first page replaces the adapter data and jumps to the top with the distance reset;
        // any other page is appended.
        if (page == 1) {
            scrollDistance = 0;
            recyclerView.getContentView().scrollToPosition(0);
            adapter.setNewData(data);
        } else {
            adapter.addData(data);
        }
        // Reopens preloading, which showEmptyOrError closes, so the next page can load again after
        // a successful page.
        startPreLoading();
    }

    private void showEmptyOrError(boolean error) {
        recyclerView.onRefreshComplete();
        stopPreLoading();
        // A later page, or a first page over a list that still has items, keeps the current list
        // and pauses auto loading. On error the page is rolled back, so a failed page 3 leaves
        // page at 2 and the next pull-up asks for 3 again; an empty later page keeps its number.
        // Only a first page over an empty adapter shows the panel.
        if (page != 1 || !adapter.isEmpty()) {
            if (error && page > 1) {
                page--;
            }
            recyclerView.pauseAutoLoading();
            return;
        }
        errorPage.setVisibility(View.VISIBLE);
        if (error) {
            // Clearing the flag lets the next onVisible or onResume retry the first page.
            refreshing = false;
            String err = HomeUiUtil.getNetworkTip(AppUtil.getAppContext());
            errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error));
            errorText.setText(err);
        } else {
            String empty = AppUtil.getAppContext().getString(R.string.wdb_homepage_empty_feed);
            // The host gets a separate empty text and a publish button that opens the dynamic-send
            // chooser; other viewers get the plain text with the button hidden.
            if (viewModel.isHost) {
                empty = AppUtil.getAppContext().getString(R.string.wdb_homepage_empty_feed_host);
                publishButton.setVisibility(View.VISIBLE);
                publishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WDBRoute.navToDynamicSendChooser(AppUtil.getAppContext(), null);
                    }
                });
            } else {
                publishButton.setVisibility(View.GONE);
            }
            errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data));
            errorText.setText(empty);
            viewModel.commitTabEmpty(7);
        }
    }

    @WDSubscribe(route = "PERSON_EMPTY_CONTENT")
    public void emptyContent(WDMessage msg) {
        // The message value is parsed as an integer string; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException. Only tab id 7 is handled here.
        int tabId = Integer.parseInt((String) msg.getValue());
        if (tabId != 7) {
            return;
        }
        // The state is cleared even when the view does not exist yet, so the next visible or
        // resume event starts a fresh first-page load.
        refreshing = false;
        page = 1;
        if (recyclerView == null) {
            return;
        }
        scrollToTop();
        showEmptyOrError(false);
    }
}
