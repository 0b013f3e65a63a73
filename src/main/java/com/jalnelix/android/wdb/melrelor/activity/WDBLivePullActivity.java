/*
 * Hosts a vertically paged list of live rooms, starting from the room id in the launch parameters
 * and filling in more rooms from a recommendation list fetched every minute. readIntentParams
 * stores the requested room in the shared LiveRoomState and clears its history and recommendation
 * data. initViewPager then shows that single room. Each fetch publishes new ids to
 * getKeywordsData(), and the observer from observeRecommendList merges them after the watch
 * history to rebuild the pager. Polling only runs once setbForbidSlideFlag(false) has been called
 * and the activity is resumed, and it stops in onPause and onDestroy.
 */
package com.jalnelix.android.wdb.melrelor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenvolin.lib.design.utils.DensityUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.util.NetWorkChangeUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.helper.WDBEdgeToEdge;
import com.jalnelix.android.wdb.melrelor.LiveViewPager.ViewPager;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.model.IntentModel;
import com.jalnelix.android.wdb.melrelor.bean.result.RecommendListItem;
import com.jalnelix.android.wdb.melrelor.bean.result.RecommendListResponse;
import com.jalnelix.android.wdb.melrelor.widget.LivePullHeader;
import com.jalnelix.android.wdb.melrelor.widget.VerticalViewPager;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import melrelor.adapter2.LivePagerAdapter;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.admin.LiveUtils;
import melrelor.api4.ApiCallback;
import melrelor.dedup.LiveRoomViewModel;

public class WDBLivePullActivity extends DefaultActivity implements IForbidPage {

    /**
     * Delay in milliseconds between two recommendation fetches, used by pullRunnable to reschedule
     * itself.
     */
    public static final int RECOMMENDLIST_TIME  = 60000;

    //引导布局
    private WdImageView guideView;
    private View guideBgView;
    private LiveRoomViewModel viewModel;
    private Handler handler = new Handler();
    private SmartRefreshLayout refreshLayout;
    private VerticalViewPager viewPager;
    private ArrayList<String> playList;
    private String currentLiveId ="";
    /**
     * Starts true, so startPullRecommendList posts nothing until a caller clears it through
     * setbForbidSlideFlag(false).
     */
    private boolean forbidSlide = true;//是否禁止滑动
    private LivePagerAdapter pagerAdapter;
    /**
     * Set by onConfigurationChanged and read by the refresh hints, so those toasts are skipped
     * while the landscape view is showing.
     */
    private boolean isLandScape = false;
    /**
     * Makes sure the page change listener is only registered once, because onNewIntent runs
     * initViewPager again on the same pager.
     */
    private boolean pageListenerAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Log.i("WDBLivePullActivity ", "Activity savedInstanceState not null");
        }
        // The saved state is logged above but not passed on, so the super class restores nothing
        // from a previous instance, including fragments.
        super.onCreate(null);

        int itemWidth = AppUtil.getScreenWidth(getApplicationContext());
        // Width-derived layout values: with a 1080 px width, likeHeight is 1080*7/16 = 472, which
        // is then raised to 200 dp (600 px at density 3). identifyLeft is 675 and followMinLeft is
        // 810.
        int likeHeight = itemWidth * 7 / 16;
        int minWidth = DensityUtils.dip2px(this, 200f);
        int identifyLeft = itemWidth * 5 / 8;
        int followMinLeft = itemWidth * 3 / 4;

        if (likeHeight < minWidth) {
            likeHeight = minWidth;
        }

        // These values go into the shared LiveRoomState through these setters, so other code can
        // read them from there.
        LiveRoomState.getInstance().setIdentityStatus(identifyLeft);
        LiveRoomState.getInstance().setLikeCount(likeHeight);
        LiveRoomState.getInstance().setFansCount(followMinLeft);
        viewModel = ViewModelProviders.of(this).get(LiveRoomViewModel.class);

        setupWindowFlags();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        setContentView(R.layout.wdb_live_activity_list);

        readIntentParams();
        // readIntentParams calls finish() when there is no usable id, so view setup and observers
        // are skipped for an activity that is closing.
        if (isFinishing()) {
            return;
        }
        initRefreshLayout();
        initViewPager();

        observeRecommendList();
        registerNetworkObserver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentParams();
        // Builds a new adapter holding only the new intent's room id, replacing any list shown
        // before.
        initViewPager();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Picks the layout by whether the full-screen horizontal view is visible, not by
        // newConfig's orientation, and leaves isLandScape unchanged when no primary fragment
        // exists.
        LiveFragment fragment = pagerAdapter.getPrimaryFragment();
        if (fragment != null) {
            if (findView(R.id.live_h_full_view).getVisibility() == View.VISIBLE) {
                fragment.showLandscapeView();
                isLandScape = true;
            } else {
                fragment.showPortraitView();
                isLandScape = false;
            }
        }
    }

    public boolean isLiveLandScape() {
        return isLandScape;
    }

    private NetWorkChangeUtil.NetWorkChangeObserver networkObserver;
    /**
     * The observer is created once and reused, and onDestroy removes it from NetWorkChangeUtil
     * again.
     */
    private void registerNetworkObserver(){
        if (networkObserver == null) {
            networkObserver = new NetWorkChangeUtil.NetWorkChangeObserver() {
                @Override
                public synchronized void observe(NetWorkChangeUtil.NetStatus netStatus) {
                    // Shows a warning toast about non-WiFi data use whenever the new network
                    // status counts as metered.
                    if (NetWorkChangeUtil.isFlow()) {
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), "当前为非WIFI环境，请注意流量消耗");
                    }
                }
            };
        }

        NetWorkChangeUtil.getInstance().addObserver(networkObserver,this);
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.smart_refresh);
        viewPager = findViewById(R.id.viewPager);
        LivePullHeader header = new LivePullHeader(this);
        // The pull gestures never load data. After a 100 ms delay they only show a hint toast, end
        // the animation and record a slide event with 0.
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setReboundDuration(200);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                WDBLivePullActivity.this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public synchronized void run() {
                        try {
                            // Any null in this chain of getters throws and is caught below, so the
                            // toast is skipped but finishLoadMore still runs.
                            if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getOfficialRec() == 1
                                    && !isLiveLandScape()) {
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "没有更多的直播啦~");
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        WDBLivePullActivity.this.refreshLayout.finishLoadMore();
                        LiveTracker.trackSlideClick(LiveRoomState.getInstance(), 0);
                    }
                }, 100);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                WDBLivePullActivity.this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public synchronized void run() {
                        try {
                            if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getOfficialRec() == 1
                                    && !isLiveLandScape()) {
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "换个方向滑动试试吧~");
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        // Must always run, or the header stays in its refreshing state.
                        WDBLivePullActivity.this.refreshLayout.finishRefresh();
                        LiveTracker.trackSlideClick(LiveRoomState.getInstance(), 0);
                    }
                }, 100);
            }
        });
    }

    private void initViewPager() {
        // The list is rebuilt with only the room from the intent model, which readIntentParams has
        // just set.
        playList = new ArrayList<>();
        playList.add(LiveRoomState.getInstance().getIntentModel().getWdId());
        pagerAdapter = new LivePagerAdapter(getSupportFragmentManager());
        // A new adapter is made on every call. The listener below reads the pagerAdapter field, so
        // it always uses the current adapter.
        viewPager.setAdapter(pagerAdapter);

        if (playList != null && playList.size() > 0) {
            viewPager.setCurrentItem(0);
            updateRefreshEnable(0);
        }
        pagerAdapter.setTitles(playList);
        pagerAdapter.refreshData();
        if (pageListenerAdded) {
            return;
        }
        pageListenerAdded = true;
        // Registered only once. Selecting a page updates which pull gestures are allowed and makes
        // that page's id the current room.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateRefreshEnable(position);
                if (pagerAdapter == null) {
                    return;
                }
                currentLiveId = pagerAdapter.getTitles().get(position);
                LiveTracker.trackSlideClick(LiveRoomState.getInstance(), 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Only the list ends allow gestures. With one room, both pull-down and pull-up work. The last
     * page allows only pull-up load-more, the first only pull-down refresh, and middle pages
     * neither. In landscape the current settings are left as they are.
     */
    private void updateRefreshEnable(int position){
        if (refreshLayout != null && playList != null) {
            if (LiveUtils.isLiveLandscape(this)) {
                return;
            }
            if (playList.size() == 1) {
                refreshLayout.setEnableAutoLoadMore(true);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.setEnableRefresh(true);
            } else if (position == playList.size() - 1) {
                refreshLayout.setEnableAutoLoadMore(true);
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.setEnableRefresh(false);
            } else if (position == 0) {
                refreshLayout.setEnableAutoLoadMore(false);
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.setEnableRefresh(true);
            } else {
                refreshLayout.setEnableAutoLoadMore(false);
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.setEnableRefresh(false);
            }
        }
    }

    private void readIntentParams() { //读取参数
        // The raw value is turned into a String by appending "", and a missing key becomes "".
        String uid =  mParams.get("id") == null ? "" : mParams.get("id") + "";
        String source = mParams.get("source");
        String duid = mParams.get("duid");
        String adsk = mParams.get("adsk");
        // A missing, empty or all-blank id ends the activity.
        if (TextUtils.isEmpty(uid.trim())) {
            Log.i("WDBLivePullActivity ", "Activity finish");
            finish();
            return;
        }

        // A non-empty adsk stores the room id as coupon text and adsk as coupon title.
        if (!TextUtils.isEmpty(adsk)) {
            LiveRoomState.getInstance().setCouponText(uid);
            LiveRoomState.getInstance().setCouponTitle(adsk);
        }

        // currentLiveId is what applyPlayList looks for to keep the same room selected after the
        // list is rebuilt.
        currentLiveId = uid;
        IntentModel intentModel = new IntentModel(uid, source, duid, false, adsk);
        intentModel.setShareReported(false);
        LiveRoomState.getInstance().setIntentModel(intentModel);
        // History and recommendations are reset to empty lists. The keywords observer returns
        // early on an empty list, so this does not rebuild the pager.
        LiveRoomState.getInstance().getHistoryData().setValue(new ArrayList<>());
        LiveRoomState.getInstance().getKeywordsData().setValue(new ArrayList<>());
    }

    public void setbForbidSlideFlag(boolean flag) {
        forbidSlide = flag;
    }

    /**
     * Only acts for the room the activity was opened with, and any other id is ignored. For that
     * room it shows the guide and starts polling.
     */
    public void doFragmentAction(String wdId) {
        if (LiveRoomState.getInstance().getIntentModel() == null) {
            return;
        }
        if (LiveRoomState.getInstance().getIntentModel().getWdId() == null) {
            return;
        }
        if (!wdId.equals(LiveRoomState.getInstance().getIntentModel().getWdId())) {
            return;
        }

        showGuideView();
        startPullRecommendList();
    }

    public void startPullRecommendList() {
        // Removing first keeps only one pending pull, so repeated calls from onResume and
        // doFragmentAction do not stack up pollers.
        handler.removeCallbacks(pullRunnable);
        if (!forbidSlide) {
            handler.postDelayed(pullRunnable, 100);
        }
    }

    public void showGuideView() {
        final SharedPreferences preferences = getSharedPreferences("wdb_live", MODE_PRIVATE);
        long liveGuideTime = preferences.getLong("live_guide_time", 0L);

        // The guide shows if more than 7 days (604,800,000 ms) have passed since it was last
        // dismissed. The default of 0 shows it on first use, and Math.abs also shows it if the
        // clock was set back by more than a week.
        boolean needShow = Math.abs(System.currentTimeMillis() - liveGuideTime) > 7 * 24 * 60 * 60 * 1000;

        guideView = findViewById(R.id.live_guide);
        guideBgView = findViewById(R.id.live_guide_bg);
        guideBgView.setVisibility(needShow ? View.VISIBLE : View.GONE);
        if (needShow) {
            guideView.load(R.drawable.wdb_live_guide);
        }

        // Any touch hides the guide, clears the shown flag and stores the dismissal time, which
        // starts the next 7-day wait.
        guideBgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public synchronized boolean onTouch(View v, MotionEvent event) {
                guideBgView.setVisibility(View.GONE);
                LiveRoomState.getInstance().getShownData().setValue(false);
                preferences.edit().putLong("live_guide_time", System.currentTimeMillis()).apply();
                return true;
            }
        });

        // Publishes whether the guide is visible so other observers of getShownData() can react.
        if (guideBgView.getVisibility() == View.VISIBLE) {
            LiveRoomState.getInstance().getShownData().setValue(true);
        } else {
            LiveRoomState.getInstance().getShownData().setValue(false);
        }
    }

    //拉取推荐列表
    protected void fetchRecommendList() {
        // Ids that are null, empty or only whitespace are dropped. The rest are published in order
        // to getKeywordsData(), which triggers applyPlayList. Errors are ignored, so the current
        // list stays until the next poll.
        viewModel.loadRecommendList(new ApiCallback<RecommendListResponse>() {
            @Override
            public void onSuccess(RecommendListResponse result, int statusCode,ThorStatus status) {
                if (result == null) {
                    return;
                }

                if (result.getLiveIds() == null) {
                    return;
                }
                List<String> recommendList = new ArrayList<>();
                String content = "";
                for (RecommendListItem recommendListItem : result.getLiveIds()) {
                    if (!TextUtils.isEmpty(recommendListItem.getId())
                            && !TextUtils.isEmpty(recommendListItem.getId().trim())) {
                        content += " " + recommendListItem.getId() + " ";
                        recommendList.add(recommendListItem.getId());
                    }
                }
                Log.i("RecommendList","拉取列表 "+content);
                LiveRoomState.getInstance().getKeywordsData().setValue(recommendList);
            }

            @Override
            public void onError(int code, ThorException exception) {
            }
        });
    }

    //处理推荐列表问题
    private void observeRecommendList() {
        LiveRoomState.getInstance().getKeywordsData().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> recommendList) {
                applyPlayList(recommendList);
            }

            // Watch history comes first, then the recommended ids not already in it, in their
            // order. For example, history [a, b] and recommendations [b, c, d] give [a, b, c, d].
            // The pager then selects currentLiveId's index, or 0 if it is not found.
            public synchronized void applyPlayList(List<String> recommendList) {
                try {
                    if (recommendList == null) {
                        return;
                    }
                    if (recommendList != null && recommendList.size() == 0) {
                        return;
                    }
                    List<String> hasPlayList = LiveRoomState.getInstance().getHistoryData().getValue();
                    // playList is cleared and refilled in place rather than replaced. Any
                    // exception in this rebuild is caught below and logged.
                    playList.clear();
                    if (hasPlayList == null) {
                        hasPlayList = new ArrayList<>();
                        // A missing history is stored back as an empty list, so later reads of
                        // getHistoryData() get a list.
                        LiveRoomState.getInstance().getHistoryData().setValue(hasPlayList);
                    }

                    String content = "";
                    for (String item : hasPlayList) {
                        content += " "+item+" ";
                    }
                    Log.i("RecommendList","观看历史"+content);
                    playList.addAll(hasPlayList);
                    if (hasPlayList != null) {
                        for (String item : recommendList) {
                            if (!hasPlayList.contains(item)) {
                                playList.add(item);
                            }
                        }
                        Log.i("RecommendList","hasPlayList != null ");
                    } else {
                        Log.i("RecommendList", "hasPlayList == null ");
                        LiveRoomState.getInstance().getHistoryData().setValue(new ArrayList<String>());
                        playList.addAll(recommendList);
                    }

                    if (pagerAdapter != null) {
                        int currentItem = 0;
                        for (int i = 0; i < playList.size(); i++) {
                            if (currentLiveId.equals(playList.get(i))) {
                                currentItem = i;
                                break;
                            }
                        }
                        Log.i("RecommendList","选中位置 "+currentItem);
                        pagerAdapter.setTitles(playList);
                        updateRefreshEnable(currentItem);
                        if (currentItem < playList.size()) {
                            viewPager.setCurrentItem(currentItem);
                        }
                        pagerAdapter.refreshData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming restarts polling, subject to the forbidSlide check in startPullRecommendList.
        startPullRecommendList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pending pull so no fetches run while the activity is in the background.
        handler.removeCallbacks(pullRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pullRunnable);
        handler.removeCallbacksAndMessages(null);
        // The handler is set to null after removing all its callbacks, so any pull still running
        // would find no handler to repost to.
        handler = null;

        //移除网络监听回调
        if (networkObserver != null){
            NetWorkChangeUtil.getInstance().removeObserver(networkObserver,this);
        }
    }


    /**
     * Fetches once, then schedules itself again RECOMMENDLIST_TIME ms later, so one post keeps
     * polling going until its callbacks are removed.
     */
    private Runnable pullRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            fetchRecommendList();
            handler.postDelayed(pullRunnable, RECOMMENDLIST_TIME);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                LiveFragment fragment = pagerAdapter.getPrimaryFragment();
                if (fragment != null) {
                    // When the live info's screen status is 1 and the horizontal full view is not
                    // visible, Back forces portrait and skips the super call, so the default back
                    // handling does not run. Missing data throws and is caught, and Back then
                    // behaves normally.
                    if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getScreenStatus() == 1) {
                        View liveHView = findView(R.id.live_h_full_view);
                        if (liveHView != null && liveHView.getVisibility() == View.VISIBLE) {
                            //横屏
                        } else {
                            //不管直播横屏还是照片墙横屏
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            return false;
                        }
                    }
                    // A hidden fragment page is shown again on Back instead of leaving the
                    // activity.
                    if (fragment.isPageHidden()) {
                        fragment.setPageHidden(false);
                        return false;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void setupWindowFlags() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the layout draw under the system bars, and WDBEdgeToEdge then sets up edge-to-edge
        // drawing for the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WDBEdgeToEdge.enable(getWindow());
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar height dimension by name and returns 0 when the
        // resource is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void finish() {
        // Both finish and the start methods below report to ActivityStore. In
        // startActivityIfNeeded the record happens before the super call, while in the other two
        // it happens after.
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
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
