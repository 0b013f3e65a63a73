/*
 * Shows the interaction feed as a paged vertical list: pages are requested from the
 * activity-scoped VideoScrollerViewModel and come back through its personal-interact LiveData.
 * Becoming visible or refresh() requests page 1, pulling from the end requests the next page, and
 * the observer replaces or appends items or falls back to the empty/error page. The refreshing
 * flag gates the observer, so results are ignored until the first refresh. The flag stays set
 * until reset(), so later refresh calls return early until then.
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

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.VideoScrollerViewModel;
import com.jalnelix.android.wdb.homepage.ut.FeedUtParams;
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

import melrelor.feed2.PersonalFeedAdapter;

public class InteractTabFragment extends ScrollAbleFragment implements IForbidPage,OnRefreshListener{

    private View rootView;
    private WdRecyclerView recyclerView;
    private ImageView errorImage;
    private TextView errorText;
    private VideoScrollerViewModel viewModel;
    private PersonalFeedAdapter adapter;
    private View errorPage;
    /**
     * Page last requested, starting at 1. A pull up increments it before the request, and a failed
     * later page steps it back.
     */
    private int page = 1;
    private LinearLayoutItemDecoration itemDecoration;
    /**
     * Tracks whether preloading is open, so startPreLoading and stopPreLoading only forward a real
     * change.
     */
    private boolean preLoading = false;
    private boolean refreshing = false;
    /**
     * Running sum of vertical scroll deltas, zeroed whenever the list is moved back to the top.
     */
    private int scrollOffset = 0;

    public static InteractTabFragment newInstance() {
        return new InteractTabFragment();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflation, observing and setup happen once; later calls return the cached view, so no
        // second observer is added to the LiveData.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_homepage_seller_tab_layout, container,false);
            observeInteractData();
            initViews();
        }
        return rootView;
    }

    private void observeInteractData() {
        // Activity scope means this instance is shared with other fragments of the same activity.
        viewModel = ViewModelProviders.of(this.getActivity()).get(VideoScrollerViewModel.class);
        viewModel.getPersonalInteractLD().observe(this, new Observer<List<HomeBaseFeedBean>>() {
            @Override
            public void onChanged(List<HomeBaseFeedBean> homeBaseFeedBeans) {
                onFeedList(homeBaseFeedBeans);
            }

            public void onFeedList(List<HomeBaseFeedBean> homeBaseFeedBeans) {
                // updates are ignored until a refresh has been requested
                if (!refreshing) {
                    return;
                }
                // A null list takes the error branch and an empty one the empty branch, so
                // handleData only receives lists with items.
                if (homeBaseFeedBeans == null
                        || homeBaseFeedBeans.isEmpty()) {
                    showEmptyOrError(homeBaseFeedBeans == null);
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
        // Only pulling from the end is enabled, which drives onPullUpToRefresh; page 1 is
        // requested from onVisible or refresh() instead.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (itemDecoration == null){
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
            public void triggerReport(final int first, final int last) {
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
                // RecyclerView also calls onScrolled with zero deltas after layout changes;
                // skipping them reports only real movement. Example: deltas 30 then -10 report
                // offsets 30 and 20.
                if (dy != 0){
                    scrollOffset = scrollOffset+dy;
                    viewModel.onTabScrolled(scrollOffset);
                }
            }
        });
    }

    /**
     * Reports each not yet reported feed between first and last inclusive, storing its position
     * and marking it so it is reported only once. The loop runs only if the adapter holds more
     * than last items. With 10 items and range 2 to 5, positions 2 to 5 are checked; with 5 items
     * and last 5, nothing in that range is reported.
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
                WDUT.trackExposure(param,WDUT.getCurPage(),"interact_card");
            }
            position++;
        }
    }

    @Override
    public View getScrollableView() {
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

    private void loadInteractList(){
        viewModel.getPersonalInteract(page);
    }

    /**
     * Restores the state before the first refresh, so the next onVisible or refresh loads page 1
     * again. View cleanup is skipped when the views were never built.
     */
    public void reset(){
        page = 1;
        scrollOffset = 0;
        refreshing = false;
        if (adapter == null){
            return;
        }
        adapter.clearData();
        recyclerView.setSelection(0);
        errorPage.setVisibility(View.GONE);
    }

    public void scrollToTop(){
        // scrollToPosition jumps without passing the distance to the scroll listener, so the
        // offset is zeroed directly.
        scrollOffset = 0;
        recyclerView.getContentView().scrollToPosition(0);
    }

    public void refresh(){
        onPullDownToRefresh();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        refresh();
    }

    @Override
    public void onPullDownToRefresh() {
        // The list goes to the top before page 1 is requested.
        if (refreshing){
            return;
        }
        page = 1;
        scrollToTop();
        loadInteractList();
        refreshing = true;
    }

    @Override
    public void onPullUpToRefresh() {
        page++;
        loadInteractList();
    }

    private void handleData(List<HomeBaseFeedBean> data){
        // Ends the loading indicator, hides the error page and passes the view model's host flag
        // and user id to the adapter before the items change.
        recyclerView.onRefreshComplete();
        errorPage.setVisibility(View.GONE);
        adapter.setLoaded(viewModel.isHost);
        adapter.setUserId(viewModel.userId);
        if (data == null || data.isEmpty()){
            stopPreLoading();
            return;
        }
        // Page 1 replaces the list; later pages append. Preloading is reopened afterwards in case
        // an earlier empty or failed result closed it.
        if (page == 1){
            scrollOffset = 0;
            recyclerView.getContentView().scrollToPosition(0);
            adapter.setNewData(data);
        }else {
            adapter.addData(data);
        }
        startPreLoading();
    }

    private void showEmptyOrError(boolean isError){
        recyclerView.onRefreshComplete();
        stopPreLoading();
        // The error page is shown only when the first page comes back with nothing to show.
        // Otherwise the loaded items stay, a failed page steps back and auto-loading is paused.
        if (page == 1 && adapter.isEmpty()){
            errorPage.setVisibility(View.VISIBLE);
            if (!isError){
                errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_no_data));
                errorText.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_empty_interact));
                viewModel.commitTabEmpty(6);
            }else {
                String tip = HomeUiUtil.getNetworkTip(AppUtil.getAppContext());
                errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_system_network_error));
                errorText.setText(tip);
            }
        }else {
            // Example: a null page 3 drops page to 2, so the next pull up asks for 3 again. An
            // empty page 3 leaves page at 3.
            if (isError && page > 1){
                page--;
            }
            recyclerView.pauseAutoLoading();
        }
    }

}
