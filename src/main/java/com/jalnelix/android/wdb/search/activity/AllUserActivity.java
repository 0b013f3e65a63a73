/*
 * Shows a paged list of users matching a keyword passed in the activity parameters. onCreate reads
 * the keyword, sets up a pull-up-only recycler view and posts the first refresh. Each load asks
 * the search service for one page of 16 results and, by mode, replaces the list, appends to it or
 * shows the error text. Visible items are reported as exposures once each, and outgoing navigation
 * is recorded through ActivityStore.
 */
package com.jalnelix.android.wdb.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.CommonFeedAdapter;
import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;
import com.jalnelix.android.wdb.search.model.response.saying.CommonFeedResult;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.fetch.FrescoPauseHelper;

import java.util.HashMap;
import java.util.Map;

public class AllUserActivity extends DefaultActivity implements OnRefreshListener {

    private String keyword;
    private TextView errorText;
    private WdRecyclerView recyclerView;
    /**
     * 1-based page of the latest request; a refresh resets it to 1, a load-more advances it before
     * the request and a failed load-more undoes that.
     */
    private int page = 1;
    private CommonFeedAdapter adapter;

    /**
     * Modes for loadData: a refresh replaces the list and shows failures full-screen, a load-more
     * appends and fails quietly.
     */
    public static final int MESSAGE_LOAD_REFRESH = 0;
    public static final int MESSAGE_LOAD_MORE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_all_user);
        // Must run before initViews, because the adapter is built with the keyword.
        readParams();
        initViews();
    }

    private void readParams() {
        // Without params the keyword stays null and every load shows the error text.
        if (null != mParams) {
            keyword = mParams.get("keyword");
        }
    }


    @Override
    public void onPullDownToRefresh() {
        //头部刷新
        loadData(MESSAGE_LOAD_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(MESSAGE_LOAD_MORE);
    }

    private void initViews() {
        errorText = findViewById(R.id.error_text);
        recyclerView = findViewById(R.id.my_recycler);
        // Only a pull-up triggers loading here; the first page comes from the posted call below.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setOnRefreshListener(this);
        recyclerView.openPreLoading(8);
        adapter = new CommonFeedAdapter(this, keyword);
        recyclerView.setAdapter(adapter);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisPos, int lastVisPos) {
                reportExposure(firstVisPos, lastVisPos);
            }

        }, 500);
        recyclerView.getOnScrollListener().closeExpouseFilter();

        // Creating the helper is enough to attach it to the inner recycler view; the instance is
        // not kept.
        new FrescoPauseHelper.RecycleViewHelper(recyclerView.getContentView());
        recyclerView.setVisibility(View.VISIBLE);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Posting runs the first load on the UI thread once the current setup finishes rather than
        // inside onCreate.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                onPullDownToRefresh();
            }
        });
    }

    private void reportExposure(int firstVisPos, int lastVisPos) {

        NullMap<String, String> params = new NullMap<>();
        // The whole range is skipped, not trimmed, when lastVisPos is not below the data size:
        // with 16 items loaded, a range 10 to 16 reports nothing.
        if (adapter.getData().size() > lastVisPos) {
            for (int i = firstVisPos; i <= lastVisPos; i++) {
                CommonFeedModel item = adapter.getFeed(i);
                // The hasExposure flag makes each item object report at most once, however often
                // it scrolls back into view.
                if (item != null && !item.hasExposure) {
                    item.position = i;
                    // One map is cleared and refilled for each item just before that item's
                    // commit.
                    params = getExposeArgs(params, item);
                    item.hasExposure = true;
                    UTUtil.commitItemExposure(2201, params, "search_user_list");
                }
            }
        }
    }

    //创建曝光字段参数
    public static NullMap<String, String> getExposeArgs(NullMap<String, String> params, CommonFeedModel feed) {
        // Clearing first drops the userId and type of the previous item, which only type 121 cards
        // add.
        params.clear();
        params.put("position", feed.position + "");
        params.put("cardType", feed.getType() + "");
        if (121 == feed.getType() && null != feed && null != feed.authorInfo) {
            params.put("userId", feed.authorInfo.id);
            params.put("type", feed.isCollected ? "1" : "0");
        }
        return params;
    }


    private void loadData(final int mode) {


        // Without a keyword no request is sent and the error text shows, for a load-more as well.
        if (TextUtils.isEmpty(keyword)) {
            showError(null);
            return;
        }

        // After pages 1 and 2, a load-more requests page 3; if that fails page returns to 2, so
        // the next pull asks for 3 again.
        if (mode == MESSAGE_LOAD_REFRESH) {
            page = 1;
        } else {
            page += 1;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", page);
        params.put("limit", 16);
        params.put("isSearch", 1);
        ThorManager.getInstance().getService(FaithService.class).searchAllUser(params, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                handleResult(status, (CommonFeedResult) result);
            }

            @Override
            public void onFailure(ThorException e) {
                // Ends the pull state in both branches so the widget can trigger another load.
                recyclerView.onRefreshComplete();
                if (mode == MESSAGE_LOAD_REFRESH) {
                    // A failed refresh hides the list behind the error text; page stays at 1.
                    showError(e);
                } else {
                    page -= 1;
                }
            }

            public void handleResult(ThorStatus thorStatus, CommonFeedResult commonFeedResult) {
                recyclerView.onRefreshComplete();
                if (mode == MESSAGE_LOAD_REFRESH) {
                    // 下拉刷新
                    if (null == commonFeedResult || null == commonFeedResult.viewContainer || commonFeedResult.viewContainer.isEmpty()) {
                        // An empty first page shows the same error text as a failed request.
                        showError(null);
                    } else {
                        adapter.setNewData(commonFeedResult.viewContainer);
                        showList();
                    }
                } else {
                    //上拉加载，
                    if (null == commonFeedResult || null == commonFeedResult.viewContainer || commonFeedResult.viewContainer.isEmpty()) {
                        // An empty later page is taken as the end of results: auto-loading pauses
                        // and the list is left as it is.
                        recyclerView.pauseAutoLoading();
                    } else {
                        adapter.addData(commonFeedResult.viewContainer);
                    }
                }
            }
        });
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
    }


    /**
     * The exception is not used, so every failure, and a null one, shows the same user-error
     * string.
     */
    protected void showError(ThorException e) {
        recyclerView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(getResources().getString(R.string.wdb_search_user_error));
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String spm() {
        return "all_user";
    }


    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    /**
     * Each start override reports to ActivityStore.recordStartNext; here the record comes before
     * super because super's result is returned directly.
     */
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
