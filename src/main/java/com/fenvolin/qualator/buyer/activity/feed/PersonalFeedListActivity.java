/*
 * Shows one author's feed posts as a paged, pull-up-to-load list under a collapsing header that
 * holds the shop logo and name. onCreate registers on the message bus and builds the views, then
 * loadParams reads the author id from the route params and calls loadFeeds. Each response goes to
 * onFeedsLoaded, which fills the header on the first page, appends items and advances page; errors
 * go to onFeedsError. Because page only advances on a handled response, a load after an error asks
 * for the same page again. Comment-count messages on the bus update matching list items until
 * onDestroy unregisters.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.content.Context;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FeedAdapter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.FeedMessageCommentNum;
import com.fenvolin.qualator.buyer.model.feed.VapFeedShopInfoBean;
import com.fenvolin.qualator.buyer.model.userfeeds.ReqGetUserFeedsParam;
import com.fenvolin.qualator.buyer.model.userfeeds.RespGetUserFeedsResult;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.SpecialAttentionView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalFeedListActivity extends DefaultActivity implements View.OnClickListener, OnRefreshListener {

    private WdRecyclerView recyclerView;
    private FeedAdapter feedAdapter;
    /**
     * Next page to request, starting at 1. onFeedsLoaded advances it after each non-null result
     * that does not end in the empty state, and page 1 is the signal to reset the list and bind
     * the header.
     */
    private int page = 1;
    /**
     * Author whose feeds are listed, taken from "user_id" or else "userId".
     */
    private String userId;
    private View closeView;
    private AppBarLayout appBarLayout;
    private WdImageView shopIcon;
    private TextView shopName;
    /**
     * Set from the response's author info; a header tap opens shop detail only once this is
     * non-empty.
     */
    private String shopId;
    private SpecialAttentionView specialAttentionView;
    private LoadingInfoView loadingInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so updateCommentNum receives "feed_comment_num"
        // events only while this screen exists.
        MessageBus.getInstance().register(this);
        setContentView(R.layout.activity_feed_personal);
        initViews();
        loadParams();
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        closeView = findViewById(R.id.img_close);
        closeView.setClickable(true);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBarLayout = (AppBarLayout) findView(R.id.app_bar_layout);
        loadingInfoView = findViewById(R.id.loading);
        shopIcon = findViewById(R.id.shop_icon);
        shopName = findViewById(R.id.shop_name);
        appBarLayout.setOnClickListener(this);
        initOffsetListener();
    }

    private void initOffsetListener() {
        // percent rises from 0 to 1 over the first (114 − 88) dp of collapse and is capped there.
        // At density 3 the range is 78 px, so an offset of −39 gives percent 0.5: icon scale 1 −
        // 0.296875 × 0.5 ≈ 0.852, and the name shifts left by half of 9.5 dp. At full collapse the
        // scale is 0.703125.
        final int mMinHeaderHeight = AppUtil.DensityUtil.dip2px(this, 88);
        final int mMaxHeaderHeight = AppUtil.DensityUtil.dip2px(this, 114);
        final int mMinShopNameTranslateX = AppUtil.DensityUtil.dip2px(this, 9.5f);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.i("verticalOffset", "" + verticalOffset);
                float percent = Math.min((float) Math.abs(verticalOffset) / (mMaxHeaderHeight - mMinHeaderHeight), 1f);

                shopIcon.setScaleX(1 - 0.296875f * percent);
                shopIcon.setScaleY(1 - 0.296875f * percent);
                shopName.setTranslationX(-mMinShopNameTranslateX * percent);
            }
        });
    }

    private void loadParams() {
        // mParams is inherited route data; without it there is no author to load, so the screen
        // closes.
        if (mParams == null) {
            finish();
        } else {
            // "user_id" wins when present, and "userId" is the fallback when it is empty.
            if (!TextUtils.isEmpty(mParams.get("user_id"))) {
                userId = mParams.get("user_id");
            }
            if (TextUtils.isEmpty(userId)) {
                userId = mParams.get("userId");
            }
            feedAdapter = new FeedAdapter(this, 3);
            recyclerView.setAdapter(feedAdapter);
            // Only pulling from the end is enabled, and onPullUpToRefresh is what loads the next
            // page.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.setOnRefreshListener(this);
            recyclerView.openPreLoading(10);
            LinearLayoutItemDecoration linearLayoutItemDecoration = new LinearLayoutItemDecoration(this);
            linearLayoutItemDecoration.setDivideHeight(AppUtil.DensityUtil.dip2px(this,10));
            recyclerView.setItemDecoration(linearLayoutItemDecoration);
            showLoading();
            loadFeeds();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.app_bar_layout:
                if(!TextUtils.isEmpty(shopId)) {
                    Map<String,String> params = new HashMap<>();
                    params.put("shop_id", shopId);
                    WDBRoute.shopDetail(AppUtil.getAppContext(), params);
                }
                break;
        }
    }

    private void bindShopInfo(VapFeedShopInfoBean authorInfo) {
        if(authorInfo != null) {
            shopId = authorInfo.shopId;
            if(!TextUtils.isEmpty(authorInfo.authorLogo)) {
                ImageFetcher.loadImage(shopIcon, authorInfo.authorLogo);
            }
            if(!TextUtils.isEmpty(authorInfo.authorName)) {
                shopName.setText(authorInfo.authorName);
            }
        }
    }

    private void loadFeeds() {
        ReqGetUserFeedsParam param = new ReqGetUserFeedsParam();
        param.setPage(page);
        param.setLimit(20);
        param.setAuthorId(userId);
        // The viewer's token from AuthorityManager is sent as the user id, separate from the
        // author id being listed.
        param.setUserId(AuthorityManager.getFenvolinToken(this));
        VapClient.getInstance().feedGetUserFeed(param, new ActivityVapCallback(PersonalFeedListActivity.this) {
            @Override
            protected void onActivityResponse(Object bizData) {
                // The callback is bound to this activity; the response object is cast to
                // RespGetUserFeedsResult.
                RespGetUserFeedsResult dataSource = (RespGetUserFeedsResult)bizData;
                onFeedsLoaded(dataSource);
            }

            @Override
            protected void onActivityError(Status status) {
                onFeedsError(status);
            }
        });
    }

    private void onFeedsLoaded(RespGetUserFeedsResult result) {
        hideLoading();
        // A null result only hides the loading view, and page stays unchanged.
        if (result != null) {
            if(result.getAuthorInfo() != null) {
                shopId = result.getAuthorInfo().shopId;
            }
            // A viewer who has collected the shop gets a special-attention header.
            // removeAllHeadView runs first so repeated loads do not stack duplicate headers.
            if(result.getUserInfo() != null && result.getUserInfo().isCollectShop) {
                specialAttentionView = new SpecialAttentionView(this);
                if (result.getAuthorInfo() != null) {
                    specialAttentionView.bindShop(result.getUserInfo().specialCollect, shopId);
                }
                recyclerView.removeAllHeadView();
                recyclerView.addHeaderView(specialAttentionView);
            }
            // Shop info in the header is bound only from the first page.
            if (feedAdapter != null && page == 1) {
                bindShopInfo(result.getAuthorInfo());
            }
            List<BaseFeedBean> feedList = RespGetUserFeedsResult.parseFeedList(result);
            // The empty state appears only when nothing has been shown yet and this page has
            // nothing. An empty later page keeps the existing list.
            if((feedAdapter == null || feedAdapter.isEmpty()) && (feedList == null || feedList.size() == 0)) {//没有FEED
                showEmpty();
                return;
            }

            showContent();
            // The first page replaces whatever the adapter held.
            if (feedAdapter != null && page == 1) {
                feedAdapter.clear();
            }
            if (feedList != null && feedList.size() > 0) {
                feedAdapter.addData(feedList);
            }
            feedAdapter.setTimestamp(String.valueOf(System.currentTimeMillis()));
            // A page of more than 3 items ends this loading round normally. A null page or one
            // with 3 or fewer items, including an empty later page, pauses auto-loading.
            if(feedList != null && (feedList == null || feedList.size() > 3)) {
                recyclerView.onAutoLoadingFinish();
            }else{
                recyclerView.pauseAutoLoading();
            }
            page++;
            recyclerView.setVisibility(View.VISIBLE);
            loadingInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        // 加载下一页数据
        loadFeeds();
    }

    private void showEmpty() {
        hideLoading();
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData();
    }

    private void showError(Status status) {
        // A full error also hides the header, and showContent brings it back.
        appBarLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(status);
    }

    private void showContent() {
        appBarLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.GONE);
        hideLoading();
    }

    private void onFeedsError(Status status) {
        hideLoading();
        recyclerView.onRefreshComplete();
        // An error with nothing loaded replaces the screen. With items already shown, only a toast
        // appears and the list stays; feedAdapter exists here because loadFeeds runs only after
        // loadParams creates it.
        if(feedAdapter.isEmpty()) {
            showError(status);
        }else{
            ToastManager.appDefaultToast(AppUtil.getAppContext(),status.getDescription());
        }
    }

    private void showLoading() {
        if (loadingInfoView != null) {
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showLoading();
        }
        // showLoading and hideLoading toggle the list only between GONE and VISIBLE, leaving an
        // INVISIBLE list alone.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingInfoView != null) {
            loadingInfoView.dimissLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics carry the author id whenever it is known.
        if(!TextUtils.isEmpty(userId)) {
            HashMap<String, String> pageProperty = new HashMap<>(2);
            pageProperty.put("userId", userId);
            WDUT.updatePageProperties(pageProperty);
        }
        // The switch turns on only when system notifications are enabled and attention is on;
        // otherwise it is set off.
        if (specialAttentionView != null && specialAttentionView.isPushTipShown()) {
            if (TransactionUtil.isNotificationEnabled((Context) this) && specialAttentionView.isAttentionOn()) {
                specialAttentionView.setSwitchBtnState(true);
            } else {
                specialAttentionView.setSwitchBtnState(false);
            }
        }
    }


    @WDSubscribe(route = "feed_comment_num")
    public void updateCommentNum(MessageEvent messageEvent) {
        // Events are ignored until the list has items. positionInList arrives as a string, and a
        // parse or update failure is caught and logged.
        if(recyclerView != null && feedAdapter != null && !feedAdapter.isEmpty()) {
            Object obj = messageEvent.getData();
            if(obj != null && obj instanceof FeedMessageCommentNum) {
                FeedMessageCommentNum data = (FeedMessageCommentNum) obj;
                try {
                    feedAdapter.updateCommentNum(data.feedId, Integer.parseInt(data.positionInList), data.newCommentNum);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
