/*
 * Shows a buyer-tips home page: a header image, a search bar and a tab strip over a ViewPager with
 * one list fragment per content tag. onCreate binds views and reads itemsId, then loadData fires
 * two requests: one builds fragments, adapter and tabs from the tag list, the other fills the
 * search hint. Each fragment reports its scroll distance through onParallaxScroll, and
 * applyParallax moves, fades and recolors the header from it. Switching pages reapplies that
 * effect with the new page's stored offset. Tab taps and swipes are logged apart using two flags
 * set from the pager's scroll states.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsHomeListRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsHomeLikeListResponse;
import com.jalnelix.android.wdb.buyertip.bean.response.ShadowWordResponse;
import com.jalnelix.android.wdb.buyertip.fragment.BuyerTipsHomeFragment;
import com.jalnelix.android.wdb.buyertip.widget.BuyerTipHomeTabLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.api6.BuyerTipsApi;
import melrelor.buyertip.AppUtil2;
import melrelor.buyertips.HomeTabPagerAdapter;

public class BuyerTipsHomeActivity extends DefaultActivity implements ParallaxScrollListener {

    private BuyerTipHomeTabLayout tabLayout;
    private ViewPager viewPager;
    private WDLoadingLayout loadingLayout;
    private LinearLayout writeLayout;
    private View topWrapLayout;
    private View titleLayout;
    private ImageView backIcon;
    private ImageView titleIcon;
    private WdImageView headImage;
    /**
     * Holds the last hot-word result, possibly null; openSearch reads it later, so it is kept even
     * when the request succeeded with no body.
     */
    private ShadowWordResponse shadowWordResponse;//用于存取搜索热词

    /**
     * Taken from the page parameters and handed only to the first tab's fragment.
     */
    private String itemsId;
    /**
     * Filled by createFragments in tag order, so index i matches pager page i and tab i.
     */
    private List<BuyerTipsHomeFragment> fragments = new ArrayList<>();

    private View searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_home_page);
        // Views are bound first because loadData's callbacks and bindListener both use them.
        initView();
        readItemsId();
        loadData();
        bindListener();
    }

    /**
     * 初始化view、设置各view的高度
     * */
    private void initView() {
        searchLayout =findViewById(R.id.tip_home_search_layout);
        searchTarget = findViewById(R.id.tip_home_search_target);
        searchHint = findViewById(R.id.tip_home_search_hint);
        loadingLayout = findViewById(R.id.loading_layout);
        writeLayout = findViewById(R.id.write_layout);
        backIcon = findViewById(R.id.back_icon);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        titleIcon = findViewById(R.id.title_icon);

        headImage = findViewById(R.id.iv_buyer_tips_home_head);
        titleLayout = findViewById(R.id.layout_buyer_tips_home_title);
        topWrapLayout = findViewById(R.id.wrap_buyer_tips_home_top);
        // Sizes the top spacer to the status bar height so the title sits below it on this
        // full-screen page.
        topWrapLayout.getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);
        RelativeLayout.LayoutParams loadingLayoutParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
        // Starts the loading layout 70dp plus the status bar height down, the same base value
        // applyParallax restores at scroll zero.
        loadingLayoutParams.topMargin = AppUtil2.DensityUtil.dpToPx(this, 70) + WDBStatusBarUtils.getStatusBarHeight(this);
    }

    /**
     * 读取页面参数中的itemsId
     * */
    private void readItemsId() {
        // Leaves itemsId null when there are no page parameters.
        if(mParams != null && mParams.size() != 0){
            itemsId = mParams.get("itemsId");
        }
    }

    private void loadData() {
        BuyerTipsHomeListRequest request = new BuyerTipsHomeListRequest();
        // Asks only for the first page of 30; no later page is requested here.
        request.page = 1;
        request.pageSize = 30;
        loadingLayout.showLoading();
        ThorManager.getInstance().getService(BuyerTipsApi.class).queryByTagLike(request, new ThorLifecycleCallback<BuyerTipsHomeLikeListResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, BuyerTipsHomeLikeListResponse response) {
                // A success with no body counts as an error, so the retry view appears.
                if(response == null){
                    loadingLayout.showError();
                    return;
                }
                if(!TextUtils.isEmpty(response.backgroundPic)){
                    headImage.load(response.backgroundPic);
                }else {
                    headImage.load(R.drawable.wdb_buyer_tips_home_head_default_bg);
                }
                // The whole tab UI is built only after this response arrives, so tabs appear only
                // after the first successful load.
                setupTabs(response.contentTagList);
                writeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.commitClickEvent("experience_write");
                        // The write page opens only when the login check returns true.
                        if (AppUtil2.ensureLoggedIn((Context) BuyerTipsHomeActivity.this, (Handler) null)){
                            // Falls back to a fixed page when the server sends no link, and writes
                            // it back into the response so later clicks reuse it.
                            if (TextUtils.isEmpty(response.jumpUrl)) {
                                response.jumpUrl = "https://h5.shop.example/m/shop/buyer-experience.html?disableHeaderRefresh=1";
                            }
                            HybridClient.request(BuyerTipsHomeActivity.this, response.jumpUrl);
                        }
                    }
                });
                loadingLayout.showNormal();;
            }

            @Override
            public void onFailureWithLifecycle(ThorException ex) {
                // Network failures get a specific message; other failures show the layout's
                // default error.
                if(ex.isNetworkError()){
                    loadingLayout.showError("网络不太顺畅哦");
                }else {
                    loadingLayout.showError();
                }
            }
        });
        //获取搜索热词
        ThorManager.getInstance().getService(BuyerTipsApi.class).getHotShadowWord(new ThorLifecycleCallback<ShadowWordResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, ShadowWordResponse response) {
                shadowWordResponse = response;
                if(response != null){
                    // Shows the server's display keyword; a null body or a failure falls back to
                    // the same local hint text.
                    searchHint.setText(response.showKeyword);
                }else {
                    searchHint.setText("寻找感兴趣的心得");
                }
            }
            @Override
            public void onFailureWithLifecycle(ThorException ex) {
                searchHint.setText("寻找感兴趣的心得");
            }
        });

    }

    /**
     * tab布局
     * */
    private void setupTabs(final List<BuyerTipsHomeTagBean> tagList) {
        createFragments(tagList);
        // The adapter receives the same fragment list and tag list, so its page count follows
        // tagList.
        viewPager.setAdapter(new HomeTabPagerAdapter(getSupportFragmentManager(), fragments, tagList));
        // Keeps every page alive, so each fragment's stored scrollOffset stays valid when its page
        // is selected again.
        viewPager.setOffscreenPageLimit(tagList.size());//设置预加载fragment的数量,防止频繁创建
        tabLayout.scheduleInit();
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // set after this call.
        tabLayout.setupWithViewPager(viewPager);
        //切换第一个Tab为大号加粗
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if(tab != null && tab.getCustomView() != null){
                    TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setTextSize(Dimension.SP, 17);
                }
            }
        });

        // Relies on the tab count equalling tagList.size(), since tabs come from the adapter built
        // on that list.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(getTabView(tagList.get(i).name));
                if (tab.getCustomView() != null) {
                    View tabView = (View) tab.getCustomView().getParent();
                    // Stores the tab index on the tab's container view.
                    tabView.setTag(i);
                }
            }
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the custom indicator continuously as the pager scrolls between positions.
                tabLayout.updateIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // isSettling is true only when a settle follows a drag, so this logs a swipe with
                // moveType 1; a tap that scrolls the pager is not logged here.
                if(isSettling && tabLayout != null){
                    TabLayout.Tab tab = tabLayout.getTabAt(position);
                    if(tab != null && !TextUtils.isEmpty(tab.getText())){
                        String tabName = tab.getText().toString();
                        NullMap<String, String> map = new NullMap<>();
                        map.put("tabName",tabName);
                        map.put("moveType",String.valueOf(1));
                        WDUT.commitClickEvent("experience_tab",map);
                    }
                }
                if (fragments != null && fragments.size() > position) {
                    // Reapplies the header effect with the new page's own scroll offset, so the
                    // header matches the list now shown.
                    applyParallax(fragments.get(position).scrollOffset, ParallaxStatus.middle);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Flag order: DRAGGING sets isDragging; SETTLING after a drag sets isSettling;
                // IDLE, or SETTLING without a drag, clears both.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isDragging = true;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING && isDragging) {
                    isSettling = true;
                } else {
                    isDragging = false;
                    isSettling = false;
                }
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    // Selected tabs become 17sp bold, unselected ones go back to 15sp normal.
                    textView.setTextSize(Dimension.SP, 17);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                // During a swipe the page listener does the logging, so this return keeps each
                // swipe from being counted twice.
                if (isDragging) {
                    return;
                }

                // Reached on a tap or on the first selection, and logged with moveType 0.
                NullMap map = new NullMap();
                map.put("tabName", tab.getText() + "");
                map.put("moveType", String.valueOf(0));
                WDUT.commitClickEvent("experience_tab", map);
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    textView.setTextSize(Dimension.SP, 15);
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * 生产各tabFragment
     */
    private void createFragments(List<BuyerTipsHomeTagBean> tagList) {
        for (int i = 0; i < tagList.size(); i++) {
            BuyerTipsHomeFragment fragment = BuyerTipsHomeFragment.newInstance(tagList.get(i));
            // Only the first tab shows the banner and receives itemsId.
            if(i == 0){
                fragment.setShowBanner(true);
                fragment.setTopicIds(itemsId);
            }else {
                fragment.setShowBanner(false);
            }
            // Every fragment reports its scroll to this activity, which drives applyParallax.
            fragment.setParallaxScrollListener(this);
            fragments.add(fragment);
        }
    }

    /**
     * Both flags are written only by onPageScrollStateChanged and read by the page and tab
     * listeners.
     */
    private boolean isDragging = false;
    private boolean isSettling = false;

    public View getTabView(String title) {
        // Inflated with no parent; TabLayout takes the view as the tab's custom view.
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_tab_item, null);
        TextView txt_title = view.findViewById(R.id.tv_tab_title);
        txt_title.setText(title);
        return view;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onParallaxScroll(int scrollValue, ParallaxStatus isDying) {
        //处理滚动
        Log.e("onParallaxScroll", scrollValue + "");
        // Fragments pass integer scroll values; page switches call applyParallax directly with the
        // stored offset.
        applyParallax(scrollValue, isDying);
    }

    /**
     * 根据头部滚动距离处理视差效果
     */
    private void applyParallax(float scrollValue, ParallaxStatus isDying) {
        // Zero means fully expanded: every translation, alpha, padding, color and icon goes back
        // to its white-on-image state and parallaxState goes back to 0.
        if (scrollValue == 0) {
            RelativeLayout.LayoutParams loadingLayoutParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
            loadingLayoutParams.topMargin = AppUtil2.DensityUtil.dpToPx(this, 70) + AppUtil2.getStatusBarHeight(this);
            searchLayout.setTranslationY(0);
            searchLayout.setPadding(AppUtil2.DensityUtil.dpToPx(this, 21),searchLayout.getPaddingTop(),searchLayout.getPaddingRight(),searchLayout.getPaddingBottom());
            titleIcon.setTranslationY(0);
            headImage.setTranslationY(0);
            headImage.setAlpha(1f);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    TextView tv = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    tv.setTextColor(Color.parseColor("#FFFFFF"));
                    titleIcon.setImageResource(R.drawable.wdb_buyer_tips_home_title_white_icon2);
                    backIcon.setImageResource(R.drawable.wdb_buyer_tips_white_back);
                }
            }
            titleLayout.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            tabLayout.setBackground(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            tabLayout.useWhiteIcon();
            parallaxState = 0;
        } else {
            // The fade distance is 150dp; pos_percent is scrollValue divided by it in pixels.
            // Where 150dp is 450px, a scroll of 225 gives pos_percent 0.5, header alpha 0.5, and
            // header, title icon and search bar moved up 56.25px.
            int offset = AppUtil2.DensityUtil.dpToPx(this, 150);

            // Elements move up at a quarter of the list's scroll speed.
            float parallaxSpeed = 0.25f;
            float pos_x = -(scrollValue * parallaxSpeed);
            float pos_percent = (scrollValue / offset);
            headImage.setTranslationY(pos_x);
            headImage.setAlpha(1 - pos_percent);
            titleIcon.setTranslationY(pos_x);
            searchLayout.setTranslationY(pos_x);
            // Left padding grows from 21dp toward 51dp as pos_percent reaches 1; at 0.5 it is
            // 36dp.
            searchLayout.setPadding(AppUtil2.DensityUtil.dpToPx(this, 21 + 30 * pos_percent),searchLayout.getPaddingTop(),searchLayout.getPaddingRight(),searchLayout.getPaddingBottom());
            RelativeLayout.LayoutParams loadingLayoutParams = (RelativeLayout.LayoutParams) loadingLayout.getLayoutParams();
            // Pulls the loading layout up by the same quarter-speed offset, so it tracks the
            // header.
            loadingLayoutParams.topMargin = AppUtil2.DensityUtil.dpToPx(this, 70) + AppUtil2.getStatusBarHeight(this) - (int) (scrollValue * parallaxSpeed);
            Log.e("onParallaxScroll_status", isDying.toString());
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null && tab.getCustomView() != null) {
                    // The first half of the fade dims white tab text to clear (pos_percent 0.25
                    // gives alpha 0.5). The second half raises black text from clear (0.75 gives
                    // alpha 0.5) and switches to dark icons.
                    if (pos_percent <= 0.5) {
                        TextView tv = tab.getCustomView().findViewById(R.id.tv_tab_title);
                        tv.setTextColor(ScrollUtils.getColorWithAlpha((0.5f - pos_percent) * 2, Color.parseColor("#FFFFFF")));
                        titleIcon.setImageResource(R.drawable.wdb_buyer_tips_home_title_white_icon2);
                        backIcon.setImageResource(R.drawable.wdb_buyer_tips_white_back);
                        tabLayout.useWhiteIcon();
                    } else {
                        TextView tv = tab.getCustomView().findViewById(R.id.tv_tab_title);
                        tv.setTextColor(ScrollUtils.getColorWithAlpha((pos_percent - 0.5f) * 2, Color.parseColor("#000000")));
                        backIcon.setImageResource(R.drawable.wdb_buyer_tips_back_icon);
                        tabLayout.useDefaultIcon();
                    }
                }
            }
            // Any non-zero scroll counts as collapsed; openSearch reports this value as the
            // location.
            parallaxState = 1;
        }
    }

    @Override
    public void finish() {
        // Reports to ActivityStore before the base finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }


    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start path reports to ActivityStore after the base call; the existing note explains
        // why one override covers the startActivity overloads.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options); // 发起startActivity的不同重载都会调用这个方法
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, @Nullable Bundle options) {
        // Here the record is made before the base call, whose result is returned unchanged.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    protected boolean isFullScreen() {
        // Tells the base class the page is full screen, which is why initView pads the top by the
        // status bar height.
        return true;
    }

    private int parallaxState = 0;//头部滑动状态 0-初始化状态  1-折叠状态
    private View searchTarget;
    private TextView searchHint;

    private void bindListener() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object o) {
                // Retry reruns both requests, including the tab setup on success.
                loadData();
            }
        });

        searchTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
    }

    private void openSearch(){
        NullMap<String, Object> params = new NullMap<>();
        // Sends 0 when the header is expanded and 1 when collapsed.
        params.put("location", String.valueOf(parallaxState));
        WDUT.trackClickEvent("experience_search", params);
        Map<String,String> map = new HashMap<>();
        // The keyword is always empty; shadow word, jump link and tab are added only when the
        // hot-word request returned a body.
        map.put("keyword", "");
        if(shadowWordResponse != null){
            map.put("shadowWord", shadowWordResponse.keyword);
            map.put("jumpUrl", shadowWordResponse.jumpUrl);
            map.put("tab", "saying");
        }
        WDBRoute.searchNew(this, map);
    }
}
