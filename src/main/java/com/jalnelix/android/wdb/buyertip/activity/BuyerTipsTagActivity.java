/*
 * Shows a two-column staggered feed of buyer-experience cards for one tag, paged from
 * BuyerTipsApi.getContentCard and topped by a parallax header. onCreate reads the launch
 * parameters, wires the views, sizes the status-bar spacer, then calls loadData(false). Pulling up
 * from the end calls loadData(true) for the next page, and the shared currentPage counter is set
 * or advanced before each request and stepped back when a load-more fails. A first load replaces
 * the adapter data and builds the header, while later pages either append or, when empty, pause
 * auto-loading and attach an end footer. The header's scroll percentage drives the title bar's
 * fade, and visible-item ranges are reported as exposure events through WDUT.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsFeedCardBean;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsTagBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsTagRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardTagsResponse;
import com.jalnelix.android.wdb.buyertip.view.StaggeredGridSpacingDecoration;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.HashMap;

import melrelor.api6.BuyerTipsApi;
import melrelor.buyertip.AppUtil2;
import melrelor.buyertips.ParallaxHeaderDecor;

/**
 * Acts as the list's refresh listener, so pull-up loads the next page, and as the header's
 * parallax listener, which drives the title bar.
 */
public class BuyerTipsTagActivity extends DefaultActivity
        implements OnRefreshListener, ParallaxHeaderDecor.OnParallaxScrollListener {

    /**
     * Sent as pageSize on every request, for the first page and for each later page.
     */
    private static final int  PAGE_SIZE = 20;

    private String            itemId;
    private String            entryId;
    /**
     * Content type sent with entryId. It falls back to 1 when the parameter is missing or is not
     * an integer.
     */
    private int               contentType;
    private String            adsk;
    private String            shopId;
    private String            tagName;

    private WdRecyclerView    recyclerView;
    private WDLoadingLayout   loadingLayout;
    private ParallaxHeaderDecor         adapter;
    private LinearLayout      footerLayout;
    private View              footerView;
    private View              backToTopButton;

    private TextView          titleText;
    private ImageView         backButton;
    private View              titleLine;
    private View              titleBar;

    private View              statusBarView;

    /**
     * One-based page index of the last requested page. loadData resets it to 1 for a first load
     * and increments it for load-more, and a failed load-more decrements it again.
     */
    private int               currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_tags_activity);
        // The parameters must be read before initViews, because the initial title is formatted
        // from tagName, and before loadData builds its request from them.
        initParams();
        initViews();
        adjustStatusBarHeight();
        loadData(false);
    }

    /**
     * Copies the launch parameters from mParams into fields. When mParams is null the activity is
     * finished instead.
     */
    private void initParams() {
        if (mParams != null) {
            itemId = mParams.get("itemId");
            entryId = mParams.get("id");
            String ct = mParams.get("type");
            adsk = mParams.get("adsk");
            // A missing or unparsable type falls back to 1. For example, "abc" makes
            // Integer.valueOf throw, the exception is caught, and contentType becomes 1.
            if(TextUtils.isEmpty(ct)){
                contentType = 1;
            } else {
                try {
                    contentType = Integer.valueOf(ct);
                } catch (Exception e) {
                    e.printStackTrace();
                    contentType = 1;
                }
            }
            tagName = mParams.get("tagName");
        } else {
            finish();
        }
    }

    /**
     * Attaches five page-level properties to this page through WDUT, then posts them. shopId,
     * entryId and type are turned into strings first.
     */
    private void trackPageProperty(String itemId, String shopId, long entryId, int type, String tagName) {
        HashMap<String, String> props = new HashMap<>(5);
        props.put("itemId", itemId);
        props.put("shopId", String.valueOf(shopId));
        props.put("contentId", String.valueOf(entryId));
        props.put("contentType", String.valueOf(type));
        props.put("tagName", tagName);
        WDUT.appendPageProperty(this, props);
        WDUT.postSyncPageProperty(this);
    }

    /**
     * Binds the title-bar and list views, wires the back and back-to-top buttons, and configures
     * the list and its scroll, retry and exposure callbacks.
     */
    private void initViews() {
        statusBarView = findViewById(R.id.title_status);
        titleLine = findViewById(R.id.title_line);
        titleBar = findViewById(R.id.titlebar_layout);
        titleText = findViewById(R.id.title_name);
        loadingLayout = findViewById(R.id.feed_loading_layout);
        recyclerView = findViewById(R.id.feed_list_view);
        backToTopButton = findViewById(R.id.iv_back_to_top);

        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToTop();
            }
        });

        backButton = findViewById(R.id.img_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ParallaxHeaderDecor();
        adapter.setHasStableIds(true);

        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, items keep their column assignments until the scroll-state
        // callback below invalidates them.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setDefaultDecoration(new StaggeredGridSpacingDecoration(2));
        // Only pulling from the end triggers a refresh, so onPullUpToRefresh is the only path to
        // loadData(true), and onPullDownToRefresh is left empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        // The retry on the loading layout's error view starts over from page 1 and shows the
        // loading state again.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object extra) {
                loadData(false);
            }
        });

        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup recyclerView, int newState) {
                StaggeredGridLayoutManager layoutManager =
                        (StaggeredGridLayoutManager) ((RecyclerView) recyclerView).getLayoutManager();
                // On every scroll-state change, makes the layout manager recompute each item's
                // column and redraws the spacing decorations.
                layoutManager.invalidateSpanAssignments();
                ((RecyclerView) recyclerView).invalidateItemDecorations();
            }

            @Override
            public void onScroll(ViewGroup recyclerView, int dx, int dy) {
                updateBackToTopVisibility(dy);
            }
        });
        // Visible positions from the list include header rows, so the header count is subtracted
        // and the results are clamped at 0 before the range is mapped to adapter items.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int first, int last) {
                int headerViewCount = recyclerView.getHeaderLayoutCount();
                // Example: with one header row, positions 0 to 5 become 0 to 4, and position 0,
                // the header itself, maps to item 0.
                first = first - headerViewCount < 0 ? 0 : first - headerViewCount;
                last = last - headerViewCount >= 0 ? last - headerViewCount : 0;
                trackVisibleItems(first, last);
            }
        });
        titleText.setText(String.format("#%s", tagName)); // in case of no header view
    }

    /**
     * Because the page is full screen, the spacer view is resized to the system status-bar height
     * on API 21 and above. Older versions keep the layout height.
     */
    private void adjustStatusBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams lp = statusBarView.getLayoutParams();
            lp.height = AppUtil2.getStatusBarHeight(this);
            statusBarView.setLayoutParams(lp);
        }
    }

    /**
     * Reacts to each scroll delta, not to the total offset. A single downward step of 8 px or more
     * fades the button in, and any smaller or upward step fades it out. The visibility flag only
     * flips when the 500 ms animation ends.
     */
    private void updateBackToTopVisibility(int dy) {
        if (dy >= 8 && backToTopButton.getVisibility() == View.GONE) {
            backToTopButton.animate().alpha(1.f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    backToTopButton.setVisibility(View.VISIBLE);
                }
            }).start();
        } else if (dy < 8 && backToTopButton.getVisibility() == View.VISIBLE) {
            // The fade-out animates alpha to 0 first, and the button becomes GONE only after the
            // animation ends.
            backToTopButton.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    backToTopButton.setVisibility(View.GONE);
                }
            }).start();
        }
    }

    /**
     * Reports one exposure for each non-null item in the inclusive range. The loop also stops at
     * the adapter's data size, so a range past the last item is cut short.
     */
    private void trackVisibleItems(int startPosition, int endPosition) {
        NullMap<String, String> ctrlMap = new NullMap<>();
        int i = startPosition;
        while (i <= endPosition && i < adapter.getData().size()) {
            BuyerTipsFeedCardBean bean = (BuyerTipsFeedCardBean) adapter.getItem(i);
            if (bean != null) {
                trackItemExposure(ctrlMap, bean, i);
            }
            i++;
        }
    }

    /**
     * Fills the shared map with one card's fields and sends a single exposure event for the
     * current page name.
     */
    private void trackItemExposure(final NullMap<String, String> ctrlMap, final BuyerTipsFeedCardBean bean, final int position) {
        if (bean == null) {
            return;
        }
        // The same map is reused for every item, so it is cleared first. Otherwise an item without
        // item info would carry the previous item's itemId.
        ctrlMap.clear();
        if(bean.buyerExperienceItemInfo != null) {
            ctrlMap.put("itemId", bean.buyerExperienceItemInfo.itemId);
        }
        ctrlMap.put("shopId", String.valueOf(bean.sellerId));
        ctrlMap.put("experienceId", String.valueOf(bean.id));
        ctrlMap.put("contentType", String.valueOf(bean.type));
        ctrlMap.put("adsk", bean.adsk);
        ctrlMap.put("spoor", bean.spoor);
        WDUT.trackExposure(WDUT.getPageName(this), ctrlMap);
    }

    /**
     * Builds a request for the first page when loadMore is false and for the next page when it is
     * true, then sends it. The callback is tied to this activity through ThorLifecycleCallback.
     */
    private void loadData(final boolean loadMore) {

        BuyerTipsTagRequest buyerTipsTagRequest = new BuyerTipsTagRequest();

        // A first load resets paging and shows the full-page loading state. Load-more keeps the
        // current list on screen.
        if (!loadMore) {
            currentPage = 1;
            loadingLayout.showLoading();
        } else {
            currentPage++;
        }
        buyerTipsTagRequest.page = currentPage;
        buyerTipsTagRequest.pageSize = PAGE_SIZE;
        buyerTipsTagRequest.cardType = 2;

        // tagName and adsk are only set when they are non-empty, so empty launch values leave the
        // request's own defaults in place.
        if(!TextUtils.isEmpty(tagName)){
            buyerTipsTagRequest.tagName = tagName;
        }

        if(!TextUtils.isEmpty(adsk)){
            buyerTipsTagRequest.adsk = adsk;
        }

        if(!TextUtils.isEmpty(entryId)){
            buyerTipsTagRequest.id = entryId;
            // A contentType of 0 is sent as 1. type is only set together with id.
            buyerTipsTagRequest.type = contentType != 0 ? contentType : 1;
        }
        ThorManager.getInstance().getService(BuyerTipsApi.class).getContentCard(buyerTipsTagRequest, new ThorLifecycleCallback<BuyerTipsFeedCardTagsResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BuyerTipsFeedCardTagsResponse buyerTipsFeedCardResponse) {
                handleResponse(thorStatus, buyerTipsFeedCardResponse);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // A failed load-more steps the page counter back, ends the refresh indicator and
                // keeps the list. A failed first load replaces the page with the error view, whose
                // retry runs loadData(false).
                if (loadMore) {
                    currentPage--;
                    recyclerView.onRefreshComplete();
                } else {
                    loadingLayout.showError(EmptyViewConfig.getConfig().requestErrorText);
                }
            }

            // Splits the result three ways: a first load replaces the data and builds the header,
            // an empty load-more ends paging with a footer, and a non-empty load-more appends its
            // cards.
            public void handleResponse(ThorStatus thorStatus, BuyerTipsFeedCardTagsResponse buyerTipsFeedCardResponse) {
                if (!loadMore) {
                    // A null response, a null list or an empty list on the first load shows a
                    // fixed message in the custom error view, and no header is built.
                    if (buyerTipsFeedCardResponse == null
                            || buyerTipsFeedCardResponse.buyerExperienceCards == null
                            || buyerTipsFeedCardResponse.buyerExperienceCards.size() == 0) {
                        showErrorView("\u6682\u65e0\u6570\u636e");
                        return;
                    }

                    adapter.setNewData(buyerTipsFeedCardResponse.buyerExperienceCards);

                    // A new header view is inflated and attached on each successful first load.
                    View headerView = LayoutInflater.from(BuyerTipsTagActivity.this).inflate(R.layout.wdb_buyer_tips_tags_header_view, null, false);

                    TextView tagView = headerView.findViewById(R.id.tag_tv);
                    TextView tvDesc = headerView.findViewById(R.id.tag_desc);
                    WdImageView headIv = headerView.findViewById(R.id.tag_head_iv);

                    headIv.load(buyerTipsFeedCardResponse.tagBannerPic);

                    tagView.setText(String.format("#%s", TextUtils.isEmpty(buyerTipsFeedCardResponse.tagName)
                            ? tagName : buyerTipsFeedCardResponse.tagName));
                    // totalBuyNum is inserted with %s, so a null value prints as "null".
                    tvDesc.setText(String.format("\u5171\u6709%s\u4eba\u4e70\u8fc7", buyerTipsFeedCardResponse.totalBuyNum));

                    // keep the requested tag name when the response carries none
                    if (!TextUtils.isEmpty(buyerTipsFeedCardResponse.tagName)) {
                        tagName = buyerTipsFeedCardResponse.tagName;
                    }
                    titleText.setText(String.format("#%s", tagName));

                    // Attaching the header and then registering this activity as the listener
                    // makes header scrolling reach onParallaxScroll.
                    adapter.attachHeader(headerView, recyclerView);
                    adapter.setParallaxListener(BuyerTipsTagActivity.this);
                    recyclerView.onRefreshComplete();
                    loadingLayout.showNormal();

                    // shopId and the page properties are taken from the first card. The page
                    // properties are only sent when that card has item info.
                    shopId = String.valueOf(buyerTipsFeedCardResponse.buyerExperienceCards.get(0).sellerId);

                    BuyerTipsTagBean bean = buyerTipsFeedCardResponse.buyerExperienceCards.get(0);

                    if (bean.buyerExperienceItemInfo != null) {
                        trackPageProperty(bean.buyerExperienceItemInfo.itemId, bean.sellerId, bean.id, bean.type, buyerTipsFeedCardResponse.tagName);
                    }
                } else if (buyerTipsFeedCardResponse == null
                        || buyerTipsFeedCardResponse.buyerExperienceCards == null
                        || buyerTipsFeedCardResponse.buyerExperienceCards.size() == 0) {
                    // An empty load-more is treated as the end of the list. Auto-loading is
                    // paused, so pulling up no longer fetches pages.
                    recyclerView.pauseAutoLoading();
                    // The end footer view is inflated once and reused by later empty load-mores.
                    if (footerView == null) {
                        footerView = View.inflate(BuyerTipsTagActivity.this, R.layout.wdb_buyer_tips_home_foot_item, null);
                        ((TextView) footerView.findViewById(R.id.footer_view)).setText("\u5df2\u7ecf\u5230\u5e95\u4e86");
                    }
                    footerLayout = adapter.getFooterLayout();
                    // When the adapter has no footer container yet, a vertical LinearLayout that
                    // fills the width is created and stored into the adapter superclass's
                    // mFooterLayout through reflection. If the field is missing or inaccessible,
                    // the error is printed and the new layout is still used.
                    if (footerLayout == null) {
                        footerLayout = new LinearLayout(BuyerTipsTagActivity.this);
                        footerLayout.setOrientation(LinearLayout.VERTICAL);
                        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                        footerLayout.setLayoutParams(params);
                        footerLayout.requestLayout();

                        // the adapter's base class keeps its footer in a private field
                        try {
                            Field field = adapter.getClass().getSuperclass().getDeclaredField("mFooterLayout");
                            field.setAccessible(true);
                            field.set(adapter, footerLayout);
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                    }

                    // The container is emptied before the footer view is added, so repeated
                    // end-of-list responses show a single footer.
                    footerLayout.removeAllViews();
                    footerLayout.addView(footerView);

                    recyclerView.addFooterView(footerLayout);

                } else {
                    // A non-empty page ends the auto-loading state, and its cards are appended
                    // after the existing ones.
                    recyclerView.onAutoLoadingFinish();
                    adapter.addData(buyerTipsFeedCardResponse.buyerExperienceCards);
                }
            }


        });
    }

    /**
     * Shows a one-message error layout as a custom state of the loading layout. Unlike showError,
     * no retry callback is set here.
     */
    private void showErrorView(String errorMsg) {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_feed_error_layout, null);
        TextView textView = view.findViewById(R.id.tips_error_text);
        textView.setText(errorMsg);
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(view));
    }

    /**
     * Called for pull-up from the end. It loads the page after currentPage.
     */
    @Override
    public void onPullUpToRefresh() {
        loadData(true);
    }

    @Override
    public void onPullDownToRefresh() {
    }

    /*
        over scrolled and parallax for header view: alpha
     */
    @Override
    public void onParallaxScroll(float percentage, float offset, View parallax) {
        Log.e("onParallaxScroll", "percentage:" + percentage);
        Log.e("onParallaxScroll", "offset:" + offset);
        // At half the parallax range or less, the title bar is transparent, with a white back icon
        // and a hidden title. Above that, alpha rises linearly from 0 to 1. For example, a
        // percentage of 0.75 gives (0.75 - 0.5) * 2 = 0.5 alpha for the bar, the title text and
        // the divider.
        if (percentage <= 0.5f) {
            titleBar.setBackgroundColor(Color.TRANSPARENT);
            titleLine.setVisibility(View.GONE);
            titleText.setVisibility(View.INVISIBLE);
            backButton.setImageResource(R.drawable.wdb_buyer_tips_white_back);
        } else {
            titleBar.setBackgroundColor(ScrollUtils.getColorWithAlpha((percentage - 0.5f) * 2,
                    Color.parseColor("#FFFFFF")));
            titleText.setTextColor(
                    ScrollUtils.getColorWithAlpha((percentage - 0.5f) * 2, Color.parseColor("#000000")));
            titleText.setVisibility(View.VISIBLE);
            titleLine.setBackgroundColor(
                    ScrollUtils.getColorWithAlpha((percentage - 0.5f) * 2, Color.parseColor("#EAEBED")));
            titleLine.setVisibility(View.VISIBLE);
            backButton.setImageResource(R.drawable.wdb_buyer_tips_black_back);
        }
    }

    /**
     * Every finish, including the one from initParams and the back button, reports to
     * ActivityStore before the activity is finished.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    /**
     * Full screen is why adjustStatusBarHeight pads the title area with a spacer of the status-bar
     * height.
     */
    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Each start path reports the launch to ActivityStore. Here and in startActivityForResult the
     * report follows the super call.
     */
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
     * Here ActivityStore is told before super runs, so the record is made whether or not an
     * activity is actually started.
     */
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
