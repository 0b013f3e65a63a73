/*
 * Shows a shop's returning-customer sayings above a two-column grid of the shop's popular items,
 * and keeps both lists paged. onCreate finds the shop id and builds the views, then loadSayings
 * fetches the first page of sayings. The first page fills in the toolbar share action, the shop
 * header and the write button, and then starts loadPopularItems. The adapter's "more" button
 * appends further saying pages, and pulling up at the end of the list appends popular items.
 * Message-bus events either reload the list or patch the praise state of sayings already loaded,
 * using the shared sayingPage, popularPage and sayings fields.
 */
package com.fenvolin.qualator.buyer.backuser;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.backuser.adapter.BackUserAdapter;
import com.fenvolin.qualator.buyer.backuser.event.BackUserPraiseEvent;
import com.fenvolin.qualator.buyer.backuser.bean.BackSayingRecBean;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserFavourInfo;
import com.fenvolin.qualator.buyer.backuser.bean.ListPopularItemsRequest;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.fenvolin.qualator.buyer.backuser.bean.SayingListRequest;
import com.fenvolin.qualator.buyer.backuser.view.CollectShopButton;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.network.vap.core.VapClient;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.WDToolbar;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.share.link.CopyLinkShare;
import com.qualator.share.ShareHelper;
import com.qualator.share.view.ShareDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackUserActivity extends DefaultActivity implements View.OnClickListener {
    private BackUserAdapter adapter;
    private WDToolbar toolbar;
    private WDLoadingLayout loadingLayout;
    private WdRecyclerView recyclerView;
    private TextView writeSayingView;

    /**
     * Set when a refresh event arrives while the activity is inactive; onStart consumes it and
     * clears it.
     */
    private boolean pendingRefresh;

    private String shopId;

    /**
     * Holds the next page to request, starting at 1; a successful response increments it, and a
     * non-load-more request resets it to 1.
     */
    private int sayingPage = 1;
    private int popularPage = 1;

    /**
     * Route name that onPraiseSuccess subscribes to.
     */
    public static final String PRAISE_FINISH = "backuser_praise_finish";

    private WdImageView shopLogoView;
    private TextView shopNameView;
    private TextView backUserView;
    private CollectShopButton collectButton;

    /**
     * Stays null until a first page with at least one saying arrives; after that it holds every
     * loaded saying, in order.
     */
    private List<ListSayingResponse.Saying> sayings;

    public BackUserActivity() {
        super();
        MessageBus.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MessageBus.getInstance().register(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_activity_shop_back_user);
        // Route parameters from the base activity take priority, and the intent extra is only a
        // fallback when they give no id.
        if (mParams != null) {
            shopId = mParams.get("shopId");
        }
        if (TextUtils.isEmpty(shopId)) {
            shopId = getIntent().getStringExtra("shopId");
        }
        if (TextUtils.isEmpty(shopId)){
            // finish() only schedules closing, so return before the views are built and the first
            // load starts with an empty shopId.
            finish();
            return;
        }

        initViews();

        initRecyclerView();

        loadSayings(false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> properties = new HashMap<>();
        // Concatenating with "" turns a null shopId into the text "null", so the property map
        // never receives a null value.
        properties.put("shopId", shopId + "");
        WDUT.updatePageProperties(properties);
    }

    /*activity如果处于非活动状态不建议立即执行更新ui 操作*/
    @Override
    protected void onStart() {
        super.onStart();
        // Runs a refresh that onSendSayingSuccess deferred because the activity was not active;
        // the flag is cleared first so the refresh runs only once.
        if (pendingRefresh) {
            pendingRefresh = false;
            loadSayings(false, false);
        }
    }

    @Override
    protected void onDestroy() {
        MessageBus.getInstance().unregister(this);
        super.onDestroy();

        // recyclerView is still null when onCreate finished early for lack of a shopId, so the
        // null check keeps destruction from failing in that case.
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            recyclerView.getOnScrollListener().destroyReport();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        loadingLayout = findViewById(R.id.loading_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // Only pull-from-end is enabled; it drives popular-item paging, and pull-down refresh is
        // intentionally a no-op below.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // The list reports each visible range it computes to reportVisibleItems for exposure
        // tracking.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                reportVisibleItems(firstVisibleItem, lastVisibleItem);
            }
        },500);
        writeSayingView = findViewById(R.id.tv_write_saying);
        writeSayingView.setOnClickListener(this);
    }

    private void initRecyclerView() {
        adapter = new BackUserAdapter(shopId);
        // Two spans per row; the adapter decides how many spans a saying or header takes.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                //don't support pull down to refresh
            }

            @Override
            public void onPullUpToRefresh() {
                loadPopularItems(true);
            }
        });

        // The "more" button appends the next page of sayings silently, so the current content
        // stays on screen without a loading overlay.
        adapter.setOnMoreListener(new BackUserAdapter.OnMoreListener() {
            @Override
            public void onMoreClick() {
                WDUT.commitClickEvent("shop_back_more");
                loadSayings(true, true);
            }
        });


        // The default decoration is removed first so that only the spacing set here applies; the
        // extra decoration gives every item a bottom offset of 2 pixels.
        recyclerView.removeDefaultItemDecoration();

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this, 2);
        itemDecoration.setTopSpacing(-1);
        itemDecoration.setBottomSpacing(3);
        recyclerView.setItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(new LinearLayoutItemDecoration(this){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 2);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the editor launched in onClick; a silent refresh reloads from
        // page 1 without covering the list with the loading view.
        if (resultCode == RESULT_OK && requestCode == 100) {
            //refresh
            loadSayings(false, true);
        }
    }

    /**
     * Reports one event per visible position from first to last, both inclusive, stopping at the
     * adapter's size. For example, first=3, last=6 and 5 items report only indices 3 and 4. The
     * params map is cleared and reused for each item. Only type-1 recommendation items also carry
     * shopId and itemId.
     */
    private void reportVisibleItems(int firstVisibleItem, int lastVisibleItem) {
        NullMap<String, String> params = new NullMap<>();
        while (firstVisibleItem <= lastVisibleItem && firstVisibleItem < adapter.getData().size()) {
            ListSayingResponse.BaseSayingItem item = adapter.getItem(firstVisibleItem);
            if (item != null) {
                params.clear();
                params.put("index", String.valueOf(firstVisibleItem));
                params.put("backtalk", "1");
                if (item.type == 1
                        && item instanceof ListSayingResponse.SayingRecItem) {
                    ListSayingResponse.SayingRecItem sayingRecItem =
                            (ListSayingResponse.SayingRecItem) item;
                    params.put("shopId", shopId);
                    params.put("itemId", sayingRecItem.itemId);
                }
                UtReporter.reportEvent(2201, params, WDUT.getCurPage());
            }
            firstVisibleItem++;
        }
    }

    /**
     * isLoadMore=false starts over: it clears the adapter and resets sayingPage to 1, and silent
     * decides whether the loading view is shown. Pages hold 10 sayings, and top sayings are
     * requested first.
     */
    private void loadSayings(final boolean isLoadMore, final boolean silent) {
        SayingListRequest request = new SayingListRequest();
        request.shopId = shopId;
        request.topSayingFirst = true;
        if (!isLoadMore) {
            //refresh
            if (!silent) {
                loadingLayout.showLoading((WDLoadingLayout.OnRetryListener) null);
            }
            adapter.clearData();
            sayingPage = 1;
        }
        request.page = sayingPage;
        request.limit = 10;

        VapClient.getInstance().getBackUserSayingList(request, new VapCallback<ListSayingResponse>() {
            @Override
            public void onResponse(ListSayingResponse response) {
                if (response != null) {
                    adapter.setCanAddComment(response.canAddComment);
                    adapter.setCanAddFavour(response.canAddFavour);
                }

                // sayingPage only advances after a successful response, so a value above 1 means
                // this response is for a page after the first.
                if (sayingPage > 1) {
                    //load more
                    if (response != null && !response.sayings.isEmpty()) {
                        // An empty later page appends nothing, but sayingPage still advances
                        // below.
                        sayings.addAll(response.sayings);
                        adapter.addSayings(response.sayings, response.moreCount);
                    }
                } else {
                    loadingLayout.showContent();
                    // An empty first page shows the empty state and still binds the header when a
                    // response exists. It then loads popular items and returns before
                    // sayingPage++, so the next request asks for page 1 again.
                    if (response == null || response.sayings.isEmpty()) {
                        adapter.showEmpty();
                        if (response != null) {
                            bindSayingResponse(response);
                        }
                        loadPopularItems(false);
                        return;
                    } else {
                        // Keep the first page here; later pages are appended to it, so
                        // onPraiseSuccess sees every loaded saying.
                        sayings = new ArrayList<>(response.sayings);

                        bindSayingResponse(response);

                        adapter.addSayings(response.sayings, response.moreCount);

                        // Jumps back to the top of a freshly loaded list and reports the items now
                        // visible.
                        recyclerView.setSelection(0);
                        recyclerView.callReport();

                        loadPopularItems(false);
                    }
                }
                sayingPage++;
            }

            @Override
            public void onError(Status status) {
                // Ends any pull-up in progress and replaces the content with the error view; this
                // happens for every failed request, including load-more pages.
                recyclerView.onRefreshComplete();
                loadingLayout.showError("网络异常");
            }
        });
    }

    /**
     * Binds the latest response to the toolbar share action, the header, the owner flag and the
     * write button. The write button is visible only when the server allows writing and the user
     * is logged in; otherwise it is GONE.
     */
    private void bindSayingResponse(final ListSayingResponse response) {
        toolbar.setCallback(new WDToolbar.Callback() {

            @Override
            public void onMenuTextClick(View view) {

            }

            @Override
            public void onMenuDrawableClick(final View view) {
                WDUT.commitClickEvent("shop_back_share", new HashMap<String, String>());
                AppUtil.share(view.getContext(), new ShareDialog.ShareListener() {
                    @Override
                    public void onShare(int type) {
                        // Appending "" yields a non-null link even when shareUrl is null.
                        final String link = response.shareUrl + "";
                        // 7 is the copy-link channel
                        if (type == 7) {
                            CopyLinkShare.copyLink(view.getContext(), link);
                        } else {
                            ShareHelper.share(view.getContext(),
                                    "微店回头客·说",
                                    "想知道这家店好不好？来看看回头客怎么说！",
                                    "https://cdn.example/images/share_logo_150_150.png", link, type);
                        }
                    }
                }, true, false, false);
            }
        });

        bindShopHeader(response);

        adapter.setShopOwner(response.shopOwner);

        boolean canWriteSaying = response.canWriteSaying;
        boolean isLogin = WdLogin.getInstance().isLogin();
        if (canWriteSaying && isLogin) {
            writeSayingView.setVisibility(View.VISIBLE);
        } else {
            writeSayingView.setVisibility(View.GONE);
        }
    }

    /**
     * The header is inflated and its views are looked up only while the list has no header; later
     * calls reuse those views and just refresh text, images, listeners and the follow state. The
     * collect callback tracks type "0" when collect is true, "1" when it is false, and "2" when
     * the shop is opened.
     */
    private void bindShopHeader(final ListSayingResponse response) {

        if (recyclerView.getHeaderLayoutCount() == 0) {
            View headerView = LayoutInflater.from(this).inflate(R.layout.wdb_activity_shop_back_user_header, null);
            collectButton = headerView.findViewById(R.id.btn_collect);
            shopLogoView = headerView.findViewById(R.id.img_shop_logo);
            shopNameView = headerView.findViewById(R.id.tv_shop_name);
            backUserView = headerView.findViewById(R.id.tv_backuser);

            collectButton.setShopId(shopId);
            collectButton.setCallback(new CollectShopButton.CollectCallback() {
                @Override
                public void onClick(boolean collect) {
                    Map<String, String> property = new HashMap<>();
                    property.put("type", collect ? "0" : "1");
                    WDUT.commitClickEvent("shop_back_collect", property);
                }

                @Override
                public void onShopOpen() {
                    Map<String, String> property = new HashMap<>();
                    property.put("type", "2");
                    WDUT.commitClickEvent("shop_back_collect", property);
                }
            });

            recyclerView.removeHeadView(headerView);
            recyclerView.addHeaderView(headerView);
        }

        shopLogoView.showImgWithUri(response.shopInfo.shopLogo);
        shopNameView.setText(response.shopInfo.shopName);
        backUserView.setText(response.shopInfo.shopDesc);

        // Listeners are set again on every bind so that clicks open the shop id of the latest
        // response.
        shopLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", response.shopInfo.shopId);
                WDBRoute.shopDetail(v.getContext(), params);
            }
        });

        shopNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("shop_id", response.shopInfo.shopId);
                WDBRoute.shopDetail(v.getContext(), params);
            }
        });

        collectButton.setFollow(response.shopInfo.hasFavorite);

        //隐藏收藏按钮
        if (response.shopOwner) {
            collectButton.setVisibility(View.GONE);
        } else {
            collectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * loadMore=false restarts at page 1, and the adapter is told to replace rather than append
     * (the !loadMore flag). Pages hold 20 items.
     */
    private void loadPopularItems(final boolean loadMore) {
        ListPopularItemsRequest request = new ListPopularItemsRequest();
        request.shopId = shopId;
        if (!loadMore) {
            popularPage = 1;
        }
        request.setPage(popularPage);
        request.setLimit(20);
        VapClient.getInstance().getListPopularItems(request, new ActivityVapCallback<BackSayingRecBean>(this) {
            @Override
            protected void onActivityResponse(BackSayingRecBean responseBean) {
                handleRecBeans(responseBean);
            }

            protected void handleRecBeans(BackSayingRecBean responseBean) {
                // The page advances on every response, empty ones included. An empty or missing
                // item list pauses auto-loading, so further pull-ups stop requesting.
                popularPage++;
                if (responseBean == null || responseBean.items == null || responseBean.items.isEmpty()) {
                    recyclerView.pauseAutoLoading();
                } else {
                    adapter.addPopularItems(responseBean.items, !loadMore);
                    recyclerView.onRefreshComplete();
                }
            }

            @Override
            protected void onActivityError(Status status) {
                // A failure also pauses auto-loading; the page number is left unchanged.
                recyclerView.pauseAutoLoading();
            }
        });
    }

    /**
     * Ignored while recyclerView is null, which happens before the views exist or after an early
     * finish. Otherwise an inactive activity defers the refresh to onStart, and an active one
     * reloads from page 1 after a 100 ms delay.
     */
    @WDSubscribe(route = "back_user_list_refresh")
    public void onSendSayingSuccess(MessageEvent event) {
        //refresh list
        if (recyclerView != null) {
            if (!isActive()) {
                pendingRefresh = true;
            } else {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSayings(false, false);
                    }
                }, 100L);
            }
        }
    }

    @WDSubscribe(route = PRAISE_FINISH)
    public void onPraiseSuccess(MessageEvent event) {
        // The event data is cast to BackUserPraiseEvent, so this route must carry that type.
        BackUserPraiseEvent backUserPraiseEvent = (BackUserPraiseEvent) event.getData();
        // All loaded sayings are searched, because every page is kept in the sayings field.
        if (sayings == null) {
            return;
        }
        // Every saying with the event's id is updated in place. A praise prepends the favour,
        // raises favourNum (for example 3 to 4) and sets hasFavoured. An unpraise removes the
        // first favour whose author has the same user id, lowers the count and clears the flag.
        for (ListSayingResponse.Saying saying : sayings) {
            if (saying.id == backUserPraiseEvent.sayingId) {
                if (backUserPraiseEvent.praised) {
                    saying.favours.add(0, backUserPraiseEvent.favourInfo);
                    saying.favourNum += 1;
                    saying.hasFavoured = true;
                } else {
                    for (BackUserFavourInfo favourInfo : saying.favours) {
                        if(backUserPraiseEvent.favourInfo.authorInfo.userId.equals(favourInfo.authorInfo.userId)){
                            saying.favours.remove(favourInfo);
                            saying.favourNum -= 1;
                            saying.hasFavoured = false;
                            // Stopping right after remove ends the for-each loop before its
                            // iterator can see the changed list, which would otherwise throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
            }
        }
        // The Saying objects patched above are the same instances that were passed to
        // adapter.addSayings, because the ArrayList copy shares references; a full redraw then
        // shows the new counts.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_write_saying) {
            WDUT.commitClickEvent("shop_back_send", new HashMap<String, String>());
            Map<String, String> params = new HashMap<>();
            params.put("shopId", shopId);
            // Request code 100 routes the editor's result back to onActivityResult, which
            // refreshes the sayings.
            WDBRoute.backUserEdit(this, params, 100);
        }
    }
}
