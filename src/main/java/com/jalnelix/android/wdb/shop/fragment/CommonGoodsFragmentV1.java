/*
 * Fragment that shows one shop's items in a two-column staggered grid. It pages them 32 at a time
 * from the shop service and inserts a date header wherever the day label changes. When the shop
 * returns no items, it switches to paged recommendations. It also runs the special-follow button
 * and the notification-permission guide. The host passes in shopId, userId, adsk and shopFlag
 * through the setters; onViewCreated then starts the first refresh. pageIndex, lastTimeText and
 * cardPhase carry over between pages, so header grouping and card styling continue across page
 * boundaries until a refresh resets them.
 */
package com.jalnelix.android.wdb.shop.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.common.group.collect.bean.SpecialCollectEvent;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.util.ShopSpecialNoticeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity;
import com.jalnelix.android.wdb.shop.dialog.FocusToastDialog;
import com.jalnelix.android.wdb.shop.model.FollowFocusToastModel;
import com.jalnelix.android.wdb.shop.model.GuessYouLikeHeadBean;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1;
import com.jalnelix.android.wdb.shop.model.ShopItemsResponseV1;
import com.jalnelix.android.wdb.shop.model.WeiShopCommodityBean;
import com.jalnelix.android.wdb.shop.request.AllCategoryRequestV1;
import com.jalnelix.android.wdb.shop.request.CheckToastRequest;
import com.jalnelix.android.wdb.shop.request.SpecialAttentionRequest;
import com.jalnelix.android.wdb.shop.response.CheckToastResponse;
import com.jalnelix.android.wdb.shop.response.ShopFlagResponse;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorLifecycleCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.follow.ShopFollowManager;
import melrelor.scroll.ScrollHelper;
import melrelor.shop2.ShopProductAdapter;
import melrelor.shop3.AppContextHolder;
import melrelor.shop3.CollectGuideHelper;
import melrelor.shop3.ExposureTracker;

/**
 * Acts as the scroll-view provider, the retry listener of the loading view and the pull-to-refresh
 * listener of the list, so every load request passes through this class.
 */
public class CommonGoodsFragmentV1 extends DefaultFragment implements IForbidPage, LoadingInfoView.RefreshListener, OnRefreshListener, ScrollHelper.ViewProvider {

    /**
     * Both the page size and the offset unit, since offset is pageIndex * 32; for example, the
     * third page (pageIndex 2) requests offset 64 with limit 32.
     */
    private static final int PAGE_SIZE = 32;
    /**
     * Must be set before the first load, because loadShopItems sends nothing while it is null,
     * empty or only whitespace.
     */
    private String shopId;

    /**
     * Returns the inner RecyclerView, which is null until onCreateView has run.
     */
    @Override
    public View getScrollableView() {
        return this.findRecyclerView();
    }

    public static CommonGoodsFragmentV1 newInstance() {
        return new CommonGoodsFragmentV1();
    }

    /**
     * Counts the shop-item pages that came back with items since the last refresh; an empty or
     * failed page does not advance it.
     */
    private int pageIndex = 0;
    private WdRecyclerView recyclerView;
    private ShopProductAdapter adapter;
    private LoadingInfoView loadingInfoView;
    private ConstraintLayout focusView;


    public enum RequestType {
        REFRESH,
        LOAD_MORE
    }

    private View rootView;
    /**
     * Set to the current time when a refresh starts, then replaced by groupByDay with the addTime
     * of the last item on each loaded page.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Serves as "now" when groupByDay picks the today/yesterday labels; it comes from the
     * response's systemTime, or from the device clock when that is missing or not positive.
     */
    private long serverTime = 0l;
    /**
     * Only ever cleared, when a refresh starts, so refreshIfNeeded loads on the first view
     * creation and not when a kept view is shown again.
     */
    private boolean needRefresh = true;
    /**
     * Label of the last date header emitted; because it carries over pages, a page whose first
     * item falls on the same day gets no duplicate header.
     */
    private String lastTimeText = "";
    /**
     * Counts entries since the last card-type-14 entry, starting at 1; the value 3 after a page
     * means that page ended with an odd count and its last item was given type 6.
     */
    private int cardPhase = 1;   // 卡片样式计算状态
    /**
     * True while the loading view shows the no-data state; onStop then leaves it visible, and
     * showContent clears the flag.
     */
    private boolean emptyShown = false;

    /**
     * Its selected state mirrors the special-follow status; it is flipped before the request is
     * sent and flipped back by revertFollowAndToast if the request fails.
     */
    private ImageButton attentionButton;

    /**
     * Hint shown while the shop is special-followed but notifications are off; tapping it opens
     * the notification guide.
     */
    private TextView openFailView;
    /**
     * Set whenever the notification guide is shown, so that onResume finishes the follow once the
     * user returns with notifications enabled.
     */
    private boolean needCheckNotification = false;
    private String userId;

    /**
     * Starts as a default instance, and setShopFlag ignores null, so click handlers can read
     * isCollect without having received a flag.
     */
    private ShopFlagResponse shopFlag = new ShopFlagResponse();
    /**
     * Sent with the item request only when it is non-empty.
     */
    private String adsk;

    /**
     * Inflates and wires the view only once and returns the same rootView on later calls;
     * onDestroyView detaches it from its old parent so it can be attached again, and onDestroy
     * drops it so the next call inflates a new one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_discount_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            loadingInfoView = rootView.findViewById(R.id.wdb_loading);
            adapter = new ShopProductAdapter();
            adapter.setTabPosition(3);
            recyclerView.setAdapter(adapter);
            //曝光
            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int start, int end) {
                    if (adapter != null && end <= adapter.getContentCount()) {
                        reportExposure(start, end, adapter.getData());
                        if ((end + 1) == adapter.getData().size() && getActivity() != null && !((WeexShopDetailActivity) getActivity()).focusFloatingShowed) {
                            ((WeexShopDetailActivity) getActivity()).showFocusFloatingLayer();
                            ((WeexShopDetailActivity) getActivity()).focusFloatingShowed = true;
                        }
                    }
                }
            }, 500);

            // Two vertical columns, matching the card pairing that groupByDay computes.
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.removeDefaultItemDecoration();

            // This fragment receives the pull callbacks; onPullUpToRefresh chooses between paging
            // shop items and paging recommendations.
            recyclerView.setOnRefreshListener(this);
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.openPreLoading(10);
            loadingInfoView.setRefreshListener(this);

            //关注处理
            focusView = rootView.findViewById(R.id.focus_view);
            attentionButton = rootView.findViewById(R.id.btn_attention_new);
            attentionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When checkLogin returns false nothing happens here; the handler passed to it
                    // performs this click again when it receives a message.
                    if (LoginHelper.checkLogin(getActivity(), new ButtonClickHandler(attentionButton))) {
                        // Only a follow (button not yet selected) with notifications disabled is
                        // diverted to the guide, and the button is left untouched; onResume
                        // completes the follow later. An unfollow skips this check.
                        if (!attentionButton.isSelected() && !NotificationsUtils.isNotificationEnabled(AppUtil.getAppContext())) {
                            CollectGuideHelper.showNotificationGuide(getActivity());
                            needCheckNotification = true;
                        } else {
                            // The button is flipped first, so the event below reports the new
                            // state: type "0" and followType "1" for a follow, type "1" and
                            // followType "0" for a cancel.
                            attentionButton.setSelected(!attentionButton.isSelected());
                            Map<String, String> businessInfo = new HashMap<>();
                            businessInfo.put("shopId", shopId);
                            businessInfo.put("actionName", "special_go_follow");
                            businessInfo.put("userId", userId);
                            if (attentionButton.isSelected()) {
                                businessInfo.put("type", "0");       //关注操作
                                businessInfo.put("followType", "1");
                                businessInfo.put("colStatus", shopFlag.isCollect ? "1" : "0");
                                addSpecialFollow();
                            } else {
                                businessInfo.put("type", "1");
                                businessInfo.put("followType", "0");
                                businessInfo.put("colStatus", shopFlag.isCollect ? "1" : "0");
                                cancelSpecialFollow();
                                // The open-fail hint applies only to a followed shop, so it is
                                // hidden as soon as the user cancels.
                                openFailView.setVisibility(View.GONE);
                            }
                            WDUT.commitClickEvent("act_shop_focus", businessInfo);
                        }
                    }
                }
            });
            openFailView = rootView.findViewById(R.id.open_fail_tv);
            openFailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CollectGuideHelper.showNotificationGuide(getActivity());
                    needCheckNotification = true;
                }
            });
            rootView.findViewById(R.id.open_tip_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This tip only reacts while the open-fail hint is showing, that is, while the
                    // shop is followed and notifications are off.
                    if (openFailView.getVisibility() == View.VISIBLE) {
                        CollectGuideHelper.showNotificationGuide(getActivity());
                        needCheckNotification = true;
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * 曝光上报
     *
     * @param start 可视区首位
     * @param end   可视区尾位
     */
    public void reportExposure(int start, int end, List<RecommendItemModel> data) {
        // One map is reused for every shop item in the range; only the three keys below are ever
        // put in it.
        HashMap<String, String> params = new HashMap<>(4);
        // An invalid first position means nothing is visible, so nothing is reported.
        if (start == RecyclerView.NO_POSITION) {
            return;
        }
        // Stops at the end of the data, so positions past it, such as the footer, are skipped.
        // params is reused, so each commodity overwrites the previous itemId before tracking.
        while (start <= end && data.size() > start) {
            RecommendItemModel itemModel = data.get(start);
            // Recommendation items are reported through the recommendation utility with their list
            // position; shop items are reported as event 2201 tagged with tab "new"; anything
            // else, headers included, is skipped.
            if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(itemModel)) {
                RecommendExposedUtil.commitGuessLike(itemModel, start);
            } else if (itemModel != null && (itemModel instanceof WeiShopCommodityBean)) {
                WeiShopCommodityBean weiShopCommodityBean = (WeiShopCommodityBean) itemModel;
                params.put("itemId", weiShopCommodityBean.itemId);
                params.put("tab", "new");
                params.put("is_show_exp", "0");
                // The params are logged only in debug builds of the plugin.
                if (BPluginDebugUtil.isDebug()) {
                    Log.i("exposure_shop_new", params.toString());
                }
                ExposureTracker.trackEvent(2201, params);
            }
            start++;
        }
    }


    /**
     * Runs on every view creation; needRefresh limits the automatic load to the first time, while
     * the special-follow notice is checked each time.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshIfNeeded();
        checkSpecialFollowNotice();
    }

    private void refreshIfNeeded() {
        if (needRefresh) {
            loadShopItems(RequestType.REFRESH);
        }
    }

    /**
     * Asks the server only for a logged-in user, and only when ShopSpecialNoticeUtil allows the
     * notice for this shop.
     */
    private void checkSpecialFollowNotice() {
        if (AuthorityManager.isLogin(AppUtil.getAppContext())) {
            if (ShopSpecialNoticeUtil.getInstance().checkShowSpecialFollowNotice(shopId)) {
                checkFollowToast(shopId);
            }
        }
    }

    /**
     * The same loading view also shows the empty state, so it is hidden on stop only when it is
     * not holding the no-data message.
     */
    public void onStop() {
        super.onStop();
        if (!emptyShown) {
            hideLoading();
        }
    }

    /**
     * Stops the list's exposure reporting and drops rootView, so a later onCreateView inflates and
     * wires a fresh view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            recyclerView.getOnScrollListener().destroyReport();
        }
        rootView = null;
    }

    /**
     * The kept rootView may still be attached to the old container; removing it lets the next
     * onCreateView return it without a "child already has a parent" error.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Unwraps the RecyclerView inside the pull-to-refresh wrapper; returns null before the view
     * exists.
     */
    public RecyclerView findRecyclerView() {
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    /**
     * A refresh resets paging, header grouping and card styling and shows the loading view; a
     * load-more keeps them so the grouping continues. The callback is tied to this fragment's
     * lifecycle, and both outcomes pass the request type on so the handlers know which path to
     * finish.
     */
    private void loadShopItems(final CommonGoodsFragmentV1.RequestType type) {
        // The second check rejects ids made only of spaces, such as "  ", which TextUtils.isEmpty
        // alone accepts.
        if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(shopId.trim())) {
            return;
        }
        if (type == CommonGoodsFragmentV1.RequestType.REFRESH) {
            pageIndex = 0;
            lastTimeText = "";
            cardPhase = 1;
            needRefresh = false;
            lastRefreshTime = System.currentTimeMillis();
            showLoading();
        }
        AllCategoryRequestV1 request = new AllCategoryRequestV1();
        request.setShopId(shopId);
        request.setTabId(3);
        request.setOffset(pageIndex * PAGE_SIZE);
        request.setLimit(PAGE_SIZE);
        if (!TextUtils.isEmpty(adsk)) {
            request.setAdsk(adsk);
        }
        ThorServices.getShopService().getTabItemList(request, new BaseShopThorLifecycleCallback<ShopItemsResponseV1>(this) {
            @Override
            public void onThorSuccessWithLifecycle(ThorStatus thorStatus, ShopItemsResponseV1 shopItemsResponse) {
                onShopItemsLoaded(shopItemsResponse, type);
            }

            @Override
            public void onThorFailureWithLifecycle(ThorException thorException) {
                onShopItemsFailed(thorException, type);
            }
        });
    }

    /**
     * One-based page of recommendations, advanced after every successful response even when it is
     * empty; a REFRESH call resets it to 1.
     */
    private int guessPageNo = 1;
    /**
     * True while pull-up should page recommendations instead of shop items; set when a shop page
     * comes back empty and cleared by both refresh paths.
     */
    private boolean guessYouLikeMode = false;

    private RecommendHolderFactory recommendHolderFactory = new RecommendHolderFactory();

    /**
     * Sends the seller id and the item ids currently in the adapter. On success, the first page
     * gets a header card of type 9 when the response has styleInfo, then unknown item kinds are
     * filtered from the combined list before it is appended.
     */
    private void loadGuessYouLike(final CommonGoodsFragmentV1.RequestType type) {
        if (CommonGoodsFragmentV1.RequestType.REFRESH == type) {
            guessPageNo = 1;
        }
        GuessYouLikeReq req = new GuessYouLikeReq();
        req.source = "wd_shop_new_glike";
        req.page = guessPageNo;
        Map<String, Object> params = new HashMap<>();
        params.put("sellerId", shopId);
        String itemIdList = adapter.getItemIds();
        params.put("itemList", itemIdList);
        req.params = params;
        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(req, new ThorCallback<RecommendResp>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, RecommendResp recommendResp) {
                showContent();
                List<RecommendItemModel> newData = recommendResp.items;
                // An empty recommendation page stops auto loading, and shows the empty state only
                // when the list is empty or no shop-item page has loaded since the last refresh.
                if (newData != null && newData.size() > 0) {
                    recyclerView.onRefreshComplete();
                    List allItems = new ArrayList();
                    if (guessPageNo == 1 && recommendResp.styleInfo != null) {
                        GuessYouLikeHeadBean guessYouLikeHeadBean = new GuessYouLikeHeadBean();
                        guessYouLikeHeadBean.cardType = 9;
                        guessYouLikeHeadBean.picUrl = recommendResp.styleInfo.titleBackground;
                        allItems.add(guessYouLikeHeadBean);
                    }
                    allItems.addAll(newData);
                    newData = recommendHolderFactory.filterUnknownItem(allItems);
                    adapter.addData(newData);
                } else {
                    recyclerView.pauseAutoLoading();
                    if (adapter.getData() == null || adapter.getData().isEmpty() || pageIndex == 0) {
                        showEmpty();
                    }
                }
                guessPageNo++;
            }

            @Override
            public void onFailure(ThorException e) {
                showContent();
                recyclerView.onRefreshComplete();
                // Failure on the first recommendation page shows no toast because the empty state
                // may be shown just below; later pages toast the error and keep the list.
                if (guessPageNo != 1)
                    ToastManager.appDefaultToast(AppContextHolder.getAppContext(), e.getMessage());
                if (adapter.getData() == null || adapter.getData().isEmpty() || pageIndex == 0) {
                    showEmpty();
                }
            }
        });
    }

    /**
     * Returns early once rootView has been dropped in onDestroy, so late callbacks do not touch a
     * released view; the background is reset only when leaving the empty state.
     */
    private void showContent() {
        if (rootView == null) {
            return;
        }
        if (emptyShown) {
            rootView.setBackgroundColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_shop_background));
            emptyShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        if (loadingInfoView != null) {
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showLoading();
        }
    }

    private void hideLoading() {
        if (loadingInfoView != null) {
            loadingInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the loading view for the no-data message and sets emptyShown so onStop and
     * showContent treat it differently from a spinner.
     */
    private void showEmpty() {
        emptyShown = true;
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData("暂无商品", com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
    }

    /**
     * Full-screen error used only when the list has no content; its retry goes back through this
     * fragment as the loading view's refresh listener.
     */
    private void showError(ThorException e) {
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1 , e);
    }

    /**
     * Leaves recommendation mode and reloads shop items from the first page.
     */
    @Override
    public void onRefresh() {
        guessYouLikeMode = false;
        loadShopItems(CommonGoodsFragmentV1.RequestType.REFRESH);
    }

    private void onShopItemsLoaded(ShopItemsResponseV1 shopItemResponse, CommonGoodsFragmentV1.RequestType type) {
        hideLoading();
        // An empty or missing first or later page switches to guess-you-like mode. From then on
        // pull-up loads recommendations instead of shop items, until a refresh clears the mode.
        // An empty refresh also clears the old items first. pageIndex is not advanced.
        if (shopItemResponse == null || shopItemResponse.itemList == null || shopItemResponse.itemList.isEmpty()) {
            recyclerView.onRefreshComplete();
            if (type == RequestType.REFRESH) {
                adapter.setNewData(new ArrayList<RecommendItemModel>());
            }
            // Always starts recommendations at page 1, even on a load-more, so the recommendation
            // header can appear below existing shop items.
            loadGuessYouLike(RequestType.REFRESH);
            guessYouLikeMode = true;
            return;
        } else {
            // serverTime must be set before groupByDay runs, because it decides the today and
            // yesterday labels.
            if (shopItemResponse.systemTime != null && shopItemResponse.systemTime > 0) {
                serverTime = shopItemResponse.systemTime;
            } else {
                serverTime = System.currentTimeMillis();
            }
            List<RecommendItemModel> newData = new ArrayList<>();
            newData.addAll(groupByDay(shopItemResponse.itemList));
            if (type == RequestType.REFRESH) {
                //关注处理
                if(shopFlag != null) {
                    focusView.setVisibility(View.VISIBLE);
                    attentionButton.setSelected(shopFlag.isSpecialCollect);
                    if (shopFlag.isSpecialCollect && !NotificationsUtils.isNotificationEnabled(getContext())) {
                        openFailView.setVisibility(View.VISIBLE);
                    } else {
                        openFailView.setVisibility(View.GONE);
                    }
                }else{
                    focusView.setVisibility(View.VISIBLE);
                    attentionButton.setSelected(false);
                    openFailView.setVisibility(View.GONE);
                }
                adapter.setNewData(newData);
                recyclerView.onRefreshComplete();
                // Jumps back to the top after new content replaces the old, then asks the list to
                // report what is now visible.
                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
                recyclerView.callReport();
            } else if (type == RequestType.LOAD_MORE) {
                // A load-more appends without scrolling and ends the auto-loading state so the
                // next pull-up can fire.
                recyclerView.onAutoLoadingFinish();
                adapter.addData(newData);
            }
            // Advanced only after a non-empty page, so the next offset continues after the items
            // just shown.
            pageIndex++;
        }
    }

    /**
     * With content already shown, the error is only toasted and the list stays; a failed load-more
     * also pauses auto loading. With no content, the full-screen error replaces the list.
     */
    private void onShopItemsFailed(ThorException thorException, CommonGoodsFragmentV1.RequestType type) {
        hideLoading();
        if (adapter != null && adapter.getContentCount() != 0) {
            ToastManager.appDefaultToast(Globals.getApplication(), thorException);
            if (type == RequestType.REFRESH) {
                recyclerView.onRefreshComplete();
                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            } else if (type == RequestType.LOAD_MORE) {
                recyclerView.pauseAutoLoading();
            }
            return;
        }
        showError(thorException);
    }

    /**
     * Labels each item whose addTime is non-zero with today, yesterday or "month / day", and
     * inserts a header entry wherever the label differs from lastTimeText. Items with addTime 0
     * are passed through without a label. Dates are read in the device's default time zone, and
     * Calendar months start at 0, hence the +1.
     */
    private List<ShopCommodityBeanV1> groupByDay(List<ShopCommodityBeanV1> data) {
        if (data == null || data.size() == 0) {
            return data;
        } else {
            List<ShopCommodityBeanV1> newList = new ArrayList<>();
            int i = 0;
            for (; i < data.size(); i++) {
                ShopCommodityBeanV1 bean = data.get(i);
                if (bean.addTime != 0) {
                    Date serverNow = new Date(serverTime);
                    Date beanDate = new Date(bean.addTime);
                    Calendar nowTime = Calendar.getInstance();
                    nowTime.setTime(beanDate);
                    bean.dayInYear = nowTime.get(Calendar.DAY_OF_YEAR);
                    bean.year = nowTime.get(Calendar.YEAR);
                    Calendar nowDate = Calendar.getInstance();
                    nowDate.setTime(serverNow);
                    int nowDay = nowDate.get(Calendar.DAY_OF_YEAR);
                    int nowYear = nowDate.get(Calendar.YEAR);
                    // Moves the server date back one day so that yesterday is matched across a
                    // year boundary too: with server time on the first day of a year and an item
                    // from the last day of the previous year, the years differ but isYesterday is
                    // true, so that item gets the yesterday label.
                    nowDate.add(Calendar.DAY_OF_YEAR, -1);
                    boolean isYesterday = nowDate.get(Calendar.YEAR) == bean.year
                            && nowDate.get(Calendar.DAY_OF_YEAR) == bean.dayInYear;

                    StringBuilder timeOfString = new StringBuilder();
                    if (nowYear == bean.year || isYesterday) {
                        if (nowDay == bean.dayInYear) {
                            timeOfString.append("今天");
                            bean.timeOfString = timeOfString.toString();
                        } else if (isYesterday) {
                            timeOfString.append("昨天");
                            bean.timeOfString = timeOfString.toString();
                        } else {
                            timeOfString.append(nowTime.get(Calendar.MONTH) + 1).append(" / ").append(nowTime.get(Calendar.DAY_OF_MONTH)).append("日");
                            bean.timeOfString = timeOfString.toString();
                        }
                    } else {
                        timeOfString.append(nowTime.get(Calendar.MONTH) + 1).append(" / ").append(nowTime.get(Calendar.DAY_OF_MONTH)).append("日");
                        bean.timeOfString = timeOfString.toString();
                    }

                    if (!lastTimeText.equals(bean.timeOfString)) {
                        lastTimeText = bean.timeOfString;
                        newList.add(new ShopCommodityBeanV1(bean.timeOfString));
                    } else if (i == 0 && cardPhase == 3) {
                        cardPhase = 2;
                        markLastItemCard();
                    }
                }
                newList.add(bean);
            }
            // Records the addTime of the last raw item on this page, not the time of the request.
            this.lastRefreshTime = data.get(data.size() - 1).addTime;
            // 按奇偶调整卡片样式
            for (i = 0; i < newList.size(); i++) {
                ShopCommodityBeanV1 bean = newList.get(i);
                if (i != 0 && bean.cardType == 14 && (cardPhase - 1) % 2 != 0) {
                    newList.get(i - 1).cardType = 6;
                    cardPhase = 1;
                } else if (bean.cardType == 14) {
                    cardPhase = 1;
                } else {
                    cardPhase++;
                }
            }
            // An even phase at the end means an odd count of items after the last type-14 entry,
            // so the last item gets type 6 and the phase becomes 3, which the next page reads in
            // the first loop.
            if (i > 0 && cardPhase % 2 == 0) {
                newList.get(i - 1).cardType = 6;
                cardPhase = 3;
            }
            return newList;
        }
    }

    /**
     * Sets the adapter's current last item to card type 3, replacing the 6 that groupByDay gave it
     * when its page ended, and redraws the whole list because that item belongs to an earlier
     * page.
     */
    private void markLastItemCard() {
        int position = adapter.getData().size();
        if (position > 0) {
            adapter.getData().get(position - 1).cardType = 3;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        if (recyclerView != null) {
            recyclerView.clearExpouseFilter();
        }
        guessYouLikeMode = false;
        loadShopItems(CommonGoodsFragmentV1.RequestType.REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        if (guessYouLikeMode) {
            loadGuessYouLike(RequestType.LOAD_MORE);
        } else {
            loadShopItems(CommonGoodsFragmentV1.RequestType.LOAD_MORE);
        }
    }

    /**
     * Static and holding the button weakly, so a message still queued after the fragment is gone
     * neither keeps the button alive nor clicks a released one.
     */
    private static class ButtonClickHandler extends Handler {
        private WeakReference<ImageButton> buttonRef;

        private ButtonClickHandler(ImageButton collect) {
            buttonRef = new WeakReference<>(collect);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageButton collect = buttonRef.get();
            if (collect != null) {
                collect.performClick();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needCheckNotification) {
            if (NotificationsUtils.isNotificationEnabled(AppUtil.getAppContext())) {
                ShopFollowManager.getInstance().specialFollow(shopId, new ShopFollowManager.SpecialFollowCallback() {
                    @Override
                    public void onSuccess() {
                        attentionButton.setSelected(true);
                        openFailView.setVisibility(View.GONE);
                        shopFlag.isSpecialCollect = true;
                        WDMessager.getInstance().post("shop_special_collect", SpecialCollectEvent.obtainSpecialCollectEvent(shopId, true));
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
        needCheckNotification = false;
    }

    /**
     * A false result or a failure flips the button back and shows a toast, preferring the server's
     * description; on success the flag is updated and a shop_special_collect event is posted for
     * other listeners.
     */
    private void addSpecialFollow() {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        ThorServices.getShopService().specialCollectShop(request, new BaseShopThorLifecycleCallback<Boolean>(this) {
            @Override
            public void onThorSuccessWithLifecycle(ThorStatus thorStatus, Boolean aBoolean) {
                if (!aBoolean) {
                    revertFollowAndToast("特别关注失败，请重试");
                } else {
                    shopFlag.isSpecialCollect = true;
                    WDMessager.getInstance().post("shop_special_collect", SpecialCollectEvent.obtainSpecialCollectEvent(shopId, true));
                }
            }

            @Override
            public void onThorFailureWithLifecycle(ThorException thorException) {
                revertFollowAndToast(TextUtils.isEmpty(thorException.getDescription()) ? "特别关注失败，请重试" : thorException.getDescription());
            }
        });

    }

    /**
     * Mirrors addSpecialFollow for cancelling, with the cancel toast text, and on success posts
     * the event with false.
     */
    private void cancelSpecialFollow() {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        ThorServices.getShopService().cancelSpecialCollectShop(request, new BaseShopThorLifecycleCallback<Boolean>(this) {
            @Override
            public void onThorSuccessWithLifecycle(ThorStatus thorStatus, Boolean aBoolean) {
                if (!aBoolean) {
                    revertFollowAndToast("取消失败，请重试");
                } else {
                    shopFlag.isSpecialCollect = false;
                    WDMessager.getInstance().post("shop_special_collect", SpecialCollectEvent.obtainSpecialCollectEvent(shopId, false));
                }
            }

            @Override
            public void onThorFailureWithLifecycle(ThorException thorException) {
                revertFollowAndToast(TextUtils.isEmpty(thorException.getDescription()) ? "取消失败，请重试" : thorException.getDescription());
            }
        });

    }

    /**
     * Assumes the button was flipped just before the request, so flipping it again restores the
     * previous state.
     */
    private void revertFollowAndToast(String toastContent) {
        attentionButton.setSelected(!attentionButton.isSelected());
        ToastManager.appDefaultToast(AppUtil.getAppContext(), toastContent);
    }

    /**
     * Shows the follow dialog only when the server says to and the activity is still alive, then
     * records this shop in ShopSpecialNoticeUtil; failures are ignored. The dialog's click calls
     * subscribeShopNotice with a null dialog, so the dismiss branch there is not used on this
     * path.
     */
    private void checkFollowToast(final String shopId) {
        CheckToastRequest request = new CheckToastRequest();
        request.setShopId(shopId);
        ThorServices.getShopService().checkToast(request, new BaseShopThorCallback<CheckToastResponse>() {
            @Override
            public void onThorSuccess(ThorStatus thorStatus, CheckToastResponse response) {
                if (response != null && response.toast) {
                    FollowFocusToastModel model = new FollowFocusToastModel();
                    model.setDesc(response.desc);
                    model.setTitle(response.title);
                    FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    FocusToastDialog toast = new FocusToastDialog(getContext(), model, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subscribeShopNotice(shopId, null);
                        }
                    });
                    toast.show();
                    ShopSpecialNoticeUtil.getInstance().addShopId(shopId);
                }
            }

            @Override
            public void onThorFailure(ThorException e) {

            }

        });
    }

    /**
     * Follows the same rule as the follow button: with notifications off it shows the guide and
     * leaves the follow to onResume; otherwise it follows through ShopFollowManager and updates
     * the button, the flag and listeners.
     */
    private void subscribeShopNotice(final String shopId, final FocusToastDialog dialog) {
        if (!NotificationsUtils.isNotificationEnabled(AppUtil.getAppContext())) {
            CollectGuideHelper.showNotificationGuide(getActivity());
            needCheckNotification = true;
        } else {
            ShopFollowManager.getInstance().specialFollow(shopId, new ShopFollowManager.SpecialFollowCallback() {
                @Override
                public void onSuccess() {
                    attentionButton.setSelected(true);
                    shopFlag.isSpecialCollect = true;
                    WDMessager.getInstance().post("shop_special_collect", SpecialCollectEvent.obtainSpecialCollectEvent(shopId, true));
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Ignores null, and updates the follow views only if they have been created; otherwise the
     * next refresh applies the stored flag in onShopItemsLoaded.
     */
    public void setShopFlag(ShopFlagResponse shopFlag) {
        if (shopFlag == null) {
            return;
        }
        this.shopFlag = shopFlag;
        if(focusView != null && attentionButton != null && openFailView != null) {
            focusView.setVisibility(View.VISIBLE);
            attentionButton.setSelected(this.shopFlag.isSpecialCollect);
            if (this.shopFlag.isSpecialCollect && getContext() != null && !NotificationsUtils.isNotificationEnabled(getContext())) {
                openFailView.setVisibility(View.VISIBLE);
            } else {
                openFailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept for the next item request; it is sent only when non-empty.
     */
    public void setAdsk(String adsk) {
        this.adsk = adsk;
    }

    /**
     * Must be called before the view is created, since the first load and the notice check both
     * read it.
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    /**
     * Included in the follow click event only.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
