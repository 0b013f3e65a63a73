/*
 * Drives a feed page for one item. The first load asks the server whether the item has been
 * praised: if not, it forwards to the goods detail page and closes; otherwise it loads the first
 * page of experience cards and the hot search shadow word. The first page holds the item header,
 * an optional recommendation title, up to a configured number of full-span cards and a load-more
 * footer. Cards past that limit are held in mUnConsumeData and placed ahead of the next page on
 * load-more. Scroll position sets the title bar's opacity and icons, and the collect button
 * toggles collection, sending signed-out users to login with request code 1002 first.
 */
package com.jalnelix.android.wdb.buyertip.activity.feed;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.group.collect.CommodityCollectControlCenter;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.AuthorInfo;
import com.jalnelix.android.wdb.buyertip.bean.base.FloodDataBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsMPFeedResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.DrawCurrentActivityResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.ShadowWordResponse;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardFullSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedCardHalfSpan;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedGoods;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedLoadMore;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.ItemFeedRecTitle;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.buyertip.AppUtil2;
import melrelor.buyertip.BuyerTipPrefs;
import melrelor.buyertip.BuyerUtils;
import melrelor.buyertips.FoldableFeedAdapter;
import melrelor.feedcard.BuyerTipsCardHolder;
import melrelor.api6.BuyerTipsApi;
import melrelor.api6.DrawApi;

/**
 * 体验流页
 */
public class BuyerTipsItemFeedActivity extends BaseFeedActivity {

    /**
     * Holds the last hot shadow word response, which may be null; the search click listener adds
     * its keyword and jump URL only when it is set.
     */
    private ShadowWordResponse shadowWord;
    public ImageView mBackBtn;

    public ImageView mShareBtn;
    private View bubbleLayout;
    private LinearLayout searchShadowLayout;
    private TextView searchShadowText;
    private ImageView searchShadowIcon;
    public View mCollectBtn;
    public View mCollectGuideView;

    //是不是从详情页返回的
    public boolean hasGoToGoodsDetail = false;
    public View mTitleItemLayout;
    public TextView mShareGuideTv;
    /**
     * Read after the first recommendation page finishes, to scroll the list down to the experience
     * cards.
     */
    private boolean shouldScrollToCards = false;

    /**
     * First detail-image URL from the launch params; applyTopPicUrl puts it in the header item's
     * first picture slot.
     */
    private String topPicUrl;
    /**
     * Created lazily by getAdapter; report, loadFeedData, onResume and getFullSpanTips use it
     * without a null check, so getAdapter must have run before them.
     */
    private FoldableFeedAdapter feedAdapter;
    /**
     * Server display settings from the first page; its displayNumber, when non-zero, replaces the
     * default limit of three visible cards.
     */
    public FloodDataBean mFloodData;
    //not consumed data
    public List<ItemFeedCardFullSpan> mUnConsumeData = new ArrayList<>();


    /**
     * Loads the layout before initViews, because every findViewById in initViews needs the
     * inflated layout.
     */
    @Override
    public void initContentView() {
        setContentView(R.layout.wdb_buyer_tips_mp_feed_activity);
        initViews();
    }


    private void initViews() {
        // Sizes the status bar placeholder to the real status bar height so the title bar sits
        // just below it.
        findViewById(R.id.status_wrap).getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);


        mBackBtn = findViewById(R.id.mp_back);
        //收藏按钮
        mCollectBtn = findViewById(R.id.mp_feed_collect);
        //向左的引导view
        mCollectGuideView = findViewById(R.id.collect_guide);
        mTitleItemLayout = findViewById(R.id.title_layout_mask);
        mShareBtn = findViewById(R.id.mp_share);
        mShareGuideTv = findViewById(R.id.share_tips);
        bubbleLayout = findViewById(R.id.bubble_layout);
        searchShadowLayout = findViewById(R.id.search_shadow_layout);
        searchShadowText = findViewById(R.id.search_shadow_tv);
        searchShadowIcon = findViewById(R.id.search_shadow_iv);
    }

    /**
     * Copies launch params into fields; with no params the page finishes, but the collect-guide
     * preference is still read.
     */
    @Override
    public void initParam() {
        if (mParams != null) {
            mItemId = mParams.get("itemId");
            mContentId = mParams.get("id");
            String contentType = mParams.get("type");
            mAdsk = mParams.get("adsk");
            // Content type falls back to 1 when the param is empty or not an integer, so "abc"
            // throws inside valueOf, is caught, and yields 1.
            if (TextUtils.isEmpty(contentType)) {
                mContentType = 1;
            } else {
                try {
                    mContentType = Integer.valueOf(contentType);
                } catch (Exception e) {
                    e.printStackTrace();
                    mContentType = 1;
                }
            }
            // The scroll flag below is parsed with Boolean.valueOf, so only a case-insensitive
            // "true" enables it, and a missing value gives false.
            mRecommendType = mParams.get("recommend");
            mSpoor = mParams.get("spoor");
            //是否需要滚动到体验流
            shouldScrollToCards = Boolean.valueOf(mParams.get("scroll"));
            //详情图的第一张URL
            topPicUrl = mParams.get("top_pic_url");
        } else {
            finish();
        }

        //查看是否显示新手引导
        needShowCollectTips = BuyerTipPrefs.getBooleanDefaultTrue(this, "collect_guide");

    }

    /**
     * Walks the inclusive range start to end, stops at the end of the adapter data, and reports
     * exposure only for half-span cards; with 7 items and a range of 4 to 9, positions 4, 5 and 6
     * are checked.
     */
    @Override
    public void report(int startPosition, int end) {
        NullMap<String, String> exposureMap = new NullMap<>();
        for (int i = startPosition; i <= end; i++) {
            if (i >= feedAdapter.getData().size()) {
                break;
            }
            ItemFeedCardType item = feedAdapter.getItem(i);
            if (item instanceof ItemFeedCardHalfSpan) {
                reportExposure(exposureMap, ((ItemFeedCardHalfSpan) item));
            }
        }

    }

    private void reportExposure(NullMap<String, String> exposureMap, ItemFeedCardHalfSpan item) {
        if (item == null) {
            return;
        }
        // The same map is reused for every item, so it is cleared first; otherwise an itemId from
        // an earlier card would remain when this card has no item info.
        exposureMap.clear();
        if (item.buyerExperienceItemInfo != null) {
            exposureMap.put("itemId", item.buyerExperienceItemInfo.itemId);
        }
        exposureMap.put("shopId", String.valueOf(item.sellerId));
        exposureMap.put("experienceId", String.valueOf(item.id));
        exposureMap.put("contentType", String.valueOf(item.type));
        exposureMap.put("adsk", item.adsk);
        exposureMap.put("spoor", item.spoor);
        WDUT.trackExposure(WDUT.getPageName(this), exposureMap);
    }

    @Override
    public void initEvent() {
        super.initEvent();
        mCollectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide is hidden and its preference set to false even when doCollect only
                // redirects to login, so the guide does not return on later visits.
                doCollect();

                mCollectGuideView.setVisibility(View.GONE);
                BuyerTipPrefs.putBoolean(v.getContext(), "collect_guide", false);
            }
        });

        //分享
        findViewById(R.id.mp_feed_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShare();
            }
        });

        findViewById(R.id.search_shadow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyword is always empty; shadow word, jump URL and tab are added only after
                // a shadow word response has arrived.
                Map<String, String> params = new HashMap<>();
                params.put("keyword", "");

                if (shadowWord != null) {
                    params.put("shadowWord", shadowWord.keyword);
                    params.put("jumpUrl", shadowWord.jumpUrl);
                    params.put("tab", "saying");
                }
                WDBRoute.searchNew(BuyerTipsItemFeedActivity.this, params);
                WDUT.trackClickEvent("experience_search");
            }
        });
    }


    @Override
    public FeedCardAdapter getAdapter() {
        // Created once and reused, so every caller shares the same adapter and its data.
        if (feedAdapter == null) {
            feedAdapter = new FoldableFeedAdapter();
        }
        return feedAdapter;
    }


    /**
     * A first load goes through the praise check in showShareDialog, which decides whether to load
     * the feed at all; load-more requests the next page directly.
     */
    @Override
    public void requestFeedData(boolean loadMore) {
        if (!loadMore) {
            showShareDialog();
        } else {
            loadFeedData(true);
        }
    }

    @Override
    public void onShare() {
        // The share title is whatever the guide text view shows, which requestDrawActivities may
        // set to the award text; it is empty if the view is missing.
        String text = "";
        if (mShareGuideTv != null) {
            text = mShareGuideTv.getText().toString();
        }
        Map<String, Object> toutuKV = new NullMap<>(1);
        toutuKV.put("shareTitle", text);
        WDUT.trackClickEvent("experience_share", toutuKV);
    }


    @Override
    public void onCollect(int collectType) {
        // doCollect passes 1 for a collect request and 0 for a cancel; the event records the
        // request before the server answers.
        Map<String, Object> toutuKV = new NullMap<>(1);
        toutuKV.put("collectType", collectType);
        WDUT.trackClickEvent("item_collect", toutuKV);
    }

    //返回详情页后，收起带图的卡片
    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after a visit to goods detail; if the last visible row is a
        // BuyerTipsCardHolder, it returns without folding and leaves the flag set for the next
        // resume.
        if (hasGoToGoodsDetail) {
            RecyclerView.ViewHolder holder = mFeedListView.getContentView().findViewHolderForAdapterPosition(
                    mFeedListView.getLastVisiblePosition());
            if (holder instanceof BuyerTipsCardHolder) {
                return;
            }
            // The fold waits 300 ms after resume, and the exposure report waits a further 100 ms
            // so it runs after the fold has changed the list.
            mFeedListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BuyerTipsItemFeedActivity.this.feedAdapter.toggleFold(mFeedListView.getContentView());
                    hasGoToGoodsDetail = false;
                    //延迟收起，上报收起操作
                    NullMap<String, Object> kv = new NullMap<>(1);
                    kv.put("foldType", String.valueOf(0));
                    WDUT.trackClickEvent("experience_fold", kv);
                    //延迟上报曝光
                    mFeedListView.getContentView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reportStatic();
                        }
                    }, 100);
                }
            }, 300);
        }
    }

    /**
     * Fetches the hot shadow word for the search box; any failure or empty keyword shows the
     * default search label.
     */
    private void showFooterAndPause() {
        ThorManager.getInstance().getService(BuyerTipsApi.class).getHotShadowWord(new ThorLifecycleCallback<ShadowWordResponse>(BuyerTipsItemFeedActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, final ShadowWordResponse response) {

                handleShadowWord(status, response);
            }

            private void handleShadowWord(ThorStatus status, ShadowWordResponse response) {
                // The response is stored even when null, so the search click then sends only the
                // empty keyword.
                BuyerTipsItemFeedActivity.this.shadowWord = response;
                if (response != null) {
                    String showKeyWord = response.showKeyword;
                    if (TextUtils.isEmpty(showKeyWord)) {
                        searchShadowText.setText("搜索");
                    } else {
                        // Keywords longer than eight characters are cut to their first eight plus
                        // "...": a ten-character keyword shows eight characters and the dots,
                        // while an eight-character keyword is shown whole.
                        if (showKeyWord.length() > 8) {
                            searchShadowText.setText(String.format("%s...", showKeyWord.substring(0, 8)));
                        } else {
                            searchShadowText.setText(showKeyWord);
                        }
                    }
                } else {
                    searchShadowText.setText("搜索");
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                searchShadowText.setText("搜索");
            }
        });
    }


    /**
     * Asks the server, with cardType 3, whether the current item has been praised, and branches on
     * the answer.
     */
    private void showShareDialog() {
        //判断是否点过赞
        Map<String, String> params = new NullMap<>(2);
        params.put("itemId", mItemId);
        params.put("cardType", String.valueOf(3));
        ThorManager.getInstance().getService(BuyerTipsApi.class).validateItemPraise(params, new ThorLifecycleCallback<JSONObject>(BuyerTipsItemFeedActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, JSONObject object) {
                handlePraiseStatus(status, object);
            }

            private void handlePraiseStatus(ThorStatus status, JSONObject object) {
                // Only an explicit false redirects; if hasPraise is missing, getBoolean returns
                // null, which is not Boolean.FALSE, so the feed loads as normal.
                if (object != null && Boolean.FALSE.equals(object.getBoolean("hasPraise"))) {
                    Map<String, String> params = new NullMap<>(2);
                    params.put("product_id", mItemId);
                    params.put("adsk", mAdsk);
                    WDBRoute.goodsDetail(BuyerTipsItemFeedActivity.this, params);
                    // Zero animations make the swap to goods detail and the finish of this page
                    // show no transition.
                    overridePendingTransition(0, 0);
                    BuyerTipsItemFeedActivity.this.finish();
                } else {
                    loadFeedData(false);
                    showFooterAndPause();
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure the feed still loads, but the shadow word is not fetched, so the
                // search box keeps its layout text.
                loadFeedData(false);
            }
        });
    }

    /**
     * Requests page mPage with ten cards, cardType 3 and cpcNeedCharge set; adsk is sent only when
     * non-empty. The same callback builds the first page or appends to it, depending on loadMore.
     */
    private void loadFeedData(final boolean loadMore) {
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        request.itemId = mItemId;
        request.id = mContentId;
        request.type = mContentType;
        request.cardType = 3;
        request.page = mPage;
        request.pageSize = 10;
        request.cpcNeedCharge = true;
        if (!TextUtils.isEmpty(mAdsk)) {
            request.adsk = mAdsk;
        }
        //request
        ThorManager.getInstance().getService(BuyerTipsApi.class).getRecContentListMp(request, new ThorLifecycleCallback<BuyerTipsMPFeedResponse>(BuyerTipsItemFeedActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, BuyerTipsMPFeedResponse response) {
                handleFeedResponse(status, response);
            }

            private void handleFeedResponse(ThorStatus status, BuyerTipsMPFeedResponse response) {

                if (!loadMore) {
                    // The first page needs the current item; without it a custom error view is
                    // shown, and the early return leaves mPage unchanged.
                    if (response == null || response.currentItemInfo == null) {
                        showErrorTips("暂无数据");
                        return;
                    }
                    mFloodData = response.floodData;
                    mShareInfo = response.shareInfo;

                    //设置uprops
                    appendPageProperties(response.currentItemInfo.itemId, response.currentItemInfo.sellerId);

                    //是否被收藏
                    hasCollectThisItem = response.currentItemInfo.itemCollected;
                    // The button's selected state mirrors the server's collected flag, and
                    // onRequestFinished reads it to decide whether to show the collect guide.
                    if (hasCollectThisItem) {
                        mCollectBtn.setSelected(true);
                    } else {
                        mCollectBtn.setSelected(false);
                    }

                    List<ItemFeedCardType> data = new ArrayList<>();
                    // Copies the launch adsk onto the header item so it travels with the header
                    // data.
                    response.currentItemInfo.adsk = mAdsk;
                    //图片处理
                    applyTopPicUrl(response.currentItemInfo);
                    data.add(response.currentItemInfo);
                    // The title row is added only when there are cards; its avatars come from
                    // recommended users with a non-empty head URL.
                    if (response.buyerExperienceCards != null && response.buyerExperienceCards.size() > 0) {
                        List<String> headerList = new ArrayList<>();
                        if (response.recUserList != null) {
                            for (AuthorInfo info : response.recUserList) {
                                if (info != null && !TextUtils.isEmpty(info.headUrl)) {
                                    headerList.add(info.headUrl);
                                }
                            }
                        }
                        ItemFeedRecTitle title = new ItemFeedRecTitle();
                        title.headerList = headerList;
                        title.recText = String.format("%s个买过的小伙伴说", response.recExptotalNum);
                        data.add(title);
                    }

                    //添加试读item的数据

                    if (response.buyerExperienceCards != null && response.buyerExperienceCards.size() > 0) {
                        List<ItemFeedCardFullSpan> buyerCards = response.buyerExperienceCards;
                        // Shows three cards unless floodData gives a non-zero displayNumber. With
                        // 5 cards and no override, cards 0 to 2 are shown and 3 and 4 are held;
                        // with 2 cards the limit drops to 2 and nothing is held.
                        int displayItemSize = 3;
                        if (mFloodData != null && mFloodData.displayNumber != 0) {
                            displayItemSize = mFloodData.displayNumber;
                        }
                        //默认试读3条
                        if (buyerCards.size() > displayItemSize) {//超过3条，把超出的部分加入到数据子集
                            // subList is only a view of the response list; addAll copies its
                            // elements into mUnConsumeData, which keeps them for the next
                            // load-more.
                            mUnConsumeData.addAll(buyerCards.subList(displayItemSize, buyerCards.size()));
                        } else {
                            displayItemSize = buyerCards.size();
                        }

                        //显示3条
                        for (int i = 0; i < displayItemSize; i++) {
                            // Cards are added after the header and title, so the first card sits
                            // at position 2 when a title exists.
                            data.add(buyerCards.get(i));
                        }
                    }

                    //展开更多item ，显示更多的总数量为 后端返回的（没有展开的总数）+ 展开了但是没显示的
                    if ((response.more + mUnConsumeData.size()) > 0) {
                        // The footer count is the server's remaining count plus held cards: more 4
                        // with 2 held gives "展开更多(6)" and count 6; a total of zero adds no footer.
                        ItemFeedLoadMore footerItem = new ItemFeedLoadMore();
                        footerItem.loadMoreText = String.format("展开更多(%s)", (response.more + mUnConsumeData.size()));
                        footerItem.count = response.more + mUnConsumeData.size();
                        data.add(footerItem);
                    }

                    // Replaces all adapter data with the new first page, then starts the
                    // recommendation feed request.
                    feedAdapter.setNewData(data);
                    //推荐流
                    requestRecFeedData(3);
                } else {
                    // A load-more response without a card list is ignored and mPage is not
                    // advanced, so the next attempt asks for the same page.
                    if (response == null || response.buyerExperienceCards == null) {
                        return;
                    }
                    List<ItemFeedCardFullSpan> items = new ArrayList<>();
                    // Held cards go first, in their original order, then the new page; clearing
                    // mUnConsumeData makes sure each held card is added only once.
                    if (mUnConsumeData.size() > 0) {
                        items.addAll(mUnConsumeData);
                        mUnConsumeData.clear();
                    }
                    items.addAll(response.buyerExperienceCards);
                    // Appends the cards and passes the server's remaining count to the adapter.
                    feedAdapter.addItemsWithLoadMore(items, response.more);
                }
                // Advances the page after every first load or load-more that gets this far, so the
                // next request asks for the following page.
                mPage++;
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // A load-more failure shows a toast and keeps the list; a first-load failure
                // switches the loading layout to its error state.
                if (loadMore) {
                    ToastManager.appDefaultToast(BuyerTipsItemFeedActivity.this, e.getDescription());
                } else {
                    mLoadingLayout.showError(e.getDescription());
                }
            }
        });
    }


    /**
     * With a non-empty top URL the header's first picture becomes that URL: a null or empty list
     * becomes a one-element list, and [a, b] becomes [top, b].
     */
    private void applyTopPicUrl(ItemFeedGoods itemInfo) {
        if (TextUtils.isEmpty(topPicUrl))
            return;
        if (itemInfo.itemPicList == null) {
            List<String> list = new ArrayList<>();
            list.add(topPicUrl);
            itemInfo.itemPicList = list;
        } else {
            if (itemInfo.itemPicList.size() == 0) {
                itemInfo.itemPicList.add(topPicUrl);
            } else {
                itemInfo.itemPicList.set(0, topPicUrl);
            }
        }
    }

    //把页面相关属性添加到埋点的页面属性中
    private void appendPageProperties(String itemId, String sellerId) {
        // Attaches itemId, shopId and spoor as page properties for tracking, then posts them at
        // once.
        NullMap<String, String> uprops = new NullMap<>(3);
        uprops.put("itemId", itemId);
        uprops.put("shopId", sellerId);
        uprops.put("spoor", mSpoor);
        WDUT.appendPageProperty(BuyerTipsItemFeedActivity.this, uprops);
        WDUT.postSyncPageProperty(BuyerTipsItemFeedActivity.this);
    }

    private void showErrorTips(String errorTip) {
        // Inflated without a parent because the view is handed to the loading layout as its custom
        // state.
        LayoutInflater inflater = LayoutInflater.from(this);
        View errorHeader = inflater.inflate(R.layout.wdb_buyer_tips_feed_error_layout, null);
        TextView errorText = errorHeader.findViewById(R.id.tips_error_text);
        errorText.setText(errorTip);
        mLoadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(errorHeader));
    }


    /**
     * 从登陆页回来后
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002 matches the login request made by doCollect, so a successful login retries the
        // collect action; any other result is ignored here.
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            doCollect();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Users who are signed out go to login first and nothing is reported. Otherwise the current
     * flag chooses collect or cancel, and the flag changes only in those requests' success
     * callbacks.
     */
    public void doCollect() {
        if (!WdLogin.getInstance().isLogin()) {
            WdLogin.getInstance().jumpToLoginPageForResult(this, 1002);
            return;
        }
        int collectType = 0;
        if (hasCollectThisItem) {
            cancelCollectItem2();
        } else {
            collectItem();
            collectType = 1;
        }

        onCollect(collectType);
    }

    private void cancelCollectItem2() {
        // The request carries a single-item list holding the current item id.
        CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
        List<String> itemIdList = new ArrayList<>();
        itemIdList.add(mItemId);
        param.productIds = itemIdList;

        CommodityCollectControlCenter.getInstance().cancelCollectItem(param, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(ThorStatus status, CollectCommodityRecordBean result) {
                handleCancelCollectResult(status, result);
            }

            private void handleCancelCollectResult(ThorStatus status, CollectCommodityRecordBean object) {
                // Only a non-null result with success set clears the collected state and deselects
                // the button; any other result shows the cancel-failed toast, and a request
                // failure shows the exception text.
                if (object != null && object.success) {
                    ToastManager.appDefaultToast(BuyerTipsItemFeedActivity.this, "取消收藏成功");
                    hasCollectThisItem = false;
                    mCollectBtn.setSelected(false);
                } else {
                    ToastManager.appDefaultToast(BuyerTipsItemFeedActivity.this, "取消收藏失败");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(BuyerTipsItemFeedActivity.this, e.getDescription());
            }
        });
    }


    private void collectItem() {
        CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
        List<String> itemIdList = new ArrayList<>();
        itemIdList.add(mItemId);
        // Same single-item list as for cancel, sent to the collect request.
        param.productIds = itemIdList;

        CommodityCollectControlCenter.getInstance().collectCommodity(param, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(ThorStatus status, CollectCommodityRecordBean object) {
                handleCancelCollectResult(status, object);
            }

            private void handleCancelCollectResult(ThorStatus status, CollectCommodityRecordBean object) {
                // Only a non-null result with success set marks the item collected and selects the
                // button; other results show the collect-failed toast.
                if (object != null && object.success) {
                    ToastManager.appDefaultToast(BuyerTipsItemFeedActivity.this, "收藏成功");
                    hasCollectThisItem = true;
                    mCollectBtn.setSelected(true);
                } else {
                    ToastManager.appDefaultToast(BuyerTipsItemFeedActivity.this, "收藏失败");
                }
            }

            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(BuyerTipsItemFeedActivity.this, e.getDescription());
            }
        });
    }


    @Override
    public void onParallaxScroll(float v) {
        Log.e("onParallaxScroll", "" + v);

        // Ratio is the scroll offset over the screen width, so 540 on a 1080-pixel screen gives
        // 0.5. Only a ratio of exactly 1 switches to the opaque dark-icon style; every other value
        // keeps the white-icon style with the title bar at that alpha.
        float ratio = v / AppUtil.getScreenWidth(getApplicationContext());
        if (ratio == 1) {
            findViewById(R.id.mp_feed_back).setBackground(null);
            mBackBtn.setImageResource(R.drawable.wdb_buyer_tips_arrow_back_black_3);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBackBtn.getLayoutParams();
            // In the opaque style the back icon is 17 dp and the share icon 18 dp; the translucent
            // style below uses 14 dp and 16 dp with circle backgrounds.
            params.width = AppUtil2.DensityUtil.dpToPx(this, 17.0F);
            params.height = AppUtil2.DensityUtil.dpToPx(this, 17.0F);

            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(1f);
            mTitleItemLayout.setBackgroundColor(Color.WHITE);
            mTitleItemLayout.setAlpha(1f);
            findViewById(R.id.mp_feed_share).setBackground(null);
            mShareBtn.setImageResource(R.drawable.wdb_buyer_tips_icon_share_black02);
            mShareBtn.getLayoutParams().height = AppUtil2.DensityUtil.dpToPx(this, 18.0F);
            mShareBtn.getLayoutParams().width = AppUtil2.DensityUtil.dpToPx(this, 18.0F);

            searchShadowText.setTextColor(getResources().getColor(R.color.wdb_buyer_tips_black02));
            searchShadowIcon.setImageResource(R.drawable.wdb_buyer_tips_icon_search_black);
            searchShadowLayout.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_round_16_ccc);
        } else {
            mTitleItemLayout.setBackgroundColor(Color.WHITE);
            mTitleItemLayout.setAlpha(ratio);
            findViewById(R.id.mp_feed_back).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
            mBackBtn.setImageResource(R.drawable.wdb_buyer_tips_arrow_back_white_3);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBackBtn.getLayoutParams();
            params.width = AppUtil2.DensityUtil.dpToPx(this, 14.0F);
            params.height = AppUtil2.DensityUtil.dpToPx(this, 14.0F);

            findViewById(R.id.status_wrap).setBackgroundColor(Color.WHITE);
            findViewById(R.id.status_wrap).setAlpha(ratio);

            findViewById(R.id.mp_feed_share).setBackgroundResource(R.drawable.wdb_buyer_tips_shape_circle_03);
            mShareBtn.setImageResource(R.drawable.wdb_buyer_tips_icon_share_white02);
            mShareBtn.getLayoutParams().height = AppUtil2.DensityUtil.dpToPx(this, 16.0F);
            mShareBtn.getLayoutParams().width = AppUtil2.DensityUtil.dpToPx(this, 16.0F);
            searchShadowText.setTextColor(getResources().getColor(R.color.wdb_buyer_tips_gray04));
            searchShadowIcon.setImageResource(R.drawable.wdb_buyer_tips_icon_search_white);
            searchShadowLayout.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_round_16_transparent);
        }
    }


    /**
     * 请求回来后
     */
    @Override
    public void onRequestFinished() {
        // Runs its setup only for the first recommendation page; later pages change nothing here.
        if (mRecPage == 1) {
            //显示数据
            mLoadingLayout.showNormal();
            // The collect guide shows only when its preference is still true and the item is not
            // already collected.
            if (needShowCollectTips && !mCollectBtn.isSelected()) {
                mCollectGuideView.setVisibility(View.VISIBLE);
            } else {
                mCollectGuideView.setVisibility(View.GONE);
            }
            // The share guide and bubble stay hidden until requestDrawActivities decides whether
            // there is an award to show.
            mShareGuideTv.setVisibility(View.GONE);
            bubbleLayout.setVisibility(View.GONE);
            requestDrawActivities();
            //延迟上报曝光，需要时滚动到体验卡片
            mLoadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 100 ms after the content is shown, so the list has laid out. A scroll
                    // then brings position 1, the first row after the header, to 40 dp plus the
                    // status bar height from the top, clear of the title bar.
                    reportStatic();
                    if (shouldScrollToCards) {
                        mFeedListView.smoothScrollToPosition(1);
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mFeedListView.getContentView().getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(1, AppUtil2.DensityUtil.dpToPx(BuyerTipsItemFeedActivity.this, 40.0F) + WDBStatusBarUtils.getStatusBarHeight(BuyerTipsItemFeedActivity.this));
                    }
                }
            }, 100);
        }
    }


    public void requestDrawActivities() {
        // Fetches the current activity for the fixed bizGroup value and uses it to set the share
        // state and the bubble.
        Map<String, String> params = new HashMap<>(1);
        //拉取分享裂变活动
        params.put("bizGroup", "分享裂变");
        ThorManager.getInstance().getService(DrawApi.class).getCurrentActivity(params, new ThorLifecycleCallback<DrawCurrentActivityResponse>(BuyerTipsItemFeedActivity.this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, DrawCurrentActivityResponse response) {
                handleDrawActivity(status, response);
            }

            private void handleDrawActivity(ThorStatus status, DrawCurrentActivityResponse response) {
                // A null response leaves isDrawShare and the bubble as they were.
                if (response == null) {
                    return;
                }
                String award = response.award;
                mAuth = response.auth;
                // An empty auth turns off draw sharing. A non-empty auth turns it on, and the
                // bubble shows only if award text is present, with its text and a 6 dp right
                // margin.
                if (TextUtils.isEmpty(mAuth)) {
                    isDrawShare = false;
                } else {
                    isDrawShare = true;
                    if (mShareGuideTv == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(award)) {
                        //不显示气泡
                        mShareGuideTv.setVisibility(View.GONE);
                        bubbleLayout.setVisibility(View.GONE);
                    } else {
                        mShareGuideTv.setText(award);
                        mShareGuideTv.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bubbleLayout.getLayoutParams();
                        params.rightMargin = AppUtil2.DensityUtil.dpToPx(BuyerTipsItemFeedActivity.this, 6.0F);
                        bubbleLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure the bubble and guide text are hidden, while isDrawShare and mAuth
                // keep their earlier values.
                if (mShareGuideTv != null) {
                    mShareGuideTv.setVisibility(View.GONE);
                    bubbleLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Returns the full-span cards now in the adapter, in adapter order, followed by the cards
     * still held back, so a caller sees every card loaded so far.
     */
    public ArrayList<ItemFeedCardFullSpan> getFullSpanTips() {
        ArrayList<ItemFeedCardFullSpan> list = BuyerUtils.filterByClass(feedAdapter.getData(), ItemFeedCardFullSpan.class, null);
        if (mUnConsumeData != null && mUnConsumeData.size() > 0) {
            list.addAll(mUnConsumeData);
        }
        return list;
    }


    @Override
    public void finish() {
        // Reports to ActivityStore before the framework finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each of the three start paths shown here reports to ActivityStore; this one and
        // startActivityForResult do so after starting.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the report comes before the start, because the result of super is returned straight
        // away.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
