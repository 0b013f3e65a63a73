/*
 * Shows a pull-to-refresh feed of collected items, one page at a time, with a date header row
 * placed before each run of items from the same day. onCreate shows the loading view and starts
 * the page-1 load. Each reply goes through onCollectsLoaded, which passes the items to
 * buildFeedItems and adds the resulting rows to DailyCollectAdapter. The fields page and
 * lastDayText are shared across pages, so a day that spans a page boundary gets only one header.
 * The adapter chooses each row's view type from the bean's frontType, and header rows are drawn by
 * TitleViewHolder.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.item.holder.BaseItemViewHolder;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedDailyCollectListBean;
import com.fenvolin.qualator.buyer.model.feed.FeedTimeTitleBean;
import com.fenvolin.qualator.buyer.model.feed.SingleCollectModel;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FeedDailyCollectActivity extends DefaultActivity implements OnRefreshListener {

    /**
     * View type given to the header rows that buildFeedItems creates; the adapter registers a
     * title layout under this value, so it must not clash with any frontType the server sends for
     * item rows.
     */
    private static final int TYPE_TITLE = 9999;
    /**
     * Next page to request: set to 1 by a pull-down, raised by one only after a page adds rows.
     */
    private int page;
    private DailyCollectAdapter adapter;
    private WdRecyclerView recyclerView;
    private LoadingInfoView loadingView;
    /**
     * Label of the last header emitted, kept across pages so the first item of a new page on the
     * same day as the previous page's last item gets no second header.
     */
    private String lastDayText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_collect_list);
        initViews();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        loadingView = findViewById(R.id.loading);
    }

    private void initAdapter() {
        // The 1 is passed straight to FeedAdapter as its type argument.
        adapter = new DailyCollectAdapter(this, 1);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);

        // The first load goes through the pull-down path, so it also sets page to 1.
        showLoading();
        onPullDownToRefresh();
    }

    private void loadCollects() {
        BasePageRequest objectRequest = new BasePageRequest();
        objectRequest.setPage(page);
        // The callback is bound to this activity and hides the loading view on both success and
        // error before handing off.
        VapClient.getInstance().getIndexCollectGroup(objectRequest, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object dataInfo) {
                onCollectsLoaded((FeedDailyCollectListBean) dataInfo);
            }

            protected void onCollectsLoaded(FeedDailyCollectListBean dataInfo) {
                FeedDailyCollectActivity.this.hideLoading();
                FeedDailyCollectActivity.this.onCollectsLoaded(dataInfo);
            }

            @Override
            protected void onActivityError(Status status) {
                FeedDailyCollectActivity.this.hideLoading();
                FeedDailyCollectActivity.this.showError(status);
            }
        });
    }

    /**
     * Returns null for a null or empty list; otherwise returns the items in their original order,
     * with a title bean inserted before an item whenever its day label differs from lastDayText.
     * Items whose showTime is 0 get no header and do not change lastDayText.
     */
    private List<BaseFeedBean> buildFeedItems(List<SingleCollectModel> feedDatas) {
        if (feedDatas == null || feedDatas.size() == 0) {
            return null;
        }
        List<BaseFeedBean> items = new ArrayList<BaseFeedBean>();

        for (BaseFeedBean feedItemBean : feedDatas) {
            if (feedItemBean.showTime != 0) {
                FeedTimeTitleBean feedTimeTitle = new FeedTimeTitleBean();
                feedTimeTitle.frontType = TYPE_TITLE;
                Date nowTime = new Date();
                // showTime is read as epoch milliseconds. Both calendars use the device's default
                // time zone, so the labels follow local days.
                Date rowTime = new Date(feedItemBean.showTime);
                Calendar dateTime = Calendar.getInstance();
                dateTime.setTime(rowTime);
                feedTimeTitle.dayInYear = dateTime.get(Calendar.DAY_OF_YEAR);
                feedTimeTitle.yearInteger = dateTime.get(Calendar.YEAR);

                // now date
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(nowTime);
                int now = calendar.get(Calendar.DAY_OF_YEAR);
                int nowYear = calendar.get(Calendar.YEAR);
                // Moving the "now" calendar back one day lets the calendar handle month and year
                // rollover, so the yesterday test only compares year and day-of-year.
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                boolean isYesterday = calendar.get(Calendar.YEAR) == feedTimeTitle.yearInteger
                        && calendar.get(Calendar.DAY_OF_YEAR) == feedTimeTitle.dayInYear;

                StringBuilder builder = new StringBuilder();
                // Day and year are compared separately, except for "昨天", which also covers 31 Dec
                // seen on 1 Jan.
                if (nowYear == feedTimeTitle.yearInteger || isYesterday) {
                    if (now == feedTimeTitle.dayInYear) {
                        feedTimeTitle.timeOfString = builder.append("今天").toString();
                    } else if (isYesterday) {
                        feedTimeTitle.timeOfString = builder.append("昨天").toString();
                    } else {
                        // Calendar.MONTH is zero-based, so 1 is added: a row in the fourth month
                        // prints 4月.
                        builder.append(dateTime.get(Calendar.MONTH) + 1).append("月").append(dateTime.get(Calendar.DAY_OF_MONTH)).append("日");
                        feedTimeTitle.timeOfString = builder.toString();
                    }
                } else {
                    // Rows from any other year, except yesterday, get the full year-month-day
                    // label.
                    builder.append(dateTime.get(Calendar.YEAR)).append("年").append(dateTime.get(Calendar.MONTH) + 1).append("月").append
                            (dateTime.get(Calendar.DAY_OF_MONTH)).append("日");
                    feedTimeTitle.timeOfString = builder.toString();
                }

                // Only the label is compared, so consecutive items on the same day share one
                // header. If a label comes back after a different one, it gets a new header.
                if (!lastDayText.equals(feedTimeTitle.timeOfString)) {
                    lastDayText = feedTimeTitle.timeOfString;
                    items.add(feedTimeTitle);
                }
            }

            items.add(feedItemBean);
        }

        return items;
    }

    private void onCollectsLoaded(FeedDailyCollectListBean data) {
        // An empty or missing page stops auto-loading and leaves the current rows in place; page
        // is not advanced.
        if (data == null || data.feedDatas == null || data.feedDatas.isEmpty()) {
            recyclerView.pauseAutoLoading();
            return;
        }
        // The old rows are cleared only once page 1 has actually answered, so a failed refresh
        // keeps the existing list on screen.
        if (page == 1) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            lastDayText = "";
        }
        List<BaseFeedBean> feedItems = buildFeedItems(data.feedDatas);
        if (feedItems == null || feedItems.isEmpty()) {
            recyclerView.onRefreshComplete();
            return;
        }

        adapter.addData(feedItems);
        recyclerView.onRefreshComplete();
        // Advancing only here means a failed or empty page is requested again on the next pull-up.
        page++;
    }

    private void showError(Status status) {
        recyclerView.onRefreshComplete();
        ToastManager.appDefaultToast(AppUtil.getAppContext(), status.getDescription());
    }

    private void showLoading(){
        if (loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        // The list is hidden while the full-screen loading view shows, and hideLoading makes it
        // visible again.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading(){
        if (loadingView != null){
            loadingView.dimissLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Only the page number is reset here. Rows already in the adapter and lastDayText are
        // cleared when page 1 answers.
        page = 1;
        loadCollects();
    }

    @Override
    public void onPullUpToRefresh() {
        // Uses the current page value, which onCollectsLoaded has already moved past the last page
        // that loaded.
        loadCollects();
    }

    /**
     * Holder for header rows; it only sets the label text.
     */
    public static class TitleViewHolder extends BaseItemViewHolder<FeedTimeTitleBean> {

        public TextView bindViews;

        public TitleViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        public void initView(View view) {
            bindViews = itemView.findViewById(R.id.wdb_group_title);
        }

        @Override
        public void bindData(int position, View convertView, ViewGroup parent, FeedTimeTitleBean itemObj) {
            // A null bean or empty label returns without touching the text view.
            if (itemObj == null || TextUtils.isEmpty(itemObj.timeOfString)) {
                return;
            }

            bindViews.setText(itemObj.timeOfString);
        }
    }

    public static class DailyCollectAdapter extends FeedAdapter {

        public DailyCollectAdapter(Context context, int mType) {
            super(context, mType);
            // Registers the title layout under TYPE_TITLE so that onCreateDefViewHolder can look
            // it up in layouts.
            addItemType(TYPE_TITLE, R.layout.wdb_daily_collect_title);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            BaseViewHolder viewHolder = null;
            if (viewType == TYPE_TITLE) {
                viewHolder = new TitleViewHolder(getItemView(layouts.get(viewType), parent));
            } else {
                viewHolder = super.onCreateDefViewHolder(parent, viewType);
            }
            return viewHolder;
        }

        @Override
        protected int getDefItemViewType(int position) {
            // Every entry in the data list is cast to BaseFeedBean, so only feed beans may be
            // added to this adapter.
            return ((BaseFeedBean) getData().get(position)).frontType;
        }
    }
}
