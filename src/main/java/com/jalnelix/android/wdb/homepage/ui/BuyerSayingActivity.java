/*
 * Shows one shop's buyer-saying feed in a two-column staggered list that loads page by page.
 * onCreate reads shopId, builds the list and requests page 1. Pull-down resets page to 1 and
 * pull-up increments it, and getPersonExperience fetches that page on an io thread and hands the
 * result on the main thread to showFeeds or showError. The fields page and loading are shared by
 * these paths and decide whether data is replaced, appended or retried. Visible items are reported
 * for exposure once each, and every way of starting another activity is recorded with
 * ActivityStore.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorResult;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.request.BuyerSayRequest;
import com.jalnelix.android.wdb.homepage.result.PersonalVideosResult;
import com.jalnelix.android.wdb.homepage.ut.FeedUtParams;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.FeedSpacingItemDecoration;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import melrelor.api3.HomeThorApi;
import melrelor.feed2.PersonalFeedAdapter;

/**
 * @function: 客户说
 */
public class BuyerSayingActivity extends DefaultActivity implements OnRefreshListener {

    private PersonalFeedAdapter adapter;
    private WdRecyclerView recyclerView;
    private ImageView errorImage;
    private TextView errorText;
    private View pageError;
    private StaggeredGridLayoutManager layoutManager;
    private FeedSpacingItemDecoration itemDecoration;
    /**
     * Page of the next or latest request: 1 makes showFeeds replace the list and higher values
     * make it append; showError steps it back by one when a later page fails.
     */
    private int page = 1;
    /**
     * Mirrors whether preloading is open on recyclerView, so openPreLoading and closePreLoading
     * are only called when that state actually changes.
     */
    private boolean loading = false;
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // shopId must be read before the first request because getPersonExperience sends it, and
        // initViews must run before onPullDownToRefresh because the response handlers use
        // recyclerView, adapter and pageError.
        readShopId();
        initViews();
        onPullDownToRefresh();
    }

    private void readShopId() {
        // The intent extra takes priority; mParams is consulted only when the extra is absent, and
        // shopId stays null if neither holds it.
        shopId = getIntent().getStringExtra("shopId");
        if(shopId == null && mParams != null) {
            shopId = mParams.get("shopId");
        }
    }

    private void initViews() {
        setContentView(R.layout.wdb_homepage_buyer_saying_layout);
        recyclerView = findViewById(R.id.my_recycler);
        errorText = findViewById(R.id.error_text);
        errorImage = findViewById(R.id.error_img);
        // BOTH turns on pull-down, which calls onPullDownToRefresh, and pull-up, which calls
        // onPullUpToRefresh, for this list.
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.removeDefaultItemDecoration();
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        itemDecoration = new FeedSpacingItemDecoration(this, 7.5F);
        // GAP_HANDLING_NONE stops the layout manager from moving items between the two columns to
        // close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.setOnRefreshListener(this);
        // Preloading opens before any data arrives, so loading starts out true until an empty page
        // closes it.
        startPreLoading();
        adapter = new PersonalFeedAdapter(this);
        recyclerView.setAdapter(adapter);
        pageError = findViewById(R.id.page_error);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstItemPosition, int lastItemPosition) {
                reportExposure(firstItemPosition, lastItemPosition);
            }
        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the page properties carry shopId again after the user returns
        // from another screen; the value can be null.
        reportPageProperties();
    }

    private void reportPageProperties() {
        HashMap<String, String> pageProperties = new HashMap<>(1);
        pageProperties.put("shopId", shopId);
        WDUT.updatePageProperties(pageProperties);
    }

    @Override
    public void onPullDownToRefresh() {
        page = 1;
        requestData();
    }

    @Override
    public void onPullUpToRefresh() {
        // Nothing blocks a second pull-up while one is in flight: pages n+1 and n+2 are both sent,
        // and the page check in getPersonExperience drops the n+1 response because page is already
        // n+2.
        page += 1;
        requestData();
    }

    private void startPreLoading() {
        if(loading) {
            return;
        }
        recyclerView.openPreLoading(5);
        loading = true;
    }

    private void stopPreLoading() {
        if(!loading) {
            return;
        }
        recyclerView.closePreLoading();
        loading = false;
    }


    private void requestData() {
        getPersonExperience();
    }


    private void showFeeds(List<HomeBaseFeedBean> feedBeanList) {
        // The refresh indicator ends and the error page hides before the empty check, so an empty
        // page still stops the spinner.
        recyclerView.onRefreshComplete();
        pageError.setVisibility(View.GONE);
        // An empty or null page leaves the shown items in place and closes preloading, which ends
        // automatic loading until a later non-empty page reopens it.
        if(feedBeanList == null || feedBeanList.isEmpty()) {
            stopPreLoading();
            return;
        }
        // Page 1 replaces the data and jumps back to the top, while any later page is appended
        // below the existing items.
        if(page == 1) {
            adapter.setNewData(feedBeanList);
            recyclerView.getContentView().scrollToPosition(0);
        } else {
            adapter.addData(feedBeanList);
        }
        startPreLoading();
    }

    private void showError() {
        recyclerView.onRefreshComplete();
        stopPreLoading();

        // When a later page fails and items are already shown, the list stays as it is, preloading
        // stops and page steps back so the next pull-up asks for the same page again. The error
        // page appears only for page 1 or an empty adapter.
        if (page != 1 && !adapter.isEmpty()) {
            page -= 1;
            return;
        }

        pageError.setVisibility(View.VISIBLE);
        // When connected, the failure shows the empty-saying image and text; when offline, it
        // shows the network tip and hides the list itself.
        if (HomeUiUtil.isNetworkConnected(this)) {
            errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_empty_saying));
            errorText.setText(AppUtil.getAppContext().getString(R.string.wdb_homepage_empty_buyertips));
        } else {
            String errorMsg = HomeUiUtil.getNetworkTip(AppUtil.getAppContext());
            errorImage.setImageDrawable(AppUtil.getAppContext().getResources().getDrawable(R.drawable.wdb_homepage_ic_net_error));
            recyclerView.setVisibility(View.GONE);
            errorText.setText(errorMsg);
        }
    }

    private void reportExposure(int firstItemPosition, int lastItemPosition) {
        NullMap<String, String> utParams = new NullMap<>();
        // The loop runs only when the adapter holds lastItemPosition: with first 2 and last 5,
        // data of size 6 reports positions 2 to 5, but size 5 reports nothing.
        while (adapter.getData().size() > lastItemPosition && firstItemPosition <= lastItemPosition) {
            HomeBaseFeedBean feed = adapter.getFeed(firstItemPosition);
            // hasExposure lives on the bean, so a feed that was already reported is skipped when
            // later scrolls cover the same position again.
            if (feed != null && !feed.hasExposure) {
                feed.position = firstItemPosition;
                utParams = FeedUtParams.buildExposureMap(utParams, feed);
                feed.hasExposure = true;
                UTUtil.commitItemExposure(2201, utParams, spm());
            }
            firstItemPosition++;
        }
    }

    public void getPersonExperience() {
        final BuyerSayRequest request = new BuyerSayRequest();
        // Each page asks for ten items, using the page and shopId values read at call time.
        request.setLimit(10);
        request.setPage(page);
        request.setShopId(shopId);
        // A response whose page no longer matches the current page belongs to a superseded
        // request and is dropped.
        final int requestPage = page;
        Observable.just(request).
                map(new Function<BuyerSayRequest, PersonalVideosResult>() {
                    @Override
                    public PersonalVideosResult apply(BuyerSayRequest request) throws Exception {
                        // This call runs on the io scheduler set by subscribeOn, and both
                        // consumers below run on the main thread, where the views are changed.
                        ThorResult<PersonalVideosResult> result = ThorManager.getInstance().getService(HomeThorApi.class).getCustomerSay(request);
                        PersonalVideosResult data = result.getResult();
                        data.traceId = result.getStatus().getTraceId();
                        return data;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PersonalVideosResult>() {
                    @Override
                    public void accept(PersonalVideosResult personalVideosResult) throws Exception {
                        if (requestPage != page) {
                            return;
                        }
                        // A null result or a null feedDataList is handled the same way as a failed
                        // request.
                        if (personalVideosResult == null || personalVideosResult.feedDataList == null) {
                            showError();
                        } else {
                            List<HomeBaseFeedBean> list = personalVideosResult.parseVideoListData("", false);
                            showFeeds(list);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures thrown in the map step end up here; stale ones are still
                        // printed but leave the UI unchanged.
                        throwable.printStackTrace();
                        if (requestPage != page) {
                            return;
                        }
                        showError();
                    }
                });
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String spm() {
        // This name goes with each item exposure committed by reportExposure.
        return "buyerSay";
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each launch path records the start with ActivityStore; startActivities and
        // startActivityForResult record after calling super, and startActivityIfNeeded records
        // before it.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
