/*
 * Shows a buyer's personal profile page: a header, a title bar that fades in as the page scrolls,
 * and up to four content tabs built from one profile response. onCreate finds the views, sizes the
 * status-bar spacer, installs the scroll listener and starts loadData, whose callback sets the
 * button visibility, the title and the tabs from the returned bean. The fields whetherSelf,
 * whetherFriend and imId are written by that callback and later read by the scroll listener, the
 * IM button and the more menu. The same request is sent again on pull-to-refresh, on login, when
 * the profile editor returns OK, and in onResume when the keyboard utility's refresh flag is set.
 * The "more" menu can edit the note name or delete the friend relation, and success updates local
 * state without a reload.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.TabFragmentAdapter;
import com.fenvolin.qualator.buyer.fragment.BuyerExperienceListFragment;
import com.fenvolin.qualator.buyer.fragment.MyHomeFeedFragment;
import com.fenvolin.qualator.buyer.fragment.UserCollectShopsFragment;
import com.fenvolin.qualator.buyer.fragment.UserinfoGroupListFragment;
import com.fenvolin.qualator.buyer.model.BoolResult;
import com.fenvolin.qualator.buyer.model.PersonHomePageBean;
import com.fenvolin.qualator.buyer.request.DeleteRelationRequest;
import com.fenvolin.qualator.buyer.request.PersonHomePageRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.mine.PersonalProfileHeadView;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.RelativeScrollableLayout;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.ScrollableHelper;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.ColorTransitionTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.CommonNavigator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.IPagerTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.IndicatorView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.LinePagerIndicator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.MagicIndicator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.NavigatorAdapter;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.PagerTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.ViewPagerHelper;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.popmenu.PopMenuUtils;
import com.jalnelix.android.lib.popmenu.WDBPopMenuHelper;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.expcommunity.utils.KeyboardUtils;
import com.jalnelix.login.WdLogin;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 买家个人主页
 */
public class PersonalProfileActivity extends DefaultActivity implements View.OnClickListener, LoadingInfoView.RefreshListener {
    /**
     * The tab titles also serve as keys: selectDefaultTab and the tab-click tracking match tabs by
     * comparing against these constants.
     */
    public static final String FEED_NAME = "动态";//动态的Tab名
    public static final String COLLECT_SHOPS_NAME = "店集";//店集的Tab名
    public static final String BUYER_EXPERIENCE = "心得";//心得的Tab名
    public static final String GROUP_NAME = "小组";//小组的Tab名
    /**
     * 状态栏高度
     */
    private int statusBarHeight = 0;
    /**
     * 是否是好友
     */
    private boolean whetherFriend = false;
    /**
     * 是否是自己
     */
    private boolean whetherSelf = false;
    /**
     * IM账号
     */
    private String imId;
    /**
     * 标题View
     */
    private TextView titleText;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * im聊天按钮
     */
    private ImageView imButton;
    /**
     * 设置按钮，编辑个人资料
     */
    private View settingButton;
    /**
     * 更多按钮
     */
    private ImageView moreButton;

    /**
     * 没有任何Tab的是View
     */
    private View emptyContent;

    /**
     * 滚动的ScrollLayout
     */
    private RelativeScrollableLayout scrollableLayout;

    /**
     * 头部View
     */
    private PersonalProfileHeadView headView;

    /**
     * Tab的indicator
     */
    private MagicIndicator tabIndicator;

    /**
     * Tab内容容器
     */
    private ForbidSlideViewPager viewPager;

    /**
     * Tab indicator的外部容器
     */
    private View indicatorLayout;
    /**
     * Tab的名称
     */
    private List<String> tabNames;

    /**
     * Tab的内容
     */
    private ArrayList<ScrollAbleFragment> tabFragments;

    /**
     * 加载状态View
     */
    private LoadingInfoView loadingView;

    private View statusBar;

    private View titleBar;

    private View titleDivider;

    /**
     * Full-screen mode lets content draw behind the status bar, which is why adjustStatusBar adds
     * a spacer and a matching top padding.
     */
    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        // Bound separately from onClick(View), so the back button never reaches the switch there.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initViews must run before anything below, since every later step uses the fields it
        // fills.
        initViews();
        // The spacer is only sized from Lollipop on; on older versions statusBarHeight stays 0 and
        // no top padding is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adjustStatusBar();
        }

        imButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // initScrollListener also creates the tab name and fragment lists, so it must run before
        // loadData, whose callback clears and refills them.
        initScrollListener();
        // padding top
        scrollableLayout.setPadding(0, statusBarHeight, 0, 0);
        // Scrolling stays off until setupTabs finds at least one tab to show.
        scrollableLayout.setCanScroll(false);
        scrollableLayout.setSubtractionY(dp2px(this, 50));
        // Hidden until the profile response says the viewer is a friend and not the owner.
        moreButton.setVisibility(View.GONE);
        // 设置顶部
        headView.setUserId(getUserId2());
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads when the keyboard utility's refresh flag is set; the flag is not cleared here.
        if(KeyboardUtils.needRefresh){
            loadData();
        }

        String userId = getUserId2();
        // The login id is turned into a string so it can be compared with the userId page
        // parameter; an empty parameter never matches.
        boolean isCurrentLoginUser = String.valueOf(WdLogin.getInstance().getUserId()).equals(userId);
        reportPageProperties(userId, isCurrentLoginUser);

    }

    /**
     * Reports two page properties: "me" is "1" when the profile belongs to the logged-in user,
     * otherwise "0", plus the user id shown.
     */
    private void reportPageProperties(String userId, boolean isCurrentLoginUser) {
        HashMap<String, String> pageProperties = new HashMap<>(2);
        pageProperties.put("me", (isCurrentLoginUser ? "1" : "0"));
        pageProperties.put("userId", userId);
        WDUT.updatePageProperties(pageProperties);
    }

    /**
     * Requests the profile for the user id from the page parameters, showing the loading view
     * until the callback answers.
     */
    private void loadData() {
        loadingView.showLoading();
        final PersonHomePageRequest request = new PersonHomePageRequest();
        request.setUserId(getUserId2());
        // isSeller is forwarded only when the caller passed it; otherwise the request keeps its
        // default.
        if (mParams != null && mParams.containsKey("isSeller")) {
            request.setIsSeller(mParams.get("isSeller"));
        }
        VapClient.getInstance().personHomePageInfo(request, new ActivityVapCallback<Object>(this) {
            @Override
            protected void onActivityResponse(Object o) {
                // The callback is typed as Object, so the response is cast to PersonHomePageBean
                // here.
                handleHomePage((PersonHomePageBean) o);
            }

            // Applies a response to the page; a null bean only dismisses loading and leaves every
            // view and flag as it was.
            protected void handleHomePage(PersonHomePageBean homePageBean) {
                loadingView.dimissLoading();
                if (homePageBean != null) {
                    whetherFriend = homePageBean.getWhetherFriend();
                    whetherSelf = homePageBean.getWhetherSelf();
                    // Only the owner sees the settings button, which opens the profile editor with
                    // request code 1002; onActivityResult reloads on that code.
                    if (whetherSelf) {
                        settingButton.setVisibility(View.VISIBLE);
                        settingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The view's context may be a wrapper, so findActivity unwraps it
                                // to get an Activity for the route call.
                                Activity activity = findActivity(view);
                                if (activity != null) {
                                    WDUT.commitClickEvent("profile_edit");
                                    // 跳转编辑个人资料页面
                                    WDBRoute.userInfoPage(activity, 1002);
                                }
                            }
                        });
                    } else {
                        settingButton.setVisibility(View.GONE);
                    }
                    // The more menu is only offered for a friend who is not the owner, the same
                    // rule the scroll listener applies.
                    if (whetherSelf || !whetherFriend) {
                        moreButton.setVisibility(View.GONE);
                    } else {
                        moreButton.setVisibility(View.VISIBLE);
                    }

                    headView.setData(homePageBean);
                    // A friend who is not the owner is titled by the note name; everyone else by
                    // the user name, with newlines stripped so the title stays on one line.
                    if (!whetherSelf && whetherFriend) {
                        titleText.setText(removeNewlines(homePageBean.getNote()));
                    } else {
                        titleText.setText(removeNewlines(homePageBean.getUserName()));
                    }

                    imId = homePageBean.getImId();
                    // An empty or null IM id hides the chat button; openImChat checks the same
                    // condition again.
                    if (TextUtils.isEmpty(imId)) {
                        imButton.setVisibility(View.GONE);
                    } else {
                        imButton.setVisibility(View.VISIBLE);
                    }
                    //设置Tab
                    setupTabs(homePageBean);
                }
            }

            // On failure the loading view switches to its error state, whose refresh calls
            // onRefresh, and a toast shows the server text or a fixed message when that text is
            // empty.
            @Override
            protected void onActivityError(Status status) {
                loadingView.dimissLoading();
                loadingView.showError(status);
                if (!TextUtils.isEmpty(status.getDescription())) {
                    ToastManager.appDefaultToast(PersonalProfileActivity.this, status.getDescription());
                } else {
                    ToastManager.appDefaultToast(PersonalProfileActivity.this, "获取数据失败");
                }
            }
        });
    }

    /**
     * 设置Tab内容
     */
    private void setupTabs(PersonHomePageBean homePageBean) {
        // The lists are cleared first so a reload rebuilds the tabs instead of appending
        // duplicates; the adapters below read these same list objects.
        tabFragments.clear();
        tabNames.clear();
        //创建动态
        if (homePageBean.isHasFeed() || homePageBean.getWhetherSelf()) {
            MyHomeFeedFragment fragment = new MyHomeFeedFragment();
            fragment.setAuthorId(getUserId2());
            fragment.setSelfMode(homePageBean.getWhetherSelf());
            tabFragments.add(fragment);
            tabNames.add(FEED_NAME);
        }

        //创建店集
        if (homePageBean.isHasCollectShopGroup() || homePageBean.getWhetherSelf()) {
            UserCollectShopsFragment fragment = new UserCollectShopsFragment();
            fragment.setUserId(getUserId2());
            fragment.setEmptyTextMode(homePageBean.getWhetherSelf());
            tabFragments.add(fragment);
            tabNames.add(COLLECT_SHOPS_NAME);
        }

        //创建我的心得
        if (homePageBean.isHasExperience() || homePageBean.getWhetherSelf()) {
            BuyerExperienceListFragment fragment = new BuyerExperienceListFragment();
            fragment.setUserId(getUserId2());
            // Tracking uses the note name for a friend and the user name otherwise, without the
            // owner check the title uses.
            fragment.setTrackParams(homePageBean.getWhetherFriend() ? homePageBean.getNote() : homePageBean.getUserName(), homePageBean.getUserLogo());
            fragment.setShowRecommend(homePageBean.getWhetherSelf());
            tabFragments.add(fragment);
            tabNames.add(BUYER_EXPERIENCE);
        }

        //创建小组
        if (homePageBean.isHasGroup()) {
            UserinfoGroupListFragment fragment = new UserinfoGroupListFragment();
            fragment.setUserId(getUserId2());
            tabFragments.add(fragment);
            tabNames.add(GROUP_NAME);
        }

        //创建Tab导航
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads the shared list live, so the navigator shows exactly as many titles as
                // tabs built above.
                return tabNames.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                PagerTitleView simplePagerTitleView = new ColorTransitionTitleView(context);
                simplePagerTitleView.setNormalColor(0xFF989CA8);
                simplePagerTitleView.setSelectedColor(0xFFFE5A4C);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setText(tabNames.get(index));
                // Each title remembers its own index and switches the pager to it on tap.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(2);
                linePagerIndicator.setColor(0xFFFE5A4C);
                linePagerIndicator.setYOffset(AppUtil.DensityUtil.dip2px(getApplicationContext(), 3));
                return linePagerIndicator;
            }
        });

        // With no tabs the empty view is shown, the indicator and pager are hidden, and scrolling
        // stays off.
        if (tabFragments.size() > 0) {
            emptyContent.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            scrollableLayout.setCanScroll(true);

            final TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(),
                    tabFragments, tabNames);
            viewPager.setAdapter(adapter);

            // 将默认显示的Fragment设置到ScrollAbleLayout中
            scrollableLayout.getHelper().setCurrentScrollableContainer(tabFragments.get(0));

            // 关联ViewPagerIndicator 与 ViewPager， 让其进行联动
            tabIndicator.setNavigator(commonNavigator);
            tabIndicator.setOnIndicatorSelectedListener(new MagicIndicator.OnIndicatorSelectedListener() {
                @Override
                public void onIndicatorSelected(int index) {
                    Log.e("onPageSelected", "page:" + index);
                    // 设置新的Fragment到ScrollAbleLayout中
                    scrollableLayout.getHelper().setCurrentScrollableContainer(
                            (ScrollableHelper.ScrollableContainer) adapter.getFragments().get(index));

                    NullMap<String, String> params = new NullMap<>();
                    String tabName;
                    // The tracked tabName equals the tab title for the four known tabs and is
                    // empty for any other title.
                    switch (tabNames.get(index)) {
                        case COLLECT_SHOPS_NAME:
                            tabName = "店集";
                            break;
                        case FEED_NAME:
                            tabName = "动态";
                            break;
                        case BUYER_EXPERIENCE:
                            tabName = "心得";
                            break;
                        case GROUP_NAME:
                            tabName = "小组";
                            break;
                        default:
                            tabName = "";
                    }
                    params.put("tabName", tabName);
                    WDUT.commitClickEvent("content_tab", params);
                }
            });

            // Binding after the listener is set links indicator and pager so swiping and tapping
            // stay in sync.
            ViewPagerHelper.bind(tabIndicator, viewPager);

            // Runs last, once adapter, navigator and binding are all in place, so the chosen page
            // shows in both pager and indicator.
            selectDefaultTab();
        } else {
            emptyContent.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            scrollableLayout.setCanScroll(false);
        }

    }

    /**
     * 根据传过来的sourceType确定默认显示的Tab
     */
    private void selectDefaultTab() {
        // sourceType maps "0" to group, "1" or empty to feed, "2" to shops, "3" to experience, and
        // any other value to group.
        String type = getSourceType();
        if (TextUtils.isEmpty(type)) {
            type = "1"; //默认显示动态
        }
        if (tabNames.size() == 0) {
            return;
        }
        String name ;
        switch (type) {
            case "0"://显示小组
                name = GROUP_NAME;
                break;
            case "1"://显示动态
                name = FEED_NAME;
                break;
            case "2"://显示店集
                name = COLLECT_SHOPS_NAME;
                break;
            case "3"://显示心得
                name = BUYER_EXPERIENCE;
                break;
            default://默认显示小组
                name = GROUP_NAME;
        }
        // If the requested tab was not built, position stays 0: for example sourceType "0" for a
        // user without groups opens the first tab.
        int position = 0;
        for (int i = 0; i < tabNames.size(); i++) {
            if (name.equals(tabNames.get(i))) {
                position = i;
                break;
            }
        }
        // The check uses the requested name, so with scroll_top "true" and feed requested the
        // header scrolls fully up over 200 ms whether or not a feed tab exists.
        if (name.equals(FEED_NAME) && shouldScrollTop()) {
            scrollableLayout.animateScrollTo(scrollableLayout.getMaxY(), 200);
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Returns an empty string rather than null when there are no parameters or no sourceType, so
     * the switch above never sees null.
     */
    private String getSourceType() {
        String source = null;
        if (mParams != null) {
            source = mParams.get("sourceType");
        }
        return source == null ? "" : source;
    }

    private boolean shouldScrollTop() {
        // Only the exact string "true" enables it; a missing parameter or missing map means false.
        return mParams != null ? "true".equals(mParams.get("scroll_top")) : false;
    }

    /**
     * 获取首图到titlebar的偏移距离
     */
    private int getHeaderOffset() {
        // The offset is 244dp minus the status bar height, in pixels; at density 3 with a 72px
        // status bar that is 732 - 72 = 660.
        return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 244) - AppUtil.getStatusHeight(AppUtil.getAppContext());
    }

    private void adjustStatusBar() {
        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
        lp.height = AppUtil.getStatusHeight(this);
        statusBar.setLayoutParams(lp);
        // Added, not assigned, to statusBarHeight, which starts at 0 and is set once from
        // onCreate.
        statusBarHeight += lp.height;
    }

    private void initScrollListener() {
        tabNames = new ArrayList<>();
        tabFragments = new ArrayList<>();
        // scrollableLayout滑动回调，用于调整titlebar的状态
        scrollableLayout.setOnScrollListener(new RelativeScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int _scrollY, int thresold) {
                // The title bar fades out over the first half of the offset and fades back in, now
                // opaque white with a title, over the second half.
                int offset = getHeaderOffset();
                if (_scrollY <= offset / 2) {
                    // With offset 660 the half is 330: scrollY 0 gives alpha 1, 165 gives 0.5, and
                    // 330 gives 0; the divisor uses integer halving.
                    float scale = (float) ((offset / 2.0 - _scrollY) / (offset / 2));
                    titleBar.setAlpha(scale);
                    titleBar.setBackgroundColor(0x0);
                    titleText.setVisibility(View.GONE);
                    titleDivider.setVisibility(View.GONE);
                    backButton.setImageResource(R.drawable.wdb_btn_back);
                    imButton.setImageResource(R.drawable.wdb_person_profile_im_white);
                    // Both branches repeat the friend-and-not-owner rule, so a deleted friend's
                    // more button stays hidden while scrolling.
                    if( whetherSelf ||  !whetherFriend ){
                        moreButton.setVisibility(View.GONE);
                    }else{
                        moreButton.setImageResource(R.drawable.wdb_icon_more_black_btn);
                    }
                    statusBar.setAlpha(0);

                } else {
                    // Past the midpoint alpha rises again: scrollY 495 gives (495 - 330) / 330 =
                    // 0.5, and 660 gives 1.
                    float scale = (float) ((_scrollY - offset / 2.0) / (offset / 2));
                    titleBar.setAlpha(scale);
                    titleBar.setBackgroundColor(0xFFFFFFFF);
                    titleDivider.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    backButton.setImageResource(R.drawable.wdb_btn_back);
                    imButton.setImageResource(R.drawable.wdb_person_profile_im_black);
                    if( whetherSelf ||  !whetherFriend ){
                        moreButton.setVisibility(View.GONE);
                    }else{
                        moreButton.setImageResource(R.drawable.wdb_icon_more_black_btn);
                    }

                    // Below Marshmallow the status bar is painted black, otherwise white.
                    statusBar.setBackgroundColor(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 0xFF000000 : 0xFFFFFFFF);

                    statusBar.setAlpha(scale);
                    titleDivider.setAlpha(scale);
                }
            }
        });
    }

    /**
     * 从上个页面传过来的参数中获取用户id
     */
    private String getUserId2() {
        // Prefers the userId parameter and falls back to id when that is empty; the result is
        // never null, only possibly empty.
        String userId = null;
        if (mParams != null) {
            userId = mParams.get("userId");
            if (TextUtils.isEmpty(userId)) {
                userId = mParams.get("id");
            }
        }
        return userId == null ? "" : userId;
    }

    private void initViews() {
        settingButton = findViewById(R.id.iv_goto_person_setting_page);
        statusBar = findView(R.id.status);
        titleBar = findView(R.id.titleparent);
        titleDivider = findView(R.id.title_divider);
        emptyContent = findView(R.id.empty_content);
        titleText = (TextView) findView(R.id.text_title);
        backButton = (ImageView) findView(R.id.btn_back);
        imButton = (ImageView) findView(R.id.iv_im);
        moreButton = (ImageView) findView(R.id.iv_more);

        scrollableLayout = findViewById(R.id.scrollableLayout);
        headView = findViewById(R.id.my_homepage_head);
        tabIndicator = findViewById(R.id.pager_strip);
        viewPager = findViewById(R.id.viewpager);
        indicatorLayout = findViewById(R.id.wdb_indicator_layout);
        loadingView = findViewById(R.id.loading);
        // The loading view's retry calls onRefresh, which reloads the profile.
        loadingView.setRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the IM and more buttons are registered with this listener; the back and settings
        // buttons have their own.
        switch (v.getId()) {
            case R.id.iv_im:
                openImChat();
                break;
            case R.id.iv_more:
                moreFunctionClick();
                break;
        }
    }

    /**
     * 更多功能
     */
    public void moreFunctionClick() {
        // Menu positions are fixed: 0 is edit note, 1 is delete friend; the click handler relies
        // on this order.
        List<WDBPopMenuHelper.WDBMenu> menus = new ArrayList<WDBPopMenuHelper.WDBMenu>();
        WDBPopMenuHelper.WDBMenu changeNote = new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_icon_edit_black, "修改备注名");
        WDBPopMenuHelper.WDBMenu deleteFriend = new WDBPopMenuHelper.WDBMenu(R.drawable.wdb_icon_delete_black, "删除朋友");
        menus.add(changeNote);
        menus.add(deleteFriend);

        final ListPopupWindow popupWindow = new ListPopupWindow(this);
        popupWindow.setAnchorView(moreButton);
        popupWindow.setWidth((int) PopMenuUtils.dp2px(getApplicationContext(), 112));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_pop_window_bg));
        popupWindow.setModal(true);
        //设置菜单出现的X轴偏移量
        popupWindow.setHorizontalOffset(-dp2px(getApplicationContext(), 80));
        //设置菜单item的内容
        popupWindow.setAdapter(new MenuAdapter(menus));
        //设置菜单item的点击事件
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    headView.editNote();
                } else if (position == 1) {
                    // Deleting only runs after the dialog's confirm button; cancel just closes the
                    // dialog.
                    CommonDialog.newInstance().isShowTitle(false).setBodyText("确认删除朋友吗?")
                            .setCommonButtonTextById(PersonalProfileActivity.this, R.string.wdb_ok)
                            .setLeftButtonTextById(PersonalProfileActivity.this, R.string.wdb_cancel)
                            .setCommonListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteFriend();
                                }
                            }).showDialog(PersonalProfileActivity.this);
                }
                // The popup closes after either choice, before the dialog or note editor shows.
                popupWindow.dismiss();
            }
        });

        popupWindow.setAnimationStyle(R.style.Menu_Animation);
        popupWindow.show();

        // ListPopupWindow creates its list view on show, so dividers and scroll bar can only be
        // styled after show().
        if (popupWindow.getListView() != null) {
            popupWindow.getListView().setDivider(new ColorDrawable(getResources().getColor(R.color.wdb_home_gray00)));
            popupWindow.getListView().setDividerHeight(1);
            popupWindow.getListView().setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * 删除朋友
     */
    private void deleteFriend() {
        // Removes the relation with the profile's user; the click event is committed as soon as
        // the request is sent, before any answer.
        final DeleteRelationRequest request = new DeleteRelationRequest();
        request.setUserId(getUserId2());
        VapClient.getInstance().deleteRelation(request, new ActivityVapCallback<BoolResult>(this) {

            @Override
            protected void onActivityResponse(BoolResult object) {
                handleDeleteResult(object);
            }

            protected void handleDeleteResult(BoolResult result) {
                if (result.result == true) {
                    ToastManager.appDefaultToast(PersonalProfileActivity.this, "删除朋友成功");
                    // Clearing whetherFriend keeps the scroll listener from showing the more
                    // button again; the title and tabs stay as they were until the next load.
                    whetherFriend = false;
                    moreButton.setVisibility(View.GONE);
                    headView.setFriend(false);
                } else {
                    ToastManager.appDefaultToast(PersonalProfileActivity.this, "删除朋友失败");
                }
            }

            @Override
            protected void onActivityError(Status status) {
                // A missing server description falls back to a fixed failure message, the reverse
                // order of the check in loadData.
                if (TextUtils.isEmpty(status.getDescription())) {
                    ToastManager.appDefaultToast(PersonalProfileActivity.this, "删除朋友失败");
                } else {
                    ToastManager.appDefaultToast(PersonalProfileActivity.this, status.getDescription());
                }
            }

        });
        WDUT.commitClickEvent("profile_delete");
    }

    /**
     * 跳转进IM聊天页面
     */
    private void openImChat() {
        // Does nothing without an IM id; otherwise opens chat with an empty title and the IM id as
        // the target, using the application context.
        if (!TextUtils.isEmpty(imId)) {
            Map<String, String> params = new HashMap<>();
            params.put("key_title", "");
            params.put("key_to_userid", imId);
            WDBRoute.imChatDetail(AppUtil.getAppContext(), params, null);
            WDUT.commitClickEvent("act_chat");
        }
    }

    @Override
    protected void onActivityResult(int position, int resultCode, Intent data) {
        // The parameter named position carries the request code here.
        switch (position) {
            // 修改备注名
            case 1001:
                // Code 1001 reads the markName extra and passes it as both arguments of
                // updateNote; missing data is ignored.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String name = data.getStringExtra("markName");
                    headView.updateNote(name, name);
                }
                break;
            case 1002:
                // Code 1002 matches the settings button's launch; the profile is reloaded only
                // when the editor returns OK.
                if (resultCode == Activity.RESULT_OK) {
                    loadData();
                }
                break;
        }
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS loginStatus) {
        // Only a change to the logged-in state reloads; other status changes are ignored.
        if (loginStatus == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Adapter for the more menu popup; it copies the given list into its own, so later changes to
     * that list are not seen.
     */
    public static class MenuAdapter extends BaseAdapter {

        List<WDBPopMenuHelper.WDBMenu> items = new ArrayList<>();

        public MenuAdapter(List<WDBPopMenuHelper.WDBMenu> data) {
            items.clear();
            items.addAll(data);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The drawable resource id of each entry doubles as its item id.
            return items.get(position).imageSource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused through the tag, so findViewById runs only
            // for new rows.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_person_menu_item, parent, false);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.menu_tv);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.menu_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            WDBPopMenuHelper.WDBMenu menu = items.get(position);
            viewHolder.textView.setText(menu.title);
            viewHolder.imageView.setImageDrawable(convertView.getResources().getDrawable(menu.imageSource));

            return convertView;
        }

        static class ViewHolder {
            public TextView textView;
            public ImageView imageView;
        }
    }

    /**
     * Rounds to the nearest pixel: 50dp at density 2.75 is 137.5 + 0.5, truncated to 138.
     */
    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private static String removeNewlines(String str) {
        // Removes each "\n", so "A\nB" becomes "AB"; a null input gives an empty string instead of
        // null.
        return (str != null) ? Pattern.compile("\n").matcher(str).replaceAll("") : "";
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it finds an Activity; it returns
     * null if the chain ends without one.
     */
    private Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
