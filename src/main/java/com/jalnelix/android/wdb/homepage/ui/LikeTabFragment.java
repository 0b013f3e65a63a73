/*
 * Shows the liked feed as a paged two-column staggered grid filled from the activity-scoped
 * VideoScrollerViewModel through its personal-like LiveData. onVisible requests page 1, pulling
 * from the end requests the next page, and each delivered list replaces the grid, extends it, or
 * leads to the empty/network page. Results are ignored until refreshing is set by the first
 * request. Refreshing then stays set until reset(), so later visibility changes do not reload.
 * Vertical scroll is accumulated and passed to the view model, and items scrolled into view are
 * reported once each as exposures.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.VideoScrollerViewModel;
import com.jalnelix.android.wdb.homepage.ut.FeedUtParams;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.FeedSpacingItemDecoration;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.List;

import melrelor.feed2.PersonalFeedAdapter;

public class LikeTabFragment extends ScrollAbleFragment implements IForbidPage,OnRefreshListener{

    private View rootView;
    private WdRecyclerView recyclerView;
    private ImageView errorImage;
    private TextView errorText;
    private StaggeredGridLayoutManager layoutManager;
    private VideoScrollerViewModel viewModel;
    private PersonalFeedAdapter adapter;
    private View errorPage;
    private FeedSpacingItemDecoration itemDecoration;
    /**
     * Page last requested, starting at 1. It is incremented by pulling up and stepped back
     * whenever a later page returns nothing.
     */
    private int page = 1;
    /**
     * Kept in step with the list's preloading so open and close are only called on an actual
     * change.
     */
    private boolean preLoading = false;
    /**
     * Cleared only by reset(). While false the observer drops every update, and while true
     * onPullDownToRefresh returns at once.
     */
    private boolean refreshing = false;
    /**
     * Sum of vertical scroll deltas since the list was last put back at the top.
     */
    private int scrollOffset = 0;

    public static LikeTabFragment newInstance() {
        return new LikeTabFragment();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Built once per fragment; the cached view is returned afterwards, so the LiveData
        // observer is registered a single time.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.wdb_homepage_seller_tab_layout,container,false);
            observeLikeData();
            initViews();
        }
        return rootView;
    }

    private void observeLikeData() {
        viewModel = ViewModelProviders.of(this.getActivity()).get(VideoScrollerViewModel.class);
        viewModel.getPersonalLikeLD().observe(this, new Observer<List<HomeBaseFeedBean>>() {
            @Override
            public void onChanged(List<HomeBaseFeedBean> homeBaseFeedBeans) {
                onFeedList(homeBaseFeedBeans);
            }

            public void onFeedList(List<HomeBaseFeedBean> homeBaseFeedBeans) {
                // updates are ignored until a refresh has been requested
                if (!refreshing) {
                    return;
                }
                // Both null and empty lists take the empty/error path; the branch between them is
                // chosen later by checking the network.
                if (homeBaseFeedBeans == null
                        || homeBaseFeedBeans.isEmpty()) {
                    showEmptyOrError();
                } else {
                    handleData(homeBaseFeedBeans);
                }
            }
        });
    }

    private void initViews(){
        recyclerView = rootView.findViewById(R.id.my_recycler);
        errorText = rootView.findViewById(R.id.error_text);
        errorImage = rootView.findViewById(R.id.error_img);
        errorPage = rootView.findViewById(R.id.page_error);
        // A 10dp top padding with clipping off lets items scroll through the padding instead of
        // being cut at it.
        int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(),10.0F);
        recyclerView.getContentView().setPadding(0,padding,0,0);
        recyclerView.getContentView().setClipToPadding(false);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new FeedSpacingItemDecoration(AppUtil.getAppContext(),7.5f);
        // GAP_HANDLING_NONE stops the staggered grid from moving items between columns to fill
        // gaps after scrolling.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setOnRefreshListener(this);
        startPreLoading();
        adapter = new PersonalFeedAdapter(AppUtil.getAppContext());
        recyclerView.setAdapter(adapter);

        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int first, int last) {
                reportExposure(first, last);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView
                .getContentView());
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Zero-delta callbacks, which RecyclerView sends after layout passes, are skipped.
                // Example: deltas 40 then -15 report offsets 40 and 25.
                if (dy != 0){
                    scrollOffset = scrollOffset+dy;
                    viewModel.onTabScrolled(scrollOffset);
                }
            }
        });
    }

    /**
     * Walks positions first to last inclusive and reports each feed whose hasExposure is still
     * false, setting its position and marking it so it is not reported again. Nothing is reported
     * unless the adapter holds more than last items. With 8 items, range 3 to 6 checks four
     * positions, but range 3 to 8 checks none.
     */
    private void reportExposure(int first, int last){
        NullMap<String,String> param = new NullMap<>();
        int position = first;
        while (adapter.getData().size() > last && position <= last){
            HomeBaseFeedBean bean = adapter.getFeed(position);
            if (bean != null && !bean.hasExposure){
                bean.position = position;
                param = FeedUtParams.buildExposureMap(param,bean);
                bean.hasExposure = true;
                UTUtil.commitItemExposure(2201,param,"seller_profile_page");
            }
            position++;
        }
    }

    @Override
    public View getScrollableView() {
        // Null until onCreateView has built the list.
        if (recyclerView == null){
            return null;
        }
        return recyclerView.getContentView();
    }

    private void startPreLoading(){
        if (preLoading){
            return;
        }
        recyclerView.openPreLoading(5);
        preLoading = true;
    }

    private void stopPreLoading(){
        if (!preLoading){
            return;
        }
        recyclerView.closePreLoading();
        preLoading = false;
    }

    private void loadLikeList(){
        viewModel.getPersonalLikeList(page);
    }

    /**
     * Puts the fragment back to its state before any load, so the next onVisible requests page 1.
     * If views were never created, only the fields are reset.
     */
    public void reset(){
        page = 1;
        scrollOffset = 0;
        refreshing = false;
        if (adapter == null){
            return;
        }
        recyclerView.setSelection(0);
        adapter.clearData();
        errorPage.setVisibility(View.GONE);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        onPullDownToRefresh();
    }

    public void scrollToTop(){
        // The jump is not reported to the scroll listener as a distance, so the offset is zeroed
        // here.
        scrollOffset = 0;
        recyclerView.getContentView().scrollToPosition(0);
    }

    @Override
    public void onPullDownToRefresh() {
        if (refreshing){
            return;
        }
        // Setting the flag before the request lets a result delivered during the call itself pass
        // the observer's check.
        refreshing = true;
        page = 1;
        loadLikeList();
    }

    @Override
    public void onPullUpToRefresh() {
        // The next page is requested after incrementing; showEmptyOrError undoes the step when
        // that page returns nothing.
        page++;
        loadLikeList();
    }

    private void handleData(List<HomeBaseFeedBean> data){
        // Stops the loading indicator, hides the error page and hands the adapter the view model's
        // host flag and user id.
        recyclerView.onRefreshComplete();
        errorPage.setVisibility(View.GONE);
        adapter.setLoaded(viewModel.isHost);
        adapter.setUserId(viewModel.userId);
        if (data == null || data.isEmpty()){
            stopPreLoading();
            return;
        }
        // A first page replaces the grid and returns to the top; other pages are appended.
        // Preloading is then reopened if an earlier empty result had closed it.
        if (page == 1){
            adapter.setNewData(data);
            scrollOffset = 0;
            recyclerView.getContentView().scrollToPosition(0);
        }else {
            adapter.addData(data);
        }
        startPreLoading();
    }

    private void showEmptyOrError(){
        recyclerView.onRefreshComplete();
        stopPreLoading();
        // The error page is shown only when the first page comes back with nothing to show.
        // Otherwise the loaded items stay, the page steps back and auto-loading is paused.
        if (page == 1 && adapter.isEmpty()){
            errorPage.setVisibility(View.VISIBLE);
            // Null and empty results look alike here, so the network state decides: connected
            // shows the no-data message, otherwise the network tip.
            if (HomeUiUtil.isNetworkConnected(AppUtil.getAppContext())){
                errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data));
                errorText.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_empty_like));
                viewModel.commitTabEmpty(5);
            }else {
                String tip = HomeUiUtil.getNetworkTip(AppUtil.getAppContext());
                errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error));
                errorText.setText(tip);
            }
        }else {
            // Example: an empty page 4 drops page to 3, so the next pull up requests 4 again. On
            // page 1 with items already shown, page stays 1 and the old items remain.
            if (page > 1){
                page--;
            }
            recyclerView.pauseAutoLoading();
        }
    }

}
