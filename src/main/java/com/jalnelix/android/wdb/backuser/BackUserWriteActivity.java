/*
 * Lists shops in two phases. First comes the familiar-shop list, whose items are marked writable.
 * Once a response reports no next page, it chains into the bought-shop list, whose items are
 * appended as not writable, each phase with its own page counter. Pull-down resets to the first
 * phase, pull-up continues whichever phase is active, and the scroll offset fades the title bar
 * over the first 50dp. Subscribed message routes patch items in place when a saying is written,
 * removed or ignored, keeping the unsaid-shop header count in step.
 */
package com.jalnelix.android.wdb.backuser;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.ToastUtils;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarRequest;
import com.jalnelix.android.wdb.backuser.bean.BackUserFamiliarResponse;
import com.fenvolin.qualator.buyer.backuser.bean.ListSayingResponse;
import com.jalnelix.android.wdb.backuser.event.BackUserWriteDataEvent;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.backuser.WriteItemAdapter;
import melrelor.backuserapi.BackUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackUserWriteActivity extends DefaultActivity {

    /**
     * Next familiar-shop page to request. It is advanced as each request is sent and rolled back
     * when a load-more request fails.
     */
    private int pageIndex = 1;

    /**
     * Next bought-shop page. It advances only after a successful response that reports a further
     * page.
     */
    private int loadMorePage = 1;

    private final int REFRESH_TYPE = 1;
    private final int LOAD_MORE_TYPE = 2;

    private final int INIT_TYPE = 3;
    private static final int PAGE_SIZE = 10;

    /**
     * Reported as a page property in onResume; it drops to 0 once both phases have come back
     * empty.
     */
    private int backType = 1;


    private WriteItemAdapter adapter;
    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;

    private View backgroundView;
    private View topWrapper;
    private TextView titleText;
    private ImageView backIcon;
    private View titleDivider;

    public BackUserWriteActivity() {
        // Subscribe to message routes as soon as the instance exists
        WDMessager.getInstance().register(this);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_backuser_activity_back_user_write);
        // The activity is full screen, so from Lollipop on the content view is made to fit the
        // system windows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.findViewById(android.R.id.content).setFitsSystemWindows(true);
        }
        WDMessager.getInstance().register(BackUserWriteActivity.this);
        initViews();
        // INIT_TYPE makes failures show in the loading layout, with retry, instead of as a toast.
        loadData(INIT_TYPE);
    }

    /**
     * isLastPage turns true once the familiar list is exhausted, and loadData then goes to the
     * bought-shop phase. isFirstPage stays true until the first bought-shop request, which starts
     * that phase at page 1.
     */
    private boolean isLastPage = false;
    private boolean isFirstPage = true;

    private void initViews() {
        backgroundView = findViewById(R.id.backuser_write_bg);
        titleText = findViewById(R.id.title_icon);
        backIcon = findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackUserWriteActivity.this.finish();
            }
        });
        titleDivider = findViewById(R.id.title_divide);
        topWrapper = findViewById(R.id.wrap_backuser_write_top);
        // The top wrapper is sized to the status bar height so the custom title bar sits below the
        // status bar in full-screen mode.
        topWrapper.getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);
        loadingLayout = findViewById(R.id.loadinglayout);
        recyclerView = findViewById(R.id.recyclerview);
        adapter = new WriteItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.openPreLoading();
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                // Clearing the flags first makes a refresh restart the familiar phase even when
                // the bought-shop phase was active.
                resetPaging();
                loadData(REFRESH_TYPE);
            }

            @Override
            public void onPullUpToRefresh() {
                loadData(LOAD_MORE_TYPE);
            }
        });
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {

            @Override
            public void onScrollStateChanged(ViewGroup parent, int newState) {
                // When scrolling settles, the header snaps to an end state: offset 0 gives the
                // expanded look, and 50dp or more gives the collapsed look.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        ((RecyclerView) parent).computeVerticalScrollOffset() == 0) {
                    headerOffsetChange(0);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        ((RecyclerView) parent).computeVerticalScrollOffset()
                                >= AppUtil.DensityUtil.dip2px(parent.getContext(), 50)) {
                    headerOffsetChange(AppUtil.DensityUtil.dip2px(parent.getContext(), 50));
                }
            }

            @Override
            public void onScroll(ViewGroup parent, int scrollX, int scrollY) {
                // The offset is clamped to 50dp, so the header animates only over the first 50dp;
                // for example, an offset of 120dp passes 50dp.
                int scroll = ((RecyclerView) parent).computeVerticalScrollOffset();
                int minDistance = AppUtil.DensityUtil.dip2px(parent.getContext(), 50);
                if (scroll >= minDistance) {
                    scroll = minDistance;
                }
                headerOffsetChange(scroll);
            }
        });

        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object data) {
                loadData(INIT_TYPE);
            }
        });
    }

    /**
     * Distance is in pixels, from 0 to 50dp. At 0 the background is opaque, the title is white and
     * the divider is hidden. At exactly 50dp the background is transparent, the title is black and
     * the divider shows. In between, fraction = distance / 50dp: with 50dp = 150px and distance
     * 45, fraction is 0.3, background alpha is 0.7 and the white title alpha is (0.5 - 0.3) * 2 =
     * 0.4.
     */
    public void headerOffsetChange(float distance) {
        if (distance == 0) {
            backgroundView.setAlpha(1f);
            titleText.setTextColor(Color.parseColor("#FFFFFF"));
            backIcon.setImageResource(R.drawable.wdb_backuser_icon_white_back);
            backIcon.setAlpha(1f);
            titleDivider.setVisibility(View.GONE);
            return;
        }
        // This branch is reached only when distance equals the pixel value of 50dp exactly, which
        // the clamped scroll values supply.
        if (distance == AppUtil.DensityUtil.dip2px(this, 50)) {
            backgroundView.setAlpha(0f);
            titleText.setTextColor(Color.parseColor("#000000"));
            backIcon.setImageResource(R.drawable.wdb_backuser_icon_black_back);
            backIcon.setAlpha(1f);
            titleDivider.setVisibility(View.VISIBLE);
            return;
        }
        float fraction = distance / AppUtil.DensityUtil.dip2px(this, 50);
        backgroundView.setAlpha(1f - fraction);
        titleDivider.setVisibility(View.GONE);
        // Both halves reach alpha 0 at fraction 0.5, so the switch from white to black icons
        // happens while they are invisible.
        if (fraction <= 0.5f) {
            titleText.setTextColor(
                    ScrollUtils.getColorWithAlpha((0.5f - fraction) * 2, Color.parseColor("#FFFFFF")));
            backIcon.setImageResource(R.drawable.wdb_backuser_icon_white_back);
            backIcon.setAlpha((0.5f - fraction) * 2);
            return;
        }
        titleText.setTextColor(
                ScrollUtils.getColorWithAlpha((fraction - 0.5f) * 2, Color.parseColor("#000000")));
        backIcon.setImageResource(R.drawable.wdb_backuser_icon_black_back);
        backIcon.setAlpha((fraction - 0.5f) * 2);
    }


    private int unsaidShopCount;
    private TextView headerTipView;

    /**
     * All header views are removed on every call, and the tip is added back only while the count
     * is positive. The TextView is created once and reused.
     */
    private void updateHeaderTip() {
        recyclerView.removeAllHeadView();
        if (unsaidShopCount <= 0) {
            return;
        }
        if (headerTipView == null) {
            headerTipView = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = AppUtil.DensityUtil.dip2px(this, 10);
            headerTipView.setLayoutParams(lp);
            headerTipView.setGravity(Gravity.CENTER);
        }
        headerTipView.setText(String.format("%s个店主邀请你写回头客说", unsaidShopCount));
        headerTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        headerTipView.setTextColor(Color.WHITE);
        recyclerView.addHeaderView(headerTipView);
    }

    private void resetPaging() {
        isLastPage = false;
        isFirstPage = true;
    }

    /**
     * The phase is chosen by isLastPage: familiar shops until they run out, then bought shops, for
     * pulls and retries alike.
     */
    private void loadData(int pullType) {
        if (!isLastPage) {
            requestShopList(pullType);
        } else {
            loadMoreShops();
        }
    }

    private void requestShopList(final int pullType) {
        final BackUserFamiliarRequest request = new BackUserFamiliarRequest();
        request.limit = PAGE_SIZE;
        // Refresh and init restart at page 1 and re-enable preloading, which a previous failure
        // may have closed.
        if (pullType == REFRESH_TYPE || pullType == INIT_TYPE) {
            request.page = 1;
            pageIndex = 1;
            recyclerView.openPreLoading();
        } else {
            request.page = pageIndex;
        }
        // The counter advances before the response arrives. For example, load-more with pageIndex
        // 3 requests page 3 and moves the counter to 4, and a failure puts it back to 3.
        pageIndex = pageIndex + 1;
        ThorManager.getInstance().getService(BackUserService.class).queryFamiliarShops(request, new ThorLifecycleCallback<BackUserFamiliarResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BackUserFamiliarResponse response) {
                handleResponse(thorStatus, response);
            }

            public void handleResponse(ThorStatus thorStatus, BackUserFamiliarResponse response) {
                // A null response changes nothing, not even the refresh indicator.
                if (response == null) {return;}
                // The unsaid count and the footer reset only apply to a first-page load; later
                // pages keep the existing header and footer.
                if (pullType == REFRESH_TYPE || pullType == INIT_TYPE) {
                    unsaidShopCount = response.unsaidFamiliarShopCount;
                    updateHeaderTip();
                    recyclerView.removeAllFooterView();
                }
                // This flag decides below whether to chain into the bought-shop phase, and it
                // drives later calls to loadData.
                isLastPage = !response.nextPage;
                List<BackUserFamiliarResponse.SayingInfo> dataList = response.items;

                if (pullType == REFRESH_TYPE || pullType == INIT_TYPE) {
                    if (dataList != null && dataList.size() > 0) {
                        // Familiar-shop items are always marked writable, unlike bought-shop
                        // items.
                        for (int i = 0; i < dataList.size(); i++) {
                            dataList.get(i).canWrite = true;
                        }
                        loadingLayout.showNormal();
                        adapter.setNewData(dataList);
                    } else {
                        loadingLayout.showNormal();
                        // An empty list replaces the old items, so a refresh that returns nothing
                        // clears the screen.
                        List<BackUserFamiliarResponse.SayingInfo> response1 = new ArrayList<>();
                        adapter.setNewData(response1);
                    }
                    recyclerView.onRefreshComplete();
                } else {
                    if (dataList != null && dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            dataList.get(i).canWrite = true;
                        }
                        adapter.addData(dataList);
                    }
                }

                // When the familiar list ends, the bought-shop request starts at once, so the list
                // continues without another pull.
                if (isLastPage) {
                    loadMoreShops();
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException thorException) {
                // Preloading is closed so a failed request is not retried automatically on scroll.
                recyclerView.closePreLoading();
                if (pullType == INIT_TYPE) {
                    if (thorException.isNetworkError()) {
                        loadingLayout.showError("网络不太顺畅哦");
                    } else {
                        if (!TextUtils.isEmpty(thorException.getDescription())) {
                            loadingLayout.showError(thorException.getDescription());
                        } else {
                            loadingLayout.showError();
                        }
                    }
                } else {
                    recyclerView.onRefreshComplete();
                    if (pullType == LOAD_MORE_TYPE) {
                        // The request's page number is restored, so the next pull-up asks for the
                        // same page again.
                        pageIndex = request.page;
                    }
                    if (!TextUtils.isEmpty(thorException.getDescription())) {
                        ToastUtils.show(BackUserWriteActivity.this,
                                thorException.getDescription());
                    } else {
                        ToastUtils.show(BackUserWriteActivity.this, "获取数据失败，请稍后重试！");
                    }
                }
            }

        });
    }

    /**
     * Second phase: bought shops are appended after the familiar ones and marked not writable.
     */
    private void loadMoreShops() {
        BackUserFamiliarRequest request = new BackUserFamiliarRequest();
        request.limit = PAGE_SIZE;
        // The first call of a phase, which resetPaging can restore, starts at page 1 whatever
        // loadMorePage holds.
        if (isFirstPage) {
            request.page = 1;
            loadMorePage = 1;
        } else {
            request.page = loadMorePage;
        }
        isFirstPage = false;
        ThorManager.getInstance().getService(BackUserService.class).queryBoughtShops(request, new ThorLifecycleCallback<BackUserFamiliarResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BackUserFamiliarResponse response) {
                handleResponse(thorStatus, response);
            }

            public void handleResponse(ThorStatus thorStatus, BackUserFamiliarResponse response) {
                if (response == null) {return;}
                List<BackUserFamiliarResponse.SayingInfo> dataList = response.items;
                // Only when neither phase produced any item does the whole screen switch to the
                // empty message, with backType set to 0.
                if ((dataList == null || dataList.size() <= 0) && adapter.getCount() == 0) {
                    backType = 0;
                    loadingLayout.showImageMessage("你还没有买过的店铺哦", R.drawable.wdb_backuser_repursay_empty);
                    return;
                }
                if (dataList != null && dataList.size() > 0) {
                    for (int i = 0; i < dataList.size(); i++) {
                        dataList.get(i).canWrite = false;
                    }
                    // When no familiar items were shown, the pull state is completed here before
                    // the first bought-shop items appear.
                    if (adapter.getCount() == 0) {
                        recyclerView.onRefreshComplete();
                    }
                    adapter.addData(dataList);
                    // With more pages, auto loading resumes and the counter advances. On the last
                    // page, auto loading pauses and an end footer is added.
                    if (response.nextPage) {
                        recyclerView.onAutoLoadingFinish();
                        loadMorePage = loadMorePage + 1;
                    } else {
                        recyclerView.pauseAutoLoading();
                        View emptyView = LayoutInflater.from(BackUserWriteActivity.this).inflate(R.layout.wdb_backuser_footer_empty_view, null, false);
                        recyclerView.addFooterView(emptyView);
                    }
                } else {
                    // An empty page after existing items just stops further auto loading.
                    recyclerView.pauseAutoLoading();
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException thorException) {
                // loadMorePage is not advanced on failure, so the next pull-up repeats the same
                // page.
                recyclerView.closePreLoading();
                recyclerView.onAutoLoadingFinish();
                if (!TextUtils.isEmpty(thorException.getDescription())) {
                    ToastUtils.show(BackUserWriteActivity.this, thorException.getDescription());
                } else {
                    ToastUtils.show(BackUserWriteActivity.this, "获取数据失败，请稍后重试！");
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> property = new HashMap<>();
        // Sends the current backType, which is 0 only after both phases came back empty.
        property.put("backType", backType + "");
        WDUT.updatePageProperties(property);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops message routes from reaching this activity after it is destroyed.
        WDMessager.getInstance().unregister(this);
    }

    private Set<String> shopIdSet = new HashSet<>();

    @WDSubscribe(route = "backuser_write_data_fresh")
    public void freshData(WDMessage msg) {
        if (msg.getValue() instanceof BackUserWriteDataEvent) {
            BackUserWriteDataEvent freshData = (BackUserWriteDataEvent) msg.getValue();
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (freshData.shopId.equals(adapter.getData().get(i).shop.shopId)) {
                    if (adapter.getData().get(i).saying == null) {
                        ListSayingResponse.Saying saying = new ListSayingResponse.Saying();
                        saying.id = freshData.sayId;
                        saying.imgList = freshData.imgs;
                        saying.text = freshData.text;
                        adapter.getData().get(i).saying = saying;
                        adapter.notifyDataSetChanged();
                        unsaidShopCount--;
                        updateHeaderTip();
                    } else {
                        adapter.getData().get(i).saying.text = freshData.text;
                        adapter.getData().get(i).saying.imgList = freshData.imgs;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @WDSubscribe(route = "backuser_write_data_clear")
    public void clearData(WDMessage msg) {
        if (msg.getValue() instanceof BackUserWriteDataEvent) {
            BackUserWriteDataEvent freshData = (BackUserWriteDataEvent) msg.getValue();
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).saying != null && adapter.getData().get(i).saying.id == freshData.sayId) {
                    adapter.getData().get(i).saying = null;
                    adapter.notifyDataSetChanged();
                    unsaidShopCount++;
                    updateHeaderTip();
                }
            }
        }
    }


    @WDSubscribe(route = "backuser_write_ignore_refresh")
    public void refreshAfterIgnore(WDMessage msg) {
        if (msg.getValue() instanceof BackUserWriteDataEvent) {
            BackUserWriteDataEvent event = (BackUserWriteDataEvent) msg.getValue();
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (event.shopId.equals(adapter.getData().get(i).shop.shopId)) {
                    unsaidShopCount--;
                    updateHeaderTip();
                    adapter.getData().get(i).canWrite = false;
                    adapter.notifyDataSetChanged();

                }
            }
        }
    }


    @Override
    public void finish() {
        // As on the success screen, ActivityStore is told about the finish before the activity
        // closes.
        ActivityStore.detectAppTask(this);
        super.finish();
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

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // The record comes before super because the super call's result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
