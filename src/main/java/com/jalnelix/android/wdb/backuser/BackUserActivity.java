/*
 * Runs a shop's returning-customer page: a shop header, a list of sayings (optionally filtered by
 * a tag), then recommended items, then a second recommendation feed once the first runs dry.
 * loadSayings resets paging and calls requestSayings or requestSayingsByTag depending on tagIndex.
 * A first-page saying response binds the header and calls requestRecommendSayings; an empty
 * recommendation page sets recommendMode and calls requestGLikeItems. Pull-up at the list end
 * continues whichever feed recommendMode selects, while the adapter's load-more continues the
 * sayings. Page counters, first-request timestamps and recommendMode are fields shared and changed
 * by the network callbacks, and messages from WDMessager trigger reloads or patch favour state in
 * the cached sayings.
 */
package com.jalnelix.android.wdb.backuser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.ToastUtils;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.fenvolin.qualator.buyer.backuser.bean.BackSayingRecBean;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserCommentInfo;
import com.fenvolin.qualator.buyer.backuser.bean.BackUserFavourInfo;
import com.jalnelix.android.wdb.backuser.bean.BackUserGLikeRequest;
import com.jalnelix.android.wdb.backuser.bean.BackUserGLikeResponse;
import com.fenvolin.qualator.buyer.backuser.bean.ListPopularItemsRequest;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.fenvolin.qualator.buyer.backuser.bean.SayingListRequest;
import com.jalnelix.android.wdb.backuser.bean.SayingTagListRequest;
import com.jalnelix.android.wdb.backuser.event.PraiseEvent;
import com.jalnelix.android.wdb.backuser.view.BackUserShrinkLayout;
import com.jalnelix.android.wdb.backuser.view.CollectShopButton;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.backuser.SayingAdapter;
import melrelor.api.BackUserService;
import melrelor.share.ActivityFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回头客页面
 */
public class BackUserActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Holds rows of several kinds: sayings, state items, recommended items and GLike items.
     * reportExposure casts every non-null row to BaseSayingItem.
     */
    private SayingAdapter adapter;

    private WdRecyclerView recyclerView;

    private ImageView backToTopButton;

    private WDLoadingLayout loadingLayout;

    private ImageView menuButton;

    private CollectShopButton collectButton;

    private WdImageView shopLogoView;

    private TextView shopNameView;

    private TextView backUserDescView;

    private TextView writeSayingButton;

    /**
     * Required: onCreate finishes the activity when it is empty in both mParams and the intent
     * extras.
     */
    private String shopId;

    /**
     * Sent with the unfiltered list request only when non-empty.
     */
    private String topSayingId;

    /**
     * The id appendComment matches against Saying.id.
     */
    private long sayingId;

    private String extraText;

    /**
     * Sayings of the current listing, used by onPraiseSuccess. It stays null until a first page
     * with sayings arrives, is replaced on each such first page, and later pages are appended to
     * it.
     */
    private List<ListSayingResponse.Saying> sayings;

    /**
     * Set when a refresh message arrives while the page is not active; onStart clears it and
     * reloads once.
     */
    private boolean resumeRefresh;

    /**
     * 1-based page of the saying list. A fresh load resets it to 1, and each handled success
     * increments it, except an empty first page, which returns early and leaves it at 1.
     */
    private int sayingPage = 1;

    /**
     * Page of popular items. A non-autoLoad request resets it to 1, and only a non-empty response
     * increments it.
     */
    private int recPage = 1;

    /**
     * Created once, from the first response that carries tags; the null check in the first-page
     * handler keeps it from being added again.
     */
    private BackUserShrinkLayout tagLayout;

    /**
     * Page of GLike items, reset to 1 for a non-autoLoad request and incremented only after a
     * non-empty response.
     */
    private int glikePage = 1;

    /**
     * False while the popular-items feed still returns rows. It becomes true once that feed is
     * empty, so the next pull-up asks for GLike items instead.
     */
    private boolean recommendMode = false;

    /**
     * First page of popular items, kept so a tag-filtered load can show it again without a new
     * request.
     */
    private List<ListSayingResponse.SayingRecItem> recItems = new ArrayList<>();

    /**
     * Route of the message handled by onPraiseSuccess.
     */
    public static final String PRAISE_FINISH = "backuser_praise_finish";

    /**
     * Values for businessIndex. In this class only BACK_USER_REC_INDEX changes behaviour: it
     * scrolls to the recommendation rows after the first recommendation load.
     */
    public static final int BACK_USER_DEFAULT_INDEX = 0;
    public static final int BACK_USER_CONTENT_INDEX = 1;
    public static final int BACK_USER_REC_INDEX = 2;
    public static final int BACK_USER_GLIKE_INDEX = 3;

    /**
     * Parsed from the string parameter. A missing or non-numeric value makes Integer.valueOf
     * throw, and the catch turns that into 0.
     */
    private int businessIndex;

    /**
     * tagId and tagIndex stay -1 until a tag is clicked; loadSayings treats a negative index as
     * the unfiltered list.
     */
    private int tagId = -1;

    private int tagIndex = -1;

    /**
     * Server timestamp from the first unfiltered page, sent as firstReqTimestamp on later pages; 0
     * means it is not sent. Fresh loads reset it.
     */
    private long sayingFirstTimestamp = 0;

    /**
     * Same role as sayingFirstTimestamp, for the tag-filtered list.
     */
    private long tagFirstTimestamp = 0;

    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Forwarded to the unfiltered list request only when non-empty.
     */
    private String adsk;

    /**
     * Limit for the unfiltered list. It is re-read from config only on page 1, so every later page
     * of one listing asks for the same size.
     */
    private int pageSize = DEFAULT_PAGE_SIZE;

    public BackUserActivity() {
        super();
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WDMessager.getInstance().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_backuser_activity);
        // Parameters come first from mParams. When shopId is still empty, all four values are read
        // again from the intent extras, overwriting any values taken from mParams.
        if (mParams != null) {
            shopId = mParams.get("shopId");
            topSayingId = mParams.get("topSayingId");
            adsk = mParams.get("adsk");
            String businessIndexStr = mParams.get("businessIndex");
            try {
                businessIndex = Integer.valueOf(businessIndexStr);
            } catch (Exception e) {
                e.printStackTrace();
                businessIndex = 0;
            }
        }
        if (TextUtils.isEmpty(shopId)) {
            shopId = getIntent().getStringExtra("shopId");
            topSayingId = getIntent().getStringExtra("topSayingId");
            adsk = getIntent().getStringExtra("adsk");
            businessIndex = getIntent().getIntExtra("businessIndex", 0);
        }
        // Finishing here happens before any view lookup, so no later method in this class finds
        // initialised views.
        if (TextUtils.isEmpty(shopId)) {
            finish();
            return;
        }
        // Order matters: initRecyclerView uses the recyclerView found by initViews, and
        // loadSayings needs both the adapter and loadingLayout.
        initViews();
        initRecyclerView();
        // tagIndex is still -1 here, so the first load is the unfiltered list, shown with the
        // loading view.
        loadSayings(false, false, tagIndex, tagId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Capacity 1 for the single entry. The concatenation always produces a String for the
        // tracker.
        Map<String, String> trackerParams = new HashMap<>(1);
        trackerParams.put("shopId", shopId + "");
        WDUT.updatePageProperties(trackerParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before reloading so that one pending refresh triggers a single
        // reload.
        if (resumeRefresh) {
            resumeRefresh = false;
            loadSayings(false, false, tagIndex, tagId);
        }
    }

    @Override
    protected void onDestroy() {
        WDMessager.getInstance().unregister(this);
        super.onDestroy();
        // Stops the exposure reporting attached to the list's scroll listener.
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            recyclerView.getOnScrollListener().destroyReport();
        }
    }

    private void initViews() {
        menuButton = (ImageView) findViewById(R.id.img_menu);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = (WDLoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
        recyclerView = (WdRecyclerView) findViewById(R.id.recycler_view);
        // Only pull-from-end is enabled; the pull-down callback below is empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // Each report trigger passes a visible position range to reportExposure.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int first, int last) {
                reportExposure(first, last);
            }
        }, 500);
        writeSayingButton = (TextView) findViewById(R.id.tv_write_saying);
        writeSayingButton.setOnClickListener(this);
        backToTopButton = (ImageView) findViewById(R.id.iv_back_to_top);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToTop();
            }
        });
    }

    private void initRecyclerView() {
        // The adapter is created with the page's shop id.
        adapter = new SayingAdapter(shopId);
        // Two-column grid.
        WdGridLayoutManager layoutManager = new WdGridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Pre-loading stays on until a recommendation or GLike request fails, and those failure
        // handlers call closePreLoading.
        recyclerView.openPreLoading();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
            }

            @Override
            public void onPullUpToRefresh() {
                // Pull-up never loads sayings. It continues the popular feed until recommendMode
                // switches it to GLike items.
                if (!recommendMode) {
                    requestRecommendSayings(true);
                } else {
                    requestGLikeItems(true);
                }
            }
        });
        // Load-more passes autoLoad true, so loadSayings keeps the current rows and page and
        // requests the next saying page.
        adapter.setLoadMoreListener(new SayingAdapter.OnLoadMoreListener2() {
            @Override
            public void onLoadMore() {
                WDUT.commitClickEvent("shop_back_more");
                loadSayings(true, true, tagIndex, tagId);
            }
        });

        // Replaces the default decoration with a two-column spacing decoration and also adds a 2
        // px bottom offset to every item.
        recyclerView.removeDefaultItemDecoration();
        ItemSpacingDecoration itemSpacingDecoration = new ItemSpacingDecoration(this, 2);
        itemSpacingDecoration.setHorizontalSpacing(-1);
        itemSpacingDecoration.setVerticalSpacing(3);
        recyclerView.setItemDecoration(itemSpacingDecoration);

        recyclerView.addItemDecoration(new LinearLayoutItemDecoration(this) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, 2);
            }
        });

        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {

            }

            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount) {
                // Shows the button once the first visible item reaches position 8 and hides it
                // below that. Visibility changes only in onAnimationEnd, so while a fade runs the
                // opposite branch's visibility check fails and it cannot start.
                if (firstVisibleItem >= 8 && backToTopButton.getVisibility() == View.GONE) {
                    backToTopButton.animate().alpha(1f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backToTopButton.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else if (firstVisibleItem < 8 && backToTopButton.getVisibility() == View.VISIBLE) {
                    backToTopButton.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backToTopButton.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result counts. Request code 100 is the one onClick uses to open the
        // editor.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            // usePage true clears and reloads the list without showing the loading view.
            loadSayings(false, true, tagIndex, tagId);
        }
    }

    /**
     * Reports rows from start to end inclusive, clipped to the adapter's data size. For example,
     * start 3 and end 12 with 10 rows reports positions 3 to 9. Null rows and rows of other kinds
     * are skipped, and one params map is cleared and reused per row.
     */
    private void reportExposure(int start, int end) {
        NullMap<String, String> params = new NullMap<>();
        int position = start;
        while (position <= end && position < adapter.getData().size()) {
            ListSayingResponse.BaseSayingItem data = (ListSayingResponse.BaseSayingItem) adapter.getItem(position);
            if (data == null) {
                position++;
                continue;
            }
            params.clear();
            // 回头客
            if (data.businessType == 1 && data instanceof ListSayingResponse.SayingRecItem) {
                ListSayingResponse.SayingRecItem recItem = (ListSayingResponse.SayingRecItem) data;
                params.put("shopId", shopId);
                params.put("itemId", recItem.itemId);
                params.put("index", String.valueOf(position));
                params.put("backtalk", "1");
                UTUtil.commitItemExposure(2201, params, "shop_back");
            }

            if (data.businessType == 9 && data instanceof ListSayingResponse.BackUserGLikeItem) {
                ListSayingResponse.BackUserGLikeItem recGlikeItem = (ListSayingResponse.BackUserGLikeItem) data;
                params.put("shopId", recGlikeItem.shopId);
                params.put("itemId", recGlikeItem.itemId);
                params.put("adsk", recGlikeItem.adsk);
                params.put("spoor", recGlikeItem.spoor);
                UTUtil.commitItemExposure(2201, params, "shop_back");
            }
            position++;
        }
    }

    private void addTagLayout(final List<ListSayingResponse.Tag> tags) {
        // Builds a tag header plus a divider header. Both are added to the list after the shop
        // header, because bindResponse runs before this method in the first-page handler.
        tagLayout = new BackUserShrinkLayout(this, 2);
        tagLayout.setTags(tags);
        tagLayout.setIconItemClick(new BackUserShrinkLayout.OnTagClickListener() {
            @Override
            public void onTagClick(int index) {
                // A tag click starts a fresh filtered listing. recPage is set to 2 because the
                // filtered handler re-adds the cached first page of recommendations rather than
                // requesting it, so the next pull-up fetches page 2.
                HashMap<String, String> map = new HashMap<>();
                map.put("tagName", tags.get(index).tagName);
                WDUT.commitClickEvent("shop_back_taginfo", map);
                sayingPage = 1;
                recPage = 2;
                recommendMode = false;
                tagIndex = index;
                tagId = tags.get(index).tagId;
                recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
                loadSayings(false, false, index, tags.get(index).tagId);
            }
        });
        // A freshly created layout usually has no params yet, so new ones are made before the
        // 8/5/8 dp margins are applied.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.setMargins(AppUtil.DensityUtil.dip2px(this, 8), AppUtil.DensityUtil.dip2px(this, 5), AppUtil.DensityUtil.dip2px(this, 8), 0);
        tagLayout.setLayoutParams(layoutParams);
        recyclerView.addHeaderView(tagLayout);
        View line = new View(this);
        line.setBackgroundColor(Color.parseColor("#EEEEEE"));
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
        recyclerView.addHeaderView(line);
    }

    /**
     * With autoLoad false the listing starts over: rows are cleared, the page returns to 1 and
     * both timestamps are dropped, with the loading view shown only when usePage is false. With
     * autoLoad true, usePage has no effect and the current rows and page are kept.
     */
    private void loadSayings(boolean autoLoad, boolean usePage, int index, int tagId) {
        if (!autoLoad) {
            if (!usePage) {
                loadingLayout.showLoading();
            }
            adapter.clearItems();
            sayingPage = 1;
            sayingFirstTimestamp = 0;
            tagFirstTimestamp = 0;
        }
        // A negative index means no tag is selected.
        if (index < 0) {
            requestSayings();
        } else {
            requestSayingsByTag(index, tagId);
        }
    }

    private void requestSayings() {
        SayingListRequest request = new SayingListRequest();
        request.shopId = shopId;
        // Always asks the server to put the top saying first.
        request.topSayingFirst = true;
        if (!TextUtils.isEmpty(adsk)) {
            request.adsk = adsk;
        }
        request.page = sayingPage;
        // A config value of null or 0 falls back to 10; a value of 20 makes this page and every
        // following page ask for 20.
        if (sayingPage == 1) {
            Integer pageSize1 = ConfigCenter.getInstance().getConfigSync(getApplicationContext(), "RepurSayPageSize", Integer.class);
            pageSize = pageSize1 == null || pageSize1 == 0 ? DEFAULT_PAGE_SIZE : pageSize1;
        }
        request.limit = pageSize;
        if (!TextUtils.isEmpty(topSayingId)) {
            request.topSayingId = topSayingId;
        }
        if (sayingFirstTimestamp > 0) {
            request.firstReqTimestamp = sayingFirstTimestamp;
        }
        ThorManager.getInstance().getService(BackUserService.class).getSayings(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                handleResponse(thorStatus, (ListSayingResponse) o);
            }

            public void handleResponse(ThorStatus thorStatus, ListSayingResponse response) {
                // Owner and permission flags from every response are pushed to the adapter before
                // the rows are handled.
                if (response != null) {
                    adapter.setShopOwner(response.canAddComment);
                    adapter.setEditable(response.canAddFavour);
                    adapter.setShopId(response.cannotCommentReason);
                }
                // Only the first page fixes the timestamp that later pages send.
                if (sayingPage == 1 && response != null) {
                    sayingFirstTimestamp = response.serverTimestamp;
                }
                // Later pages append to both the cached list and the adapter. An empty later page
                // adds nothing but still advances the page.
                if (sayingPage > 1) {
                    if (response != null && !response.sayings.isEmpty()) {
                        sayings.addAll(response.sayings);
                        adapter.addSayings(response.sayings, response.moreCount);
                    }
                } else {
                    loadingLayout.showNormal();
                    // An empty first page shows the empty state, still binds the header when a
                    // response exists, and starts recommendations. It returns before the page
                    // increment, so sayingPage stays 1.
                    if (response == null || response.sayings.isEmpty()) {
                        adapter.showEmpty();
                        if (response != null) {
                            bindResponse(response);
                        }
                        requestRecommendSayings(false);
                        return;
                    }
                    // A new list object holding the same saying elements, so favour changes made
                    // in onPraiseSuccess affect those objects.
                    sayings = new ArrayList<>(response.sayings);
                    bindResponse(response);
                    adapter.addSayings(response.sayings, response.moreCount);
                    // Scrolls to the top, triggers an exposure report, and only then requests
                    // recommendations so they are appended below the sayings.
                    recyclerView.setSelection(0);
                    recyclerView.callReport();
                    requestRecommendSayings(false);
                    if (tagLayout == null && response.sayingTags != null && response.sayingTags.size() > 0) {
                        addTagLayout(response.sayingTags);
                    }
                }
                sayingPage++;
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // A failed first page replaces the list with an error view, using the server
                // description or a fixed message. A failed later page keeps the list and shows a
                // toast. The page is not advanced on failure, so a retry asks for the same page.
                if (sayingPage == 1) {
                    recyclerView.onRefreshComplete();
                    if (!TextUtils.isEmpty(e.getDescription())) {
                        loadingLayout.showError(e.getDescription());
                    } else {
                        loadingLayout.showError("网络异常");
                    }
                } else {
                    recyclerView.onRefreshComplete();
                    loadingLayout.showNormal();
                    ToastManager.appDefaultToast(BackUserActivity.this, e.getDescription());
                }
            }
        });
    }

    private void requestSayingsByTag(final int index, int tagId) {
        // Unlike the unfiltered list, this request always uses DEFAULT_PAGE_SIZE and sends no adsk
        // or top saying.
        SayingTagListRequest request = new SayingTagListRequest();
        request.shopId = shopId;
        request.limit = DEFAULT_PAGE_SIZE;
        request.page = sayingPage;
        request.tagId = tagId;
        if (tagFirstTimestamp > 0) {
            request.firstReqTimestamp = tagFirstTimestamp;
        }
        ThorManager.getInstance().getService(BackUserService.class).getSayingsByTag(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object o) {
                handleResponse(thorStatus, (ListSayingResponse) o);
            }

            public void handleResponse(ThorStatus thorStatus, ListSayingResponse response) {
                if (response != null) {
                    adapter.setShopOwner(response.canAddComment);
                    adapter.setShopId(response.cannotCommentReason);
                    adapter.setEditable(response.canAddFavour);
                }
                if (sayingPage == 1 && response != null) {
                    tagFirstTimestamp = response.serverTimestamp;
                }
                // Refresh state is completed on every success, before the rows are handled.
                recyclerView.onRefreshComplete();
                if (sayingPage > 1) {
                    if (response != null && !response.sayings.isEmpty()) {
                        sayings.addAll(response.sayings);
                        adapter.addSayings(response.sayings, response.moreCount);
                    }
                } else {
                    loadingLayout.showNormal();
                    // The first filtered page updates the selected tag's label with the total
                    // count.
                    if (response != null) {
                        tagLayout.updateTagText(index, response.totalCount);
                    }
                    // An empty filtered page shows state item 2 followed by the cached
                    // recommendations, and returns with the page still at 1.
                    if (response == null || response.sayings.isEmpty()) {
                        adapter.addStateItem(2);
                        adapter.addRecItems(recItems, true);
                        return;
                    }
                    // Write-button visibility is recomputed here because the filtered path never
                    // calls bindResponse.
                    if (response.canWriteSaying && WdLogin.getInstance().isLogin()) {
                        writeSayingButton.setVisibility(View.VISIBLE);
                    } else {
                        writeSayingButton.setVisibility(View.GONE);
                    }
                    sayings = new ArrayList<>(response.sayings);
                    adapter.addSayings(response.sayings, response.moreCount);
                    recyclerView.callReport();
                    // Re-adds the cached first page of recommendations, passing true as
                    // requestRecommendSayings does for a first load.
                    adapter.addRecItems(recItems, true);
                }
                sayingPage++;
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed first filtered page shows state item 1 plus the cached recommendations
                // rather than the error view.
                if (sayingPage == 1) {
                    recyclerView.onRefreshComplete();
                    loadingLayout.showNormal();
                    adapter.addStateItem(1);
                    adapter.addRecItems(recItems, true);
                } else {
                    recyclerView.onRefreshComplete();
                    loadingLayout.showNormal();
                    ToastManager.appDefaultToast(BackUserActivity.this, e.getDescription());
                }
            }
        });
    }

    private void bindResponse(final ListSayingResponse response) {
        // The share listener captures this response, so each later bind replaces it with the
        // newest share data.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.trackClickEvent("shop_back_share");
                // The concatenation always passes a String as the share link.
                ActivityFinder.share(v.getContext(), "小铺回头客·说", "想知道这家店好不好？来看看回头客怎么说！", response.shopInfo.shopLogo, response.shareUrl + "");
            }
        });
        bindShopHeader(response);
        // Edit mode follows the response's shop-owner flag.
        adapter.setEditMode(response.shopOwner);
        if (response.canWriteSaying && WdLogin.getInstance().isLogin()) {
            writeSayingButton.setVisibility(View.VISIBLE);
        } else {
            writeSayingButton.setVisibility(View.GONE);
        }
    }

    /**
     * The shop header is inflated only while the list has no headers. On later responses the views
     * saved in the fields are reused, and only their content and listeners are bound again.
     */
    private void bindShopHeader(final ListSayingResponse response) {
        if (recyclerView.getHeaderLayoutCount() == 0) {
            View header = LayoutInflater.from(this).inflate(R.layout.wdb_backuser_activity_shop_back_user_header, null);
            collectButton = (CollectShopButton) header.findViewById(R.id.btn_collect);
            shopLogoView = (WdImageView) header.findViewById(R.id.img_shop_logo);
            shopNameView = (TextView) header.findViewById(R.id.tv_shop_name);
            backUserDescView = (TextView) header.findViewById(R.id.tv_backuser);
            collectButton.setShopId(shopId);
            collectButton.setCallback(new CollectShopButton.OnFollowListener() {
                @Override
                public void onClick(boolean isFollow) {
                    Map<String, String> map = new HashMap<>();
                    // The click event type is 0 when isFollow is true, 1 when it is false, and 2
                    // for visiting the shop.
                    map.put("type", isFollow ? "0" : "1");
                    WDUT.commitClickEvent("shop_back_collect", map);
                }

                @Override
                public void onVisitShop() {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", "2");
                    WDUT.commitClickEvent("shop_back_collect", map);
                }
            });
            // Removed before adding so this header view is never in the list twice.
            recyclerView.removeHeadView(header);
            recyclerView.addHeaderView(header);
        }
        // Logo, name and description are rebound from every response.
        shopLogoView.showImgWithUri(response.shopInfo.shopLogo);
        shopNameView.setText(response.shopInfo.shopName);
        backUserDescView.setText(response.shopInfo.shopDesc);
        shopLogoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("shop_id", response.shopInfo.shopId);
                WDBRoute.shopDetail(v.getContext(), map);
            }
        });
        shopNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("shop_id", response.shopInfo.shopId);
                WDBRoute.shopDetail(v.getContext(), map);
            }
        });
        // The follow state is always set, but the button is hidden for the shop owner.
        collectButton.setFollow(response.shopInfo.hasFavorite);
        if (response.shopOwner) {
            collectButton.setVisibility(View.GONE);
        } else {
            collectButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A non-autoLoad call starts the popular feed again at page 1 with 20 items per page.
     */
    private void requestRecommendSayings(final boolean autoLoad) {
        ListPopularItemsRequest request = new ListPopularItemsRequest();
        request.shopId = shopId;
        if (!autoLoad) {
            recPage = 1;
        }
        request.setPage(recPage);
        request.setLimit(20);
        ThorManager.getInstance().getService(BackUserService.class).getRecItems(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                handleRecResponse(thorStatus, (BackSayingRecBean) o);
            }

            public void handleRecResponse(ThorStatus thorStatus, final BackSayingRecBean response) {
                // Only a non-empty first page is cached for re-use by tag-filtered loads.
                if (recPage == 1 && response != null) {
                    recItems = response.items;
                }
                // A null or empty page ends the popular feed. recommendMode becomes true and GLike
                // items start at page 1; recPage is not advanced.
                if (response == null || response.items == null || response.items.isEmpty()) {
                    recommendMode = true;
                    requestGLikeItems(false);
                    return;
                }
                recommendMode = false;
                // The second argument is true for a first load.
                adapter.addRecItems(response.items, !autoLoad);
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                recPage++;
                // On a first load opened with the recommendation index, scrolls to the last row of
                // business type 2 (or to row 0 if there is none), offset by the header count. For
                // example, with 3 headers and the last match at data index 5, it scrolls to
                // position 8.
                if (!autoLoad && businessIndex == BACK_USER_REC_INDEX) {
                    int index = 0;
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        ListSayingResponse.BaseSayingItem data = (ListSayingResponse.BaseSayingItem) adapter.getData().get(i);
                        if (data.businessType == 2) {
                            index = i;
                        }
                    }
                    // The layout manager is read from the inner ReportRecycleView that holds the
                    // rows.
                    WdGridLayoutManager layoutManager = (WdGridLayoutManager) ((ReportRecycleView) recyclerView.getContentView()).getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(index + recyclerView.getHeaderLayoutCount(), 0);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Failure ends the loading states and turns pre-loading off, then shows a toast.
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                recyclerView.closePreLoading();
                if (!TextUtils.isEmpty(e.getDescription())) {
                    ToastUtils.show(BackUserActivity.this, e.getDescription());
                } else {
                    ToastUtils.show(BackUserActivity.this, "获取数据失败，请稍后重试！");
                }
            }
        });
    }

    private void requestGLikeItems(final boolean autoLoad) {
        // The request carries no shop id and uses a fixed source and limit of 10.
        BackUserGLikeRequest request = new BackUserGLikeRequest();
        if (!autoLoad) {
            glikePage = 1;
        }
        request.page = glikePage;
        request.limit = 10;
        request.source = "wd_topic_glike";
        ThorManager.getInstance().getService(BackUserService.class).getGLikeItems(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                handleGLikeResponse(thorStatus, (BackUserGLikeResponse) o);
            }

            public void handleGLikeResponse(ThorStatus thorStatus, final BackUserGLikeResponse response) {
                // An empty or null page pauses auto-loading and leaves glikePage unchanged.
                if (response == null || response.items == null || response.items.isEmpty()) {
                    recyclerView.pauseAutoLoading();
                    return;
                }
                // The second argument is true only for page 1.
                adapter.addGLikeItems(response.items, glikePage == 1);
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                glikePage++;
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Failure ends auto-loading and turns pre-loading off, then shows a toast.
                recyclerView.onAutoLoadingFinish();
                recyclerView.closePreLoading();
                if (!TextUtils.isEmpty(e.getDescription())) {
                    ToastUtils.show(BackUserActivity.this, e.getDescription());
                } else {
                    ToastUtils.show(BackUserActivity.this, "获取数据失败，请稍后重试！");
                }
            }
        });
    }

    /**
     * Appends the comment to the first Saying whose id equals sayingId and then stops. Non-saying
     * rows are skipped, and a null or empty list or a null info does nothing.
     */
    private void appendComment(List<ListSayingResponse.BaseSayingItem> list, BackUserCommentInfo info) {
        if (list == null || list.isEmpty() || info == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            ListSayingResponse.BaseSayingItem item = list.get(i);
            if (!(item instanceof ListSayingResponse.Saying)) {
                continue;
            }
            ListSayingResponse.Saying saying = (ListSayingResponse.Saying) item;
            if (saying != null && saying.id == sayingId) {
                saying.comments.add(info);
                break;
            }
        }
    }

    /**
     * recyclerView is null when onCreate has not built the views, for example after it finished
     * for a missing shop id, so the message is ignored. When isActive() is false the reload waits
     * for onStart; otherwise it runs after 100 ms, posted through the list view.
     */
    @WDSubscribe(route = "back_user_list_refresh")
    public void onSendSayingSuccess(final WDMessage message) {
        if (recyclerView == null) {
            return;
        }
        if (!isActive()) {
            // 是否重新拉取数据列表
            resumeRefresh = true;
        } else {

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSayings(false, false, tagIndex, tagId);
                }
            }, 100);
        }
    }

    /**
     * Applies a praise change to the cached sayings and redraws. Every saying with the matching id
     * is patched. A praise inserts the favour at the front, increments the count and sets the
     * flag. An unpraise removes the first favour from the same user id, decrements the count and
     * clears the flag.
     */
    @WDSubscribe(route = PRAISE_FINISH)
    public void onPraiseSuccess(WDMessage message) {
        PraiseEvent praiseEvent = (PraiseEvent) message.getValue();
        // Nothing to patch until a first page with sayings has been loaded.
        if (sayings == null) {
            return;
        }
        for (ListSayingResponse.Saying sayingA : sayings) {
            if (sayingA.id == praiseEvent.sayingId) {
                if (praiseEvent.praised) {
                    sayingA.favours.add(0, praiseEvent.favourInfo);
                    sayingA.favourNum++;
                    sayingA.hasFavoured = true;
                } else {
                    for (BackUserFavourInfo info : sayingA.favours) {
                        if (praiseEvent.favourInfo.authorInfo.userId.equals(info.authorInfo.userId)) {
                            sayingA.favours.remove(info);
                            sayingA.favourNum--;
                            sayingA.hasFavoured = false;
                            // Stopping right after remove keeps the for-each loop from continuing
                            // over a modified list, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
            }
        }
        // The cached list holds the same Saying objects that were passed to the adapter, so a full
        // redraw shows the patched counts.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Opens the editor with request code 100; onActivityResult reloads the list on RESULT_OK.
        if (v.getId() == R.id.tv_write_saying) {
            Map<String, String> map = new HashMap<>();
            WDUT.commitClickEvent("shop_back_send", map);
            Map<String, String> routeParams = new HashMap<>();
            routeParams.put("shopId", shopId);
            WDBRoute.backUserEdit(this, routeParams, 100);
        }
    }

    @Override
    public void finish() {
        // ActivityStore is told about the finish before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // The plain startActivity calls route through startActivityForResult, so the override
        // below also records them.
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
        // Recorded before the call because the result must be returned from the super call.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
