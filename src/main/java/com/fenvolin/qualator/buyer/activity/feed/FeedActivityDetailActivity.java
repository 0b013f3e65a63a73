/*
 * Shows the detail of a single feed entry in a list, using a shop id and a feed id. Intent extras
 * supply the ids first, and route parameters in mParams fill in any that are empty. initData sets
 * up the adapter with refresh gestures disabled and requests the first page. parseFeed keeps only
 * front types 40 to 42, and showFeed hands the adapter a one-element list holding the accumulated
 * feed. The instance registers with MessageBus while it is being constructed and unregisters in
 * onDestroy, so "feed_comment_num" events reach it for its whole lifetime.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.FeedMessageCommentNum;
import com.fenvolin.qualator.buyer.request.feed.FeedDetailParam;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

public class FeedActivityDetailActivity extends DefaultActivity implements OnRefreshListener {
    private WdRecyclerView recyclerView;

    private View closeButton;

    private FeedAdapter adapter;

    private DiscountAndUpdateFeedFlowBeanVap feed;

    private int page;

    private String shopId;

    private String feedId;

    {
        // This runs during construction, before onCreate. page starts at 1, and registration sits
        // in finally so that it happens together with the initialization; onDestroy undoes it.
        try {
            page = 1;
        } finally {
            MessageBus.getInstance().register(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_att_activity_detail);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        closeButton = findViewById(R.id.img_close);
        closeButton.setClickable(true);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        shopId = getIntent().getStringExtra("shop_id");
        feedId = getIntent().getStringExtra("feed_id");
        // Intent extras take precedence, so a route parameter is used only when the matching extra
        // is null or empty.
        if (mParams != null && mParams.size() > 0) {//路由跳转进来的参数
            if (TextUtils.isEmpty(shopId)) {
                shopId = mParams.get("shop_id");
            }
            if (TextUtils.isEmpty(feedId)) {
                feedId = mParams.get("feed_id");
            }
        }
        adapter = new FeedAdapter(this, 5);
        recyclerView.setAdapter(adapter);
        // Refresh is disabled, so the initial loadFeedDetail call is the only request this
        // activity makes itself.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.setOnRefreshListener(this);
        loadFeedDetail(page);
    }

    private void loadFeedDetail(int page) {
        FeedDetailParam param = new FeedDetailParam();
        param.setAuthorId(shopId);
        param.setFeedId(feedId);
        param.setLimit(20);
        param.setPage(page);

        // The callback is bound to this activity; a success casts the response to JSONObject and
        // sends it through parseFeed and then showFeed, while an error goes to showError.
        VapClient.getInstance().getFeedDetail(param, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object obj) {
                JSONObject object = (JSONObject) obj;
                handleFeedResponse(object);
            }

            protected void handleFeedResponse(JSONObject obj) {
                DiscountAndUpdateFeedFlowBeanVap feed = parseFeed(obj);
                showFeed(feed);
            }

            @Override
            protected void onActivityError(Status status) {
                showError(status);
            }
        });
    }

    /**
     * Parses the response once as BaseFeedBean just to read frontType. Only types 40, 41 and 42
     * are parsed again into the full bean, with showTime copied up from the inner feed. Every
     * other type returns null.
     */
    private DiscountAndUpdateFeedFlowBeanVap parseFeed(JSONObject obj) {
        DiscountAndUpdateFeedFlowBeanVap feed = null;
        BaseFeedBean baseFeedBean = FastJsonConverUtil.JsonToObject(obj.toString(), BaseFeedBean.class);
        if (baseFeedBean.frontType == 40
                || baseFeedBean.frontType == 41
                || baseFeedBean.frontType == 42) {
            feed = FastJsonConverUtil.JsonToObject(obj.toString(), DiscountAndUpdateFeedFlowBeanVap.class);
            feed.showTime = feed.feed.showTime;
        }
        return feed;
    }

    private void showFeed(DiscountAndUpdateFeedFlowBeanVap newfeed) {
        // A null feed, meaning an unsupported type, pauses auto-loading and leaves the adapter's
        // current data in place.
        if (newfeed == null) {
            recyclerView.pauseAutoLoading();
            return;
        }
        newfeed.showAuthHeader = true;
        newfeed.showAllItems = true;
        // The first response becomes the kept feed. Later pages (page > 1) append their inner
        // items to it rather than replacing it.
        if (this.feed == null) {
            this.feed = newfeed;
        }
        if (page > 1) {
            feed.feed.items.addAll(newfeed.feed.items);
        }

        List<BaseFeedBean> data = new ArrayList<BaseFeedBean>();
        data.add(feed);
        adapter.setData(data);
        recyclerView.onRefreshComplete();
        // page moves forward only after a successful display, for example from 1 to 2 after the
        // first load.
        ++page;
    }

    private void showError(Status status) {
        recyclerView.onRefreshComplete();
        ToastManager.appDefaultToast(AppUtil.getAppContext(), status.getDescription());
    }

    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
    }

    /*评论数更新*/
    @WDSubscribe(route = "feed_comment_num")
    public void updateCommentNum(MessageEvent event) {
        // Events that arrive before any data is shown are ignored.
        if (recyclerView == null || adapter == null || adapter.isEmpty()) {
            return;
        }

        Object obj = event.getData();
        if (obj != null && obj instanceof FeedMessageCommentNum) {
            FeedMessageCommentNum bean = (FeedMessageCommentNum) obj;
            try {
                // positionInList arrives as a string. A non-numeric value throws, and the catch
                // logs it so the event is dropped without crashing.
                adapter.updateCommentNum(bean.feedId, Integer.parseInt(bean.positionInList), bean.newCommentNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
