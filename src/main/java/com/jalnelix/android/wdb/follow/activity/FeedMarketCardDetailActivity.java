/*
 * Shows one market feed card as a scrollable detail screen: a collapsing header with the shop's
 * logo and name, a promotion header row, the promotion's item pages and, once those run out, items
 * from other markets. The feed and author ids come from mParams and go to FeedMarketViewModel.
 * Pull-down and pull-up both go through requestFeeds, which uses the view model's finished flag to
 * choose between detail paging and other-market loading. A response with request id 1 is handled
 * as a first page: it replaces the list data and binds shop and promotion info, while later
 * responses append. shopId and activityType are shared by click handling, exposure reports and
 * page properties, and stay unset until the first detail response arrives.
 */
package com.jalnelix.android.wdb.follow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.appbar.AppBarLayout;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.model.FeedMarketDetailBean;
import com.jalnelix.android.wdb.follow.model.FeedMarketPromotionInfo;
import com.jalnelix.android.wdb.follow.model.FollowBaseShopBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackUtil;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FeedMarketActivityTypeView;
import com.jalnelix.android.wdb.follow.viewModel.FeedMarketViewModel;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.feed.FeedMarketAdapter;
import melrelor.listener2.ThorCallback2;

public class FeedMarketCardDetailActivity extends DefaultActivity implements View.OnClickListener, OnRefreshListener {
    private View closeButton;

    private WDLoadingLayout loadingLayout;
    private WdRecyclerView recyclerView;
    private FeedMarketAdapter adapter;
    private FeedMarketViewModel viewModel;
    private AppBarLayout appBarLayout;
    private WdImageView shopIcon;
    private TextView shopName;
    private int activityType;
    // 记录商品总数，用来结束列表的下拉
    private int totalItemCount;
    private long feedId;
    private String shopId, authorId;
    private FeedMarketActivityTypeView activityTypeView;
    /**
     * Both callbacks are built in loadData before the first request and are handed to the view
     * model by requestFeeds, so they must exist before onPullDownToRefresh runs.
     */
    private ThorCallback2<FeedMarketDetailBean> detailCallback;
    private ThorCallback2<List<? extends BaseFeedBean>> listCallback;


    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.wdb_follow_activity_feed_market_detail);
        // The view model is obtained before loadData, which passes it the ids read from mParams.
        viewModel = ViewModelProviders.of(this).get(FeedMarketViewModel.class);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        // 关闭列表的越界滚动效果
        ReportRecycleView reportRecycleView = (ReportRecycleView) recyclerView.getContentView();
        reportRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        closeButton = findViewById(R.id.img_close);
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBarLayout = (AppBarLayout) findView(R.id.app_bar_layout);

        loadingLayout = findViewById(R.id.loading);
        // Retry shows the spinner again and reruns the first-page request, the same path as the
        // initial load.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object tag) {
                showLoadingState();
                onPullDownToRefresh();
            }
        });
        shopIcon = findViewById(R.id.shop_icon);
        shopName = findViewById(R.id.shop_name);
        // A tap anywhere on the app bar is handled by onClick, which opens the shop.
        appBarLayout.setOnClickListener(this);
        setupAppBarListener();
    }

    /**
     * 设置appBar偏移数的实时监听，
     * 用两个头像尺寸的差值得到比例，据此缩放店铺头像、平移店铺名
     */
    private void setupAppBarListener() {
        // Sizes are in px. The gap bigAvatarSize - smallAvatarSize (26 dp) is the scroll distance
        // over which the header animation runs to completion.
        final int smallAvatarSize = AppUtil.DensityUtil.dip2px(this, 88);
        final int bigAvatarSize = AppUtil.DensityUtil.dip2px(this, 114);
        final int shopNameXOffset = AppUtil.DensityUtil.dip2px(this, 9.5f);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //   根据比例尺计算，appbar偏移的数据与平移、缩放数据的比例
                float scale = Math.min((float) Math.abs(verticalOffset) / (bigAvatarSize - smallAvatarSize), 1);
                // Example at density 2: the gap is 52 px, so an offset of -26 gives scale 0.5. The
                // icon then shrinks to 1 - 114/384 × 0.5 ≈ 0.85, and the name moves left by half
                // of shopNameXOffset (about 9.5 px). From -52 onward, scale is capped at 1 and the
                // icon stays at about 0.70.
                shopIcon.setScaleX(1 - 114 / 384f * scale);
                shopIcon.setScaleY(1 - 114 / 384f * scale);
                shopName.setTranslationX(-shopNameXOffset * scale);
                // The offset is passed to the list raw, without the scale applied to the views
                // above.
                recyclerView.setVerticalOffset(verticalOffset);
            }
        });
    }

    private void loadData() {
        // Without parameters there is nothing to load, so the screen closes before any adapter or
        // callback setup.
        if (getIntent() == null || mParams == null) {
            finish();
            return;
        }
        // If feedId is missing or not a number, the catch leaves feedId at 0 and authorId null,
        // because authorId is assigned after the parse. Loading still continues with those values.
        try {
            feedId = Long.parseLong(mParams.get("feedId"));
            authorId = mParams.get("authorId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewModel.setAuthorAndFeedId(authorId, feedId);
        adapter = new FeedMarketAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.openPreLoading(5);
        recyclerView.removeDefaultItemDecoration();
        // Visible ranges reported by the list are passed to reportItemExposure.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstPotion, int lastPotion) {
                reportItemExposure(firstPotion, lastPotion);
            }
        });
        detailCallback = new ThorCallback2<FeedMarketDetailBean>() {
            @Override
            public void onResult(FeedMarketDetailBean result, int reqId, ThorStatus status) {
                onDetailLoaded(result, reqId);
            }

            @Override
            public void onError(int reqId, ThorException error) {
                onDetailError(error, reqId);
            }
        };
        // Receives other-markets results and forwards reqId to onListLoaded, where 1 adds a
        // divider.
        listCallback = new ThorCallback2<List<? extends BaseFeedBean>>() {
            @Override
            public void onResult(List<? extends BaseFeedBean> result, int reqId, ThorStatus status) {
                onListLoaded((List<BaseFeedBean>) result, reqId);
            }

            @Override
            public void onError(int reqId, ThorException error) {
                // A failed other-markets request only ends the refresh indicator and shows a
                // toast, keeping the loaded items. A null error falls back to the configured
                // request error text.
                recyclerView.onRefreshComplete();
                ToastManager.appDefaultToast(getApplicationContext(),
                        error == null ? EmptyViewConfig.getConfig().requestErrorText : error.getDescription());
            }
        };
        // The callbacks above must be assigned before this first request.
        showLoadingState();
        onPullDownToRefresh();
    }

    private void reportItemExposure(int first, int last) {
        // The range is inclusive, and positions at or past the adapter's data size are skipped: a
        // range of 8..12 over 10 items reports only 8 and 9. Reports sent before bindShopInfo runs
        // carry a null shopId.
        for (int i = first; i <= last; i++) {
            if (i < adapter.getData().size()) {
                BaseFeedBean baseFeedBean = (BaseFeedBean) adapter.getItem(i);
                if (baseFeedBean != null) {
                    NullMap params = FeedTrackUtil.getTrackParams(baseFeedBean);
                    params.put("positionIndex", "" + i);
                    params.put("shopId", shopId);
                    UTUtil.commitItemExposure(2201, params, WDUT.getCurPage());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume. bindShopInfo and bindActivityInfo send it again once shopId and
        // activityType are known, since both are unset until the first detail response.
        reportPageProperties();
    }

    private void reportPageProperties() {
        NullMap<String, String> map = new NullMap<>();
        map.put("shopId", shopId);
        map.put("activityType", String.valueOf(activityType));
        WDUT.updatePageProperties(map);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_bar_layout) {
            // Taps made before shop info has loaded are ignored.
            if (TextUtils.isEmpty(shopId)) {
                return;
            }
            WDUT.trackClickEvent("activity_shop");
            Map<String, String> referrerFinder = new HashMap<>();
            referrerFinder.put("shop_id", shopId);
            WDBRoute.shopDetail(AppUtil.getAppContext(), referrerFinder);
        }
    }

    /**
     * Called only for first-page responses. It stores shopId for clicks and exposure reports and
     * passes it to the view model. An empty logo or name leaves the current image or text in
     * place.
     */
    private void bindShopInfo(FollowBaseShopBean shopInfo) {
        if (shopInfo == null) {
            return;
        }
        this.shopId = shopInfo.shopId;
        if (!TextUtils.isEmpty(shopInfo.shopLogo)) {
            shopIcon.load(shopInfo.shopLogo);
        }
        if (!TextUtils.isEmpty(shopInfo.shopName)) {
            shopName.setText(shopInfo.shopName);
        }
        viewModel.setShopId(shopId);
        reportPageProperties();
    }

    private void bindActivityInfo(FeedMarketPromotionInfo activityInfo) {
        // The header view is created once and reused on every later pull-down refresh.
        if (activityTypeView == null) {
            activityTypeView = new FeedMarketActivityTypeView(this);
            activityTypeView.setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 20), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15),
                    AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 20), 0);
            activityTypeView.setBackgroundColor(activityTypeView.getContext().getResources().getColor(R.color.wdb_follow_white));
        }
        activityType = activityInfo.getNewType();
        // Removing the header before adding it keeps a single promotion header when the first page
        // reloads. The caller has already checked that activityInfo is non-null.
        if (recyclerView.getHeaderLayoutCount() > 0) {
            recyclerView.removeHeadView(activityTypeView);
        }
        activityTypeView.bindPromotionInfo(activityInfo, true);
        recyclerView.addHeaderView(activityTypeView);
        reportPageProperties();
    }

    private void requestFeeds(boolean pullUp) {
        // onDetailLoaded sets finished once the promotion items are exhausted. From then on,
        // pull-up loads other markets instead of the detail.
        if (pullUp && viewModel.getFinished()) {
            // 活动商品已加载完，上拉时直接请求其他市集数据
            viewModel.loadOtherMarkets(listCallback);
            return;
        }
        viewModel.loadMarketDetail(detailCallback, pullUp);
    }

    private void onDetailLoaded(FeedMarketDetailBean bean, int requestId) {
        hideLoadingState();
        //       判断当前是下拉还是上啦
        final boolean isPullDownLocal = requestId == 1;
        // A null or empty load-more page means the promotion list has ended. The code marks it
        // finished and switches to other markets without calling onRefreshComplete here, leaving
        // that to the list callback.
        if ((FollowCommonUtil.isNull(bean) || bean.isItemListEmpty()) && !isPullDownLocal) {
            viewModel.setFinished(true);
            viewModel.loadOtherMarkets(listCallback);
            return;
        }
        recyclerView.onRefreshComplete();
        // A null bean can only reach this point on a first page, which then shows the empty view.
        if (FollowCommonUtil.isNull(bean)) {
            loadingLayout.showEmpty();
            return;
        }
        if (isPullDownLocal) {
            //    记录商品总数并展示活动信息
            if (!FollowCommonUtil.isNull(bean.getActivityInfo())) {
                // totalItemCount is only updated from first pages, and later pages are compared
                // against it.
                totalItemCount = bean.getActivityInfo().getItemCount();
                bindActivityInfo(bean.getActivityInfo());
            }
            if (!FollowCommonUtil.isNull(bean.getShopInfo())) {
                bindShopInfo(bean.getShopInfo());
            }
        }
        if (!FollowCommonUtil.isNull(bean.getActivityInfo())
                && !FollowCommonUtil.isCollectionEmpty(bean.getActivityInfo().getItemList())) {
            List<BaseFeedBean> tempList = new ArrayList<>();
            tempList.addAll(bean.getActivityInfo().getItemList());
            if (isPullDownLocal) {
                adapter.setNewData(tempList);
                // Pull-down replaces the data, scrolls back to the top and triggers a fresh
                // exposure report for the new rows.
                recyclerView.setSelection(0);
                recyclerView.callReport();
            } else {
                adapter.addData(tempList);
            }
            // 根据总数量来判断是否已加载完
            if (adapter.getData().size() >= totalItemCount) {
                // Example: with totalItemCount 25 and pages of 10, the promotion finishes on the
                // third page (30 ≥ 25). If a first page had no activity info, totalItemCount keeps
                // its previous value, which is 0 on a fresh screen, so any non-empty page counts
                // as complete.
                viewModel.setFinished(true);
                //    加载完后请求其他市集数据
                viewModel.loadOtherMarkets(listCallback);
            }
        } else {
            if (isPullDownLocal) {
                loadingLayout.showEmpty();
            } else {
                // A load-more page without items stops automatic paging but does not mark the
                // promotion finished.
                recyclerView.pauseAutoLoading();
            }
        }
    }

    private void onDetailError(ThorException exception, int requestId) {
        hideLoadingState();
        recyclerView.onRefreshComplete();
        // First-page failures replace the screen with the error view, whose retry reruns the first
        // page. Load-more failures only show a toast, keeping the list.
        if (requestId == 1) {
            if (exception == null) {
                loadingLayout.showError(EmptyViewConfig.getConfig().requestErrorText);
            } else {
                loadingLayout.showError(exception.getDescription());
            }
        } else {
            ToastManager.appDefaultToast(getApplicationContext(),
                    exception == null ? EmptyViewConfig.getConfig().requestErrorText : exception.getDescription());
        }
    }

    private void onListLoaded(List<BaseFeedBean> list, int requestId) {
        // An empty result stops automatic paging and returns before onRefreshComplete.
        if (FollowCommonUtil.isCollectionEmpty(list)) {
            recyclerView.pauseAutoLoading();
            return;
        }
        recyclerView.onRefreshComplete();
        if (requestId == 1) {
            // On the first other-markets page, a divider item of type 1017 is inserted at index 0
            // of the received list. Because addData appends, the divider sits between the
            // promotion items and the other markets.
            BaseFeedBean divider = new BaseFeedBean(1017);
            list.add(0, divider);
        }
        adapter.addData(list);
    }

    private void showLoadingState() {
        if (loadingLayout != null) {
            loadingLayout.showLoading();
        }
    }

    private void hideLoadingState() {
        if (loadingLayout != null) {
            loadingLayout.endLoadingAnim();
        }
        loadingLayout.showNormal();
    }

    @Override
    public void onPullDownToRefresh() {
        // The exposure filter is cleared before every first-page request, which covers the initial
        // load, pull-down and the retry button.
        recyclerView.clearExpouseFilter();
        requestFeeds(false);
    }

    @Override
    public void onPullUpToRefresh() {
        requestFeeds(true);
    }

    @Override
    public void finish() {
        // ActivityStore is notified before super.finish().
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, options);
        // Each launch path reports to ActivityStore after starting. startActivityIfNeeded reports
        // before the call, because it returns the call's result directly.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
