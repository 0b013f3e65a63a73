/*
 * Lists feed posts near a location, starting from lat and lng passed in the launching intent. A
 * refresh does not request feeds itself: it starts a LocationHelper timer and disables the locate
 * button. A load-more pages by sending the time of the last timed item as max_time through
 * requestNearbyFeeds. requestNearbyFeeds tags its message with a LoadType ordinal, and
 * onRequestSuccess and onRequestFail compare against that ordinal to replace or append rows. The
 * locate button is re-enabled when a reply fills the list or a refresh fails over existing rows.
 * The last request handle is cancelled in onDestroy, and the timer is stopped in onStop.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.net.RequestHandle;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.BaseActivity;
import com.fenvolin.qualator.buyer.adapter.NearbyFeedAdapter;
import com.fenvolin.qualator.buyer.model.feed.NearbyFeedItem;
import com.fenvolin.qualator.buyer.model.feed.NearbyPageData;
import com.fenvolin.qualator.buyer.request.NearbyFeedRequest;
import com.fenvolin.qualator.buyer.request.NearbyFeedResponse;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.qualator.buyer.view.SafeClickListener;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class NearbyFeedListActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, OnRetryListener, LoadListener {

    PullAndAutoLoadListView listView;

    NearbyFeedAdapter adapter;

    private LoadingInfoView loadingView;

    /**
     * Created lazily by the first startLocationTimer and reused after that. onStop stops it only
     * once it exists.
     */
    private LocationHelper locationTimer;

    /**
     * Non-selectable list header that shows the title of each successful reply above the rows. It
     * is hidden again when a refresh fails.
     */
    View emptyView;
    TextView emptyText;

    private ImageButton backButton;
    private ImageButton locationButton;

    /**
     * Read from the intent only when there is network at creation. Otherwise both stay null and
     * are put into the request params as null values.
     */
    String lat, lng;

    /**
     * Holds only the most recent request, so onDestroy can cancel at most that one.
     */
    private RequestHandle requestTask;

    /**
     * Set at the very start of refresh and loadMore, before the network check.
     */
    LoadType loadType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2130903242);

        // Inflated without a parent, so it takes its layout params from the list once added as a
        // header.
        emptyView = View.inflate(this, 2130903240, null);

        backButton = findViewById(R.id.back_button);
        listView = findViewById(R.id.nearby_feed_list_view);
        loadingView = findViewById(R.id.loading_view);
        locationButton = findViewById(R.id.right_button);
        emptyText = emptyView.findViewById(R.id.nearby_empty_txt);

        loadingView.setOnRetryListener(this);
        listView.setLoadListener(this);

        backButton.setOnClickListener(new SafeClickListener(this));
        locationButton.setOnClickListener(new SafeClickListener(this));

        listView.addHeaderView(emptyView, null, false);

        adapter = new NearbyFeedAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((AdapterView.OnItemClickListener) this);

        // Without network at creation the screen starts in the error state and no coordinates are
        // read. A retry from the error view then goes through refresh.
        if (!AppUtil.hasNetWork(this)) {
            AppUtil.makeToast(AppUtil.getAppContext(), 2131362032, Toast.LENGTH_SHORT).show();
            showError();
        } else {
            lat = getIntent().getStringExtra("lat");
            lng = getIntent().getStringExtra("lng");

            showLoading();

            listView.autoRefresh(false);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loader 601 exists only between onStart and onStop, so it is rebuilt each time the screen
        // comes back.
        getSupportLoaderManager().initLoader(601, null, new NearbyLoaderCallback(this));
    }


    @Override
    protected void onStop() {
        super.onStop();

        getSupportLoaderManager().destroyLoader(601);

        if (locationTimer != null) {
            locationTimer.stop(AppUtil.getAppContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (requestTask != null) {
            requestTask.cancel();
        }

    }

    @Override
    protected void onRequestSuccess(int dataType, Object result) {
        super.onRequestSuccess(dataType, result);
        // Replies of any other class are ignored here.
        if (result instanceof NearbyFeedResponse) {
            NearbyPageData data = ((NearbyFeedResponse) result).data;
            if (data != null) {
                // The empty view appears only when nothing is listed and the reply has no feeds.
                // Otherwise an empty reply just ends loading over the existing rows.
                if ((adapter == null || adapter.getCount() == 0) && (data.feeds == null
                        || data.feeds.size() == 0)) {
                    showEmpty();
                    return;
                }

                // dataType is the LoadType ordinal set in requestNearbyFeeds, so a REFRESH reply
                // replaces the rows and a LOAD_MORE reply appends to them.
                if (adapter != null && dataType == LoadType.REFRESH.ordinal()) {
                    adapter.clear();
                }
                if (adapter != null) {
                    adapter.addFeeds(data.feeds);
                }

                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText(data.title);

                locationButton.setEnabled(true);

                if (dataType == LoadType.REFRESH.ordinal()) {
                    listView.completeLoading();
                    if (adapter != null && adapter.getCount() > 0) {
                        listView.setSelection(0); // 重回最高处
                    }
                } else if (dataType == LoadType.LOAD_MORE.ordinal()) {
                    // A load-more reply with no feed list, or with at least one feed, ends loading
                    // normally. An empty list shows the no-more-data footer.
                    if (data.feeds == null || data.feeds.size() > 0) {
                        listView.completeLoading();
                    } else
                        // 显示没有更多了
                        listView.showNoMoreData();
                }
                listView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            } else {
                showEmpty();
            }
        }
    }

    @Override
    protected void onRequestFail(int dataType, NetError errorResult) {
        super.onRequestFail(dataType, errorResult);
        // Any failure with nothing listed shows the error view, whatever its type.
        if (adapter == null || adapter.getCount() == 0) {
            showError();
        } else {
            if (errorResult.getCode() == 11) {
                AppUtil.makeToast(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }
            if (dataType == LoadType.REFRESH.ordinal()) {
                listView.completeLoading();
                if (adapter != null && adapter.getCount() > 0) {
                    listView.setSelection(0); // 重回最高处
                }

                // A failed refresh re-enables the locate button that refresh and
                // requestNearbyFeeds disabled, and hides the title header.
                locationButton.setEnabled(true);
                emptyView.setVisibility(View.GONE);

            } else if (dataType == LoadType.LOAD_MORE.ordinal()) {
                listView.showLoadMoreFailed();
            }
        }
    }

    @Override
    public void onRetry() { // 重试
        refresh();
    }

    /**
     * No feed request is sent from here. Online, it only starts the location timer. Offline with
     * rows listed, it posts a runnable to the list instead of showing the error view.
     */
    private void refresh() {
        loadType = LoadType.REFRESH;
        if (!AppUtil.hasNetWork(this)) {
            AppUtil.makeToast(AppUtil.getAppContext(), 2131362032, Toast.LENGTH_SHORT).show();
            if (adapter == null || adapter.getCount() == 0) {
                showError();
            } else {
                listView.post(new NearbyRefreshRunnable(this));
            }
        } else {
            // 定位
            startLocationTimer();
            // 设置定位按钮为无效状态
            locationButton.setEnabled(false);
        }
    }

    private void loadMore() { // 上拉加载
        loadType = LoadType.LOAD_MORE;

        if (!AppUtil.hasNetWork(this)) {
            AppUtil.makeToast(AppUtil.getAppContext(), 2131362032, Toast.LENGTH_SHORT).show();
            listView.post(new NearbyLoadMoreRunnable(this));
        } else {
            if (adapter != null && adapter.getCount() > 0) {
                // Walks back from the last row to the nearest NearbyFeedItem that has a time, and
                // sends that time as max_time. Example: with 12 rows where only rows 0 to 9 have a
                // time, count starts at 11, skips rows 11 and 10, and requests with row 9's time.
                int count = adapter.getCount() - 1;
                while (count >= 0) {
                    Object obj = adapter.getItem(count);
                    if (obj instanceof NearbyFeedItem) {
                        NearbyFeedItem item = (NearbyFeedItem) obj;
                        if (!TextUtils.isEmpty(item.time)) {
                            requestNearbyFeeds(LoadType.LOAD_MORE, "", item.time);
                            break;
                        }
                    }
                    count--;
                }
                // A match breaks out while count is still 0 or more, so this is reached only when
                // no row had a time and count ended at -1.
                if (count < 0) {
                    listView.showLoadMoreFailed();
                }
            } else if (adapter != null) {           // 列表还没有数据
                if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) { //经纬度还可以的情况
                    startLocationTimer();
                } else { //没有经纬度
                    requestNearbyFeeds(LoadType.LOAD_MORE, "", "");
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button: // 返回
                finish();
                break;
            case R.id.right_button: // 定位
                onLocateClick(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter comes from the parent, which wraps the list's adapter once a header is
        // added, so position counts the header. Only NearbyFeedItem rows open a detail screen, so
        // the header row does nothing.
        Adapter adapter = parent.getAdapter();
        if (adapter != null) {
            Object obj = adapter.getItem(position);
            if (obj instanceof NearbyFeedItem) {
                NearbyFeedItem item = (NearbyFeedItem) obj;

                Intent intent = new Intent();
                intent.setClass(this, FeedDetailActivity.class);
                intent.putExtra("feed_id", item.feedId);
                intent.putExtra("reqID", "NEARFEED");
                startActivity(intent);
            }
        }
    }


    private void onLocateClick(View view) {
        // 重新定位
        if (!AppUtil.hasNetWork(this)) {
            AppUtil.makeToast(this, 2131362032, Toast.LENGTH_SHORT).show();
        } else if (listView != null && listView.isRefreshing()) {
            AppUtil.makeToast(this, 2131361957, Toast.LENGTH_SHORT).show();
        } else {
            Animation rotateAnimation = AnimationUtils
                    .loadAnimation(AppUtil.getAppContext(), 2130968602);
            view.startAnimation(rotateAnimation);
            view.setEnabled(false);
            // 滚动到 index = 0
            if (adapter != null && adapter.getCount() > 0) {
                listView.setSelectionFromTop(0, 0);
                listView.setSelection(0);
            }
            listView.autoRefresh(true);
        }
    }

    private void startLocationTimer() {
        if (locationTimer == null) {
            locationTimer = new LocationHelper(AppUtil.getAppContext(),
                    new LocationTimerCallback(this));
        }
        // The first argument is 5 * 60 * 1000 = 300000 ms.
        locationTimer.start(5 * 60 * 1000L, 1000);
    }


    void requestNearbyFeeds(LoadType type, String minTime, String maxTime) {
        // Offline, nothing is sent and the locate button keeps its current state.
        if (AppUtil.hasNetWork(this)) {
            if (adapter == null || adapter.getCount() == 0) {
                // 显示loading页面
                showLoading();
            }
            // The LoadType ordinal becomes the message type that the reply handlers compare with
            // the REFRESH and LOAD_MORE ordinals.
            Message msgRequest = handler.obtainMessage(type.ordinal());
            Map<String, String> params = new HashMap<String, String>();
            params.put("limit", "10");
            // lat and lng are put even when null. min_time, max_time and enter_from are added only
            // when non-empty. Every call in this class passes an empty minTime, so min_time is
            // never sent from here.
            params.put("lat", lat); // 纬度值
            params.put("lng", lng); // 经度值

            if (!TextUtils.isEmpty(minTime)) {
                params.put("min_time", minTime);
            }
            if (!TextUtils.isEmpty(maxTime)) {
                params.put("max_time", maxTime);
            }
            if (!TextUtils.isEmpty(enterFrom)) {
                params.put("enter_from", enterFrom);
            }

            requestTask = new NearbyFeedRequest(this, params, msgRequest).execute();

            // 设置定位按钮为无效状态
            locationButton.setEnabled(false);
        }
    }

    /**
     * These three helpers match the ones on the aggregation feed screen: each hides the list and
     * sets the loading view's mode.
     */
    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true);
    }

    /* (non-Javadoc)
     * @see com.fenvolin.widget.newpulltorefresh.LoadListener#onRefresh(com.fenvolin.widget.newpulltorefresh.PullToRefreshBase)
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        refresh();
    }

    /* (non-Javadoc)
     * @see com.fenvolin.widget.newpulltorefresh.LoadListener#onLoadMore(com.fenvolin.widget.newpulltorefresh.PullToRefreshBase)
     */
    @Override
    public void onLoadMore(PullToRefreshBase refreshView) {
        loadMore();
    }
}
