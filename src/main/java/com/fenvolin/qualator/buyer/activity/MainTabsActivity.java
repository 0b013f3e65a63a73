/*
 * Builds and runs the app's bottom tab bar on a FragmentTabHost. buildTabList adds the dynamic,
 * follow, message, shopping cart and my tabs in that order, and tabIndexMap records each key's
 * position. The launching Intent, or any later one, is routed to a tab by an "index" extra or a
 * URL path. Every switch first passes onTabChangeIntercept, which logs the tap and blocks the
 * message and cart tabs until login, keeping the blocked index in pendingTab for
 * changeLoginStatusNotify. Tab badges come from the feed-count request in onStart, local count
 * broadcasts and the follow-dot preference, while skin events, an IM kicked-out broadcast and the
 * first-run privacy and splash flows also act on the same tab views.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.AppConfigAgent;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.application.AppContextWrapper;
import com.fenvolin.qualator.buyer.category.CategoryFragment;
import com.fenvolin.qualator.buyer.dialog.PrivacyDialog;
import com.fenvolin.qualator.buyer.fragment.MineInfoFragment;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.feed.NewFeedCountBean;
import com.fenvolin.qualator.buyer.model.tab.MainTabListBean;
import com.fenvolin.qualator.buyer.model.tab.TabBean;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.ShortCutUtil;
import com.fenvolin.qualator.buyer.util.UpdateUtil;
import com.fenvolin.qualator.buyer.util.WDBSafeModeTools;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.fenvolin.qualator.buyer.view.DoubleTapView;
import com.fenvolin.qualator.buyer.widget.FragmentTabHost;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.fenvolin.qualator.buyer.model.skin.SkinAttributesDefBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.jalnelix.android.wdb.business.common.util.SkinUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.follow.dialog.MainReleaseDialog;
import com.jalnelix.android.wdb.follow.frament.AttentionListFragment;
import com.jalnelix.android.wdb.follow.util.FollowUserConfigManaer;
import com.jalnelix.android.wdb.homepage.ui.HomePageFragment2;
import com.jalnelix.android.wdb.im.IMAdapter4Jalnelix;
import com.jalnelix.android.wdb.im.extent.IMNotifySetting;
import com.jalnelix.android.wdb.im.ui.fragment.ContactsFragment;
import com.jalnelix.android.wdb.push.PushAdapter4Jalnelix;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.cart.ShoppingCartFragment;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainTabsActivity extends DefaultActivity implements TabHost.OnTabChangeListener,
        FragmentTabHost.TabChangeInterceptor, IForbidPage {
    /**
     * These keys serve as TabSpec tags, fragment tags, view tags and tabIndexMap keys at once, so
     * a key must stay identical in all four uses.
     */
    public static final String TAB_DYNAMIC = "dynamic";// 首页Tab
    public static final String TAB_MESSAGE = "message";// 消息窗口Tab
    public static final String TAB_MY = "my";// 我的Tab
    public static final String TAB_CATEGORY = "category"; //分类Tab
    public static final String TAB_FOLLOW = "follow"; //关注Tab
    public static final String TAB_GROUP = "group";
    public static final String TAB_SHOPPING_CART = "shopping_cart";//购物车
    public static final String TAB_GROUP_DISCOVER = "group_discover";// 群发现
    private FragmentTabHost tabHost;
    private TabWidget tabWidget;

    /**
     * Maps a tab key to its position in the tab widget. addTab fills it, resetTabs clears it, and
     * getTabIndex and selectTabFromIntent read it.
     */
    private ArrayMap<String, Integer> tabIndexMap;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean firstLoad;

    private View rootView;
    /**
     * Index of a login-gated tab the user tapped while logged out, or -1 when there is none.
     * changeLoginStatusNotify uses it to open that tab after login.
     */
    private int pendingTab;
    /**
     * Latest new-feed count for the follow tab, stored by showTabCount. It is posted to
     * subscribers when the follow tab is entered and reset to 0 when the current tab is tapped
     * again.
     */
    private int followCount;
    /**
     * Kept in a field so onDestroy can remove the delayed update check from rootView's queue.
     */
    private Runnable updateCheckTask;

    private CountChangedReceiver countReceiver;

    //关注Tab红点是否显示
    private boolean followDot = false;

    private MainTabListBean tabListBean;
    private IMKickedOutReceiver kickedOutReceiver;

    /**
     * Read once in onCreate. It decides whether applyTabSkin applies skin overrides and whether
     * updateTabIconSize resizes icons.
     */
    boolean isSkinChanged;

    /**
     * Registration with WDMessager is what delivers onSkinChangeEvent. Because it sits in finally,
     * it runs even if one of the allocations above throws. onDestroy unregisters it.
     */
    public MainTabsActivity() {
        try {
            countReceiver = new CountChangedReceiver();
            tabListBean = new MainTabListBean();
            kickedOutReceiver = new IMKickedOutReceiver();
        } finally {
            WDMessager.getInstance().register(this);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with AppContextWrapper before the activity uses any resources.
        super.attachBaseContext(AppContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_main_fragment_tabs);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab, and resetTabs below depends on it. Fragments go into
        // the realtabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        tabHost.setOnTabChangedListener(this);
        // With the interceptor set, onTabChangeIntercept can veto a switch before onTabChanged
        // fires.
        tabHost.setTabChangeInterceptor(this);
        tabWidget = tabHost.getTabWidget();
        tabWidget.setDividerDrawable(android.R.color.transparent);

        rootView = findViewById(R.id.ll_root);

        // Checked before resetTabs because createTabView and applyTabSkin read isSkinChanged while
        // building the tab views.
        isSkinChanged = SkinUtil.checkChangeSkin(this);

        resetTabs();

        // Runs after resetTabs so the tab children exist. Each child gets the tab bar height
        // dimension and a wrap-content width.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            if (tabWidget.getChildAt(i).getLayoutParams() != null) {
                tabWidget.getChildAt(i).getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.wdb_tabbar_height);
                tabWidget.getChildAt(i).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        // Tab selection from the Intent happens inside this deferred block, not directly in
        // onCreate.
        startDeferredInit(rootView);
        //统计通知开关状态
        commitNotificationTrace();

        WDMessager.getInstance().register(this);

        //首次启动 弹出隐私窗口
        if (FileUtil.loadBoolean(this, "need_show_priacyDialog", true)) {
            // Shown while "need_show_priacyDialog" is true, which is the default on first run. The
            // argument is true when the splash tags page has not been shown yet. Agreeing clears
            // both flags and only then creates the notification channel; a user who agreed earlier
            // gets the channel prompt right away in the else branch.
            PrivacyDialog.newInstance(!FileUtil.loadBoolean(this, "home_show_select_tags", false)).setOnAgreeListener(new PrivacyDialog.OnAgreeListener() {
                @Override
                public void onAgree() {
                    FileUtil.saveBoolean(MainTabsActivity.this, "need_show_priacyDialog", false);
                    FileUtil.saveBoolean(MainTabsActivity.this, "is_new_user", false);
                    //同意则创建响铃渠道
                    PushAdapter4Jalnelix.tipEnableNotificationChannel(MainTabsActivity.this);
                }
            }).show(getSupportFragmentManager(), "privacyDialog");
        } else {
            PushAdapter4Jalnelix.tipEnableNotificationChannel(this);
        }
        // The splash flow runs only while "home_show_select_tags" is false. If the config is not
        // available yet, a listener waits for the config center and rechecks the flag, because
        // handleSplashConfig may have set it in the meantime.
        if (!FileUtil.loadBoolean(this, "home_show_select_tags", false)) {
            JSONObject jsonObject = ConfigUtil.getConfig("splash_url_config");
            if (null == jsonObject) {
                ConfigCenter.getInstance().addConfigChangedListener(this, "splash_url_config", new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String key, Object jsonStr) {
                        if (jsonStr != null && !FileUtil.loadBoolean(AppUtil.getAppContext(), "home_show_select_tags", false)) {
                            try {
                                handleSplashConfig(new JSONObject((String) jsonStr));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                handleSplashConfig(jsonObject);
            }
        }
        // Sets a translucent light status bar with a white background and black content.
        WDBStatusBarUtils.setLightThemeTranslucent(this, Color.WHITE, Color.BLACK);
    }

    /**
     * Sets "home_show_select_tags" before parsing, so the flow does not run again even if parsing
     * throws. When isValid is false it logs "directskip". When isValid is true and splash_url is
     * non-empty, for example {"isValid":true,"splash_url":"u"}, it logs weexurl=u and routes to
     * the guide page with wx-path=u. A missing key makes the JSONObject getters throw, and the
     * exception is printed.
     */
    private void handleSplashConfig(JSONObject jsonObject) {
        if (null != jsonObject) {
            FileUtil.saveBoolean(AppUtil.getAppContext(), "home_show_select_tags", true);
            try {
                NullMap<String, String> map = new NullMap<>();
                if (!jsonObject.getBoolean("isValid")) {
                    map.put("type", "directskip");
                    WDUT.commitClickEvent("type", map);
                } else {
                    String weUrl = jsonObject.getString("splash_url");
                    if (!TextUtils.isEmpty(weUrl)) {
                        map.put("weexurl", weUrl);
                        WDUT.commitClickEvent("type", map);
                        //跳转
                        Map<String, String> params = new HashMap<>();
                        params.put("wx-path", weUrl);
                        RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("guide_select_tags_page_test_b", params));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化一些需要延迟处理的数据
     */
    private void startDeferredInit(View view) {
        // The posted block runs on the main thread after onCreate returns, once the tab widget has
        // been built. The first tab selection and registration of the count receiver happen here.
        view.post(new Runnable() {
            @Override
            public void run() {
                selectTabFromIntent(getIntent());
                registerCountReceiver();

                //创建桌面快捷方式
                ShortCutUtil.createShortCut(MainTabsActivity.this);
                // Registers the app with the WeChat open SDK.
                WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", false)
                        .registerApp("YOUR_WECHAT_APP_ID");

                AppUtil.checkSignature(MainTabsActivity.this);

                // Clears the "video_4g_toast" flag on every launch of this activity.
                FileUtil.saveBoolean(MainTabsActivity.this, "video_4g_toast", false);

                // vip黑名单信息
                FollowUserConfigManaer.checkVipAndBlack(AppUtil.getAppContext());
                //检测安全模式
                WDBSafeModeTools.upload(MainTabsActivity.this);
                WDBSafeModeTools.config(AppConfigAgent.getSafeModeConfig(MainTabsActivity.this.getApplication()));
            }
        });

        // Checks for a new version. Any exception is logged rather than allowed to crash the
        // posted task.
        updateCheckTask = new Runnable() {

            @Override
            public void run() {

                try {
                    UpdateUtil.checkNewVersion(getApplicationContext());
                } catch (Exception e) {
                    LogUtil.getLogger().e(e.getMessage(), e);
                }

            }
        };
        // Runs 3000 ms after onCreate. onDestroy removes the task if it has not run yet.
        view.postDelayed(updateCheckTask, 3000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the follow badge is refreshed each time the activity comes
        // back to the foreground.
        refreshFeedCount();
    }

    /**
     * Does nothing when logged out. followDot is computed first, and while it is true both
     * callbacks leave the follow badge alone so the dot stays on. With followDot false, a count of
     * 3 stores followCount=3 and shows the notice. A failure stores 0 and hides it.
     */
    private void refreshFeedCount() {
        // 新鲜事数和关注红点
        if (AuthorityManager.isLogin(this)) {
            followDot = updateFollowDot();

            ClassifyService.getInstance().newFeedCount(new ThorLifecycleCallback(this) {
                @Override
                public void onSuccessWithLifecycle(@NonNull ThorStatus thorStatus, @Nullable Object data) {
                    applyNewFeedCount(thorStatus, (NewFeedCountBean) data);
                }

                private void applyNewFeedCount(@NonNull ThorStatus thorStatus, @Nullable NewFeedCountBean data) {
                    if (!followDot) {
                        showTabCount(TAB_FOLLOW, data.count);
                    }
                }

                @Override
                public void onFailureWithLifecycle(@NonNull ThorException thorException) {
                    if (!followDot) {
                        showTabCount(TAB_FOLLOW, 0);
                    }
                }
            });

        }
    }

    /**
     * The dot is shown only to Qualator sellers, and only while "home_follow_dot" is still true (it
     * defaults to true) or a VIP first-show is pending.
     */
    private boolean updateFollowDot() {
        boolean dotVisible = FileUtil.loadBoolean(this, "home_follow_dot", true) ||
                FollowUserConfigManaer.isVipAndFirstShow(AppUtil.getAppContext());
        // Only when both conditions hold is the follow notice shown and true returned; otherwise
        // the tab view is left unchanged.
        if (dotVisible && AuthorityManager.isQualatorSeller(AppUtil.getAppContext())) {
            setTabNoticeVisible(TAB_FOLLOW, true);
            return true;
        }
        return false;
    }

    /**
     * Only the follow key updates followCount. For any key, a count above 0 shows the notice view,
     * and 0 or a negative count hides it.
     */
    private void showTabCount(String key, int count) {
        if (TAB_FOLLOW.equals(key)) {
            followCount = count;
        }
        setTabNoticeVisible(key, count > 0);
    }

    /**
     * Finds the tab's position through getTabIndex, then that tab's tabnew_notice view. It returns
     * quietly if the widget, tab view or notice view is missing.
     */
    private void setTabNoticeVisible(String key, boolean visible) {
        if (tabWidget != null) {
            int index = getTabIndex(key);
            View tabView = tabWidget.getChildAt(index);
            if (tabView != null) {
                View tabNoticeView = tabView.findViewById(R.id.tabnew_notice);
                if (tabNoticeView != null) {
                    tabNoticeView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Sends event 9001. arg1 is "1" only when system notifications and IM pop-ups are both
     * enabled. If notifications are on but pop-ups are off, arg1 is "0" and arg2 is "app". If
     * notifications are off, arg1 is "0" and arg2 is empty.
     */
    private void commitNotificationTrace() {
        boolean notificationEnabled = NotificationsUtils.isNotificationEnabled(getApplicationContext());
        boolean enablePop = IMNotifySetting.getInstance().enablePop(getApplicationContext());
        String popType = "";
        int enableFlag = 0;
        if (notificationEnabled) {
            if (enablePop) {
                enableFlag = 1;
            } else {
                popType = "app";
            }
        }
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1(enableFlag == 1 ? "1" : "0").setArg2(popType).setEventId(9001));
    }

    /**
     * Clears the index map and the existing tabs before rebuilding, so a second call does not
     * create duplicate tabs or stale positions.
     */
    private void resetTabs() {
        if (tabIndexMap != null) {
            tabIndexMap.clear();
        }
        if (null != tabHost) {
            tabHost.clearAllTabs();
        }
        buildTabList();
    }

    /**
     * The order of this list sets every tab index: dynamic 0, follow 1, message 2, shopping cart
     * 3, my 4. tabNameForIndex and the back-key handling both depend on this order.
     */
    private void buildTabList() {
        tabListBean.homeTabList = new ArrayList<>();
        tabListBean.homeTabList.add(new TabBean(TAB_DYNAMIC));
        tabListBean.homeTabList.add(new TabBean(TAB_FOLLOW));
        tabListBean.homeTabList.add(new TabBean(TAB_MESSAGE));
        tabListBean.homeTabList.add(new TabBean(TAB_SHOPPING_CART));
        tabListBean.homeTabList.add(new TabBean(TAB_MY));
        for (int i = 0; i < tabListBean.homeTabList.size(); i++) {
            addTab(tabListBean.homeTabList.get(i), i);
        }
    }

    /**
     * 构造一个新的tab栏
     */
    private void addTab(TabBean tab, int index) {
        // A null bean is skipped. The index is recorded before the tab is added, and a key with no
        // branch below still gets a map entry but no tab.
        if (null == tab) {
            return;
        }
        if (null == tabIndexMap) {
            tabIndexMap = new ArrayMap<>();
        }
        tabIndexMap.put(tab.key, index);
        if (TAB_DYNAMIC.equals(tab.key)) {
            tabHost.addTab(tabHost.newTabSpec(TAB_DYNAMIC).setIndicator(createTabView(TAB_DYNAMIC, tab)),
                    HomePageFragment2.class, null);
        } else if (TAB_MESSAGE.equals(tab.key)) {//消息
            tabHost.addTab(tabHost.newTabSpec(TAB_MESSAGE).setIndicator(createTabView(TAB_MESSAGE, tab)),
                    ContactsFragment.class, null);

        } else if (TAB_MY.equals(tab.key)) {//我的
            tabHost.addTab(tabHost.newTabSpec(TAB_MY).setIndicator(createTabView(TAB_MY, tab)),
                    MineInfoFragment.class, null);
        } else if (TAB_CATEGORY.equals(tab.key)) {//分类
            tabHost.addTab(tabHost.newTabSpec(TAB_CATEGORY).setIndicator(createTabView(TAB_CATEGORY, tab)),
                    CategoryFragment.class, null);
        } else if (TAB_FOLLOW.equals(tab.key)) {//关注
            tabHost.addTab(tabHost.newTabSpec(TAB_FOLLOW).setIndicator(createTabView(TAB_FOLLOW, tab)),
                    AttentionListFragment.class, null);
        } else if (TAB_SHOPPING_CART.equals(tab.key)) {//购物车
            tabHost.addTab(tabHost.newTabSpec(TAB_SHOPPING_CART).setIndicator(createTabView(TAB_SHOPPING_CART, tab)),
                    ShoppingCartFragment.class, null);
        }
    }

    /**
     * 按需选择指定的tab
     */
    private void selectTabFromIntent(Intent intent) {
        // The "index" extra holds a tab key, not a number, and is looked up in tabIndexMap. A
        // lookup that throws is swallowed and leaves index at -1, which then falls through to the
        // path check.
        if (null != intent) {
            int index = -1;
            String tabIndex = intent.getStringExtra("index");// 优先处理index的值
            try {
                if (!TextUtils.isEmpty(tabIndex)) {
                    index = tabIndexMap.get(tabIndex);
                }
            } catch (Exception e) {
            }
            // 判读index是否为-1
            if (index == -1) {
                // Only used when the extra gave no index. The paths /group, /group_discover and
                // any unknown path leave index at -1.
                String key = getPath(intent);
                if (key != null) {
                    switch (key) {
                        case "/home":
                            index = tabIndexMap.get(TAB_DYNAMIC);
                            break;
                        case "/chat_list":
                            index = tabIndexMap.get(TAB_MESSAGE);
                            break;
                        case "/account":
                            index = tabIndexMap.get(TAB_MY);
                            break;
                        case "/follow":
                            index = tabIndexMap.get(TAB_FOLLOW);
                            break;
                        case "/cart":
                            index = tabIndexMap.get(TAB_SHOPPING_CART);
                            break;
                        case "/group":
                        case "/group_discover":
                        default:
                            break;
                    }
                }
            }
            // An out-of-range index keeps the current tab, or tab 0 if there is none. For example,
            // index -1 while tab 2 is shown stays on tab 2.
            if (index >= tabWidget.getTabCount() || index < 0) {
                //  避免数组越界问题
                index = tabHost.getCurrentTab() > -1 ? tabHost.getCurrentTab() : 0;
            }
            tabHost.setCurrentTab(index);
            // 如果路由到群发现,则通知群发现tab选择群发现
            if (TextUtils.equals(getPath(intent), "/group_discover")) {
                Intent intentGroupFind = new Intent();
                intentGroupFind.setAction("com.fenvolin.action.GROUP_FIND_TAB_ROUTE");
                sendBroadcast(intentGroupFind);
            }
            //检测我的页面是否需要传递参数，并做处理
            final String collectId = intent.getStringExtra("collectId");
            // Only when the my tab was chosen and collectId is non-empty. The 500 ms delay gives
            // the tab switch time to attach the fragment, which is looked up by its tag.
            if (index == getTabIndex(TAB_MY) && !TextUtils.isEmpty(collectId)) {
                getWindow().getDecorView().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAB_MY);
                        if (fragment instanceof MineInfoFragment) {
                            MineInfoFragment mineInfoFragment = (MineInfoFragment) fragment;
                            mineInfoFragment.setSearchKeyword(collectId);
                        }
                    }
                }, 500);
            }

            // 检测是不是有通知弹窗
            if (index == getTabIndex(TAB_FOLLOW) && mParams.containsKey("show_dynamic_dialog")
                    && "1".equals(mParams.get("show_dynamic_dialog"))) {
                // mParams comes from the base activity. When AppUtil.checkLogin returns true the
                // dialog is shown at once; the Handler passed to it shows the same dialog whenever
                // it handles a message.
                if (AppUtil.checkLogin(this, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        MainReleaseDialog.showFromMainActivity(MainTabsActivity.this);
                        return true;
                    }
                }))) {
                    MainReleaseDialog.showFromMainActivity(this);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that later getIntent calls see the new Intent rather than the
        // launching one.
        setIntent(intent);
        selectTabFromIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 注册Tab未读信息数目改动监听器
     */
    private void registerCountReceiver() {
        // Listens for the count-changed and group-tab actions with the default category. It is
        // registered in deferred init and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvolin.action.COUNT_CHANGED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addAction("com.fenvolin.action.GROUP_TAB");
        getLocalBroadcastManager().registerReceiver(countReceiver, filter);
    }

    private View createTabView(String tabKey, TabBean tab) {
        // Inflates one tab item and picks its icon and title by key. The category key gets only an
        // icon and no title.
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_main_tab_item, null);

        TextView tv_title = (TextView) view.findViewById(R.id.title);
        WdImageView iv_icon = (WdImageView) view.findViewById(R.id.tabimg);
        SkinBean bean = SkinUtil.getSkinBean(this);
        if (TAB_DYNAMIC.equals(tabKey)) {//发现
            applyTabSkin(bean, iv_icon, "tabHome", R.drawable.wdb_maintab_home_selector, tv_title, "发现");
        } else if (TAB_MESSAGE.equals(tabKey)) {//消息
            applyTabSkin(bean, iv_icon, "tabMsg", R.drawable.wdb_maintab_message_selector, tv_title, "消息");
        } else if (TAB_MY.equals(tabKey)) {//我的
            applyTabSkin(bean, iv_icon, "tabMy", R.drawable.wdb_maintab_mine_selector, tv_title, "我的");
        } else if (TAB_CATEGORY.equals(tabKey)) {
            iv_icon.setImageResource(R.drawable.wdb_maintab_community_selector);
        } else if (TAB_FOLLOW.equals(tabKey)) {
            applyTabSkin(bean, iv_icon, "tabFollow", R.drawable.wdb_maintab_attention_selector, tv_title, "关注");
        } else if (TAB_SHOPPING_CART.equals(tabKey)) {
            applyTabSkin(bean, iv_icon, "tabCart", R.drawable.wdb_maintab_cart_selector, tv_title, "购物车");
        }

        // The clickimg overlay is visible only on the selected tab (see onTabChanged), so a tap on
        // it is a second tap on the current tab. It hides that tab's notice, clears the follow-dot
        // preference if the dot was up, asks the fragment to refresh and resets followCount.
        final DoubleTapView iv_tabdot = (DoubleTapView) view.findViewById(R.id.clickimg);
        iv_tabdot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String cTag = tabHost.getCurrentTabTag();
                setTabNoticeVisible(cTag, false);
                if (followDot && cTag.equals(TAB_FOLLOW)) {
                    FileUtil.saveBoolean(MainTabsActivity.this, "home_follow_dot", false);
                    followDot = false;
                }
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(cTag);
                if (fragment != null && fragment instanceof IBaseFragment) {
                    ((IBaseFragment) fragment).onTabRefresh();
                }
                followCount = 0;
            }
        });
        // A double tap is forwarded to the current tab's fragment, but only if that fragment
        // implements the listener.
        iv_tabdot.setOnDoubleTapListener(new DoubleTapView.OnDoubleTapListener() {

            @Override
            public void onDoubleTap() {
                String cTag = tabHost.getCurrentTabTag();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(cTag);
                if (fragment != null && fragment instanceof DoubleTapView.OnDoubleTapListener) {
                    ((DoubleTapView.OnDoubleTapListener) fragment).onDoubleTap();
                }
            }
        });
        // onTabChanged and refreshTabSkin identify tab views by this tag.
        view.setTag(tabKey);
        return view;
    }

    /**
     * The default icon and title are always set first, so if a skin change throws, the defaults
     * stay in place. Skin overrides for the icon and title apply only when a skin change was
     * detected and a bean exists.
     */
    private void applyTabSkin(SkinBean bean, WdImageView iv_icon, String key, int id, TextView tv_title, String title) {
        try {
            if (isSkinChanged && bean != null) {
                SkinAttributesDefBean attrs = new SkinAttributesDefBean();
                attrs.iconR = id;
                attrs.txt = title;
                attrs.txtColorR = R.color.wdb_tab_text_color;
                attrs.isSelect = true;
                iv_icon.setImageResource(id);
                tv_title.setText(title);
                SkinUtil.skinChange(this, iv_icon, attrs, bean, key, isSkinChanged);
                SkinUtil.skinChange(this, tv_title, attrs, bean, key, isSkinChanged);
            } else {
                iv_icon.setImageResource(id);
                tv_title.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any tab other than the first returns to tab 0. Back on tab 0 shows the exit
        // dialog. The key is consumed in both cases.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (tabHost.getCurrentTab() != 0) {
                tabHost.setCurrentTab(0);
            } else {
                AppUtil.showExipDialog(this);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to each tab fragment found by tag. Tags with no fragment give null
        // entries, which are skipped.
        Fragment[] fragments = getTabFragments();
        int c = fragments.length;
        for (int i = 0; i < c; i++) {
            if (fragments[i] != null) {
                fragments[i].onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onTabChanged(String tabId) {
        if (tabId.equals(TAB_MY) && firstLoad) {
            saveFirstLoad(true);
            firstLoad = false;
        }
        // The selected tab gets its tap overlay and the larger icon; every other tab loses the
        // overlay and gets the smaller icon. Every tab view carries a String tag set in
        // createTabView.
        if (tabWidget != null) {
            View tab = null;
            for (int i = 0; i < tabWidget.getChildCount(); ++i) {
                tab = tabWidget.getChildAt(i);
                String tag = (String) tab.getTag();
                if (tag.equals(tabId)) {
                    setTabDotVisible(tab, true);
                    updateTabIconSize(tab, true);
                } else {
                    setTabDotVisible(tab, false);
                    updateTabIconSize(tab, false);
                }
            }
        }

        // Entering the follow tab posts any pending count to subscribers, then clears the badge
        // and the follow-dot preference.
        if (tabId.equals(TAB_FOLLOW)) {
            if (followCount > 0) {
                WDMessager.getInstance().post("main_follow_tab_message_count", followCount);
            }
            showTabCount(TAB_FOLLOW, 0);
            if (followDot) {
                FileUtil.saveBoolean(this, "home_follow_dot", false);
                followDot = false;
            }
        }
        // A completed switch means nothing is waiting for login.
        pendingTab = -1;
        switch (tabId) {
            case TAB_MESSAGE:
            case TAB_FOLLOW:
            case TAB_SHOPPING_CART:
                WDBStatusBarUtils.setLightThemeTranslucent(this, Color.WHITE, Color.BLACK);
                break;
        }
    }

    /**
     * 根据tab位置返回点击统计的事件名
     */
    private String tabNameForIndex(int index) {
        // Indexes follow buildTabList's order. Any index outside 0 to 4 gives an empty name.
        String name = "";
        switch (index) {
            case 0:
                name = "home";
                break;
            case 1:
                name = "follow";
                break;
            case 2:
                name = "message";
                break;
            case 3:
                name = "cart";
                break;
            case 4:
                name = "me";
                break;
        }
        return name;
    }

    /**
     * Stores the negation of the argument: saveFirstLoad(true) writes firstload=false. commit
     * writes it synchronously.
     */
    private void saveFirstLoad(boolean load) {
        prefs = getSharedPreferences("check", 0);
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("firstload", !load);
        prefsEditor.commit();
    }

    private void setTabDotVisible(View tab, boolean visible) {
        View tabDot = tab.findViewById(R.id.clickimg);
        if (tabDot != null) {
            tabDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resizing happens only when a skin is active and its tabScale is 1. The selected icon becomes
     * 30 dp and the others 24 dp. Exceptions are ignored, leaving sizes unchanged.
     */
    private void updateTabIconSize(View tab, boolean visible) {
        try {
            if (isSkinChanged &&
                    SkinUtil.getSkinBean(this) != null
                    && SkinUtil.getSkinBean(this).common != null
                    && SkinUtil.getSkinBean(this).common.tabScale == 1) {

                View iv_tabimg = tab.findViewById(R.id.tabimg);
                if (iv_tabimg != null) {
                    ViewGroup.LayoutParams params = iv_tabimg.getLayoutParams();
                    if (visible) {
                        params.height = AppUtil.DensityUtil.dip2px(this, 30);
                        params.width = AppUtil.DensityUtil.dip2px(this, 30);
                        iv_tabimg.setLayoutParams(params);
                    } else {
                        params.height = AppUtil.DensityUtil.dip2px(this, 24);
                        params.width = AppUtil.DensityUtil.dip2px(this, 24);
                        iv_tabimg.setLayoutParams(params);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fragments are looked up by these tags; a tab that has not been created yet gives null.
     */
    private Fragment[] getTabFragments() {
        String[] tabTags = {TAB_DYNAMIC, TAB_CATEGORY, TAB_MESSAGE, TAB_SHOPPING_CART, TAB_MY};
        Fragment[] fragments = new Fragment[tabTags.length];
        for (int i = 0; i < tabTags.length; i++) {
            fragments[i] = getSupportFragmentManager().findFragmentByTag(tabTags[i]);
        }
        return fragments;
    }

    /**
     * 更新消息Tab的未读信息提示
     *
     * @param count        消息总数
     * @param nontifyCount 系统消息数
     */
    public void updateMessageBadge(int count, int nontifyCount) {
        // A positive count shows the number and hides the notice. Otherwise the number is hidden
        // and the notice shows only when nontifyCount is positive. The text is capped, so 150
        // shows "99+" and 7 shows "7".
        if (tabWidget != null) {
            int index = getTabIndex(TAB_MESSAGE);
            View tabView = tabWidget.getChildAt(index);
            if (tabView != null) {
                TextView newSum = (TextView) tabView.findViewById(R.id.tabnew_count);
                View systemNotify = tabView.findViewById(R.id.tabnew_notice);
                if (newSum != null) {
                    if (count <= 0) {
                        newSum.setVisibility(View.GONE);
                        systemNotify.setVisibility(nontifyCount <= 0 ? View.GONE : View.VISIBLE);
                    } else {
                        newSum.setVisibility(View.VISIBLE);
                        systemNotify.setVisibility(View.GONE);
                    }
                    String countString = "";
                    if (count > 99) {
                        countString = "99+";
                    } else {
                        countString = String.valueOf(count);
                    }
                    newSum.setText(countString);
                }

            }
        }
    }

    /**
     * 设置消息Tab未读消息数目
     *
     * @param count 消息总数
     */
    public void setMessageCount(int count) {
        // Passing 0 as the system count means a count of 0 hides both the number and the notice.
        updateMessageBadge(count, 0);
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed and "isFirstStart" cleared before the base teardown. The pending
        // update check is then dropped so it cannot run after destruction.
        getLocalBroadcastManager().unregisterReceiver(countReceiver);

        FileUtil.saveBoolean(getApplicationContext(), "isFirstStart", false);

        super.onDestroy();
        if (updateCheckTask != null && rootView != null) {
            rootView.removeCallbacks(updateCheckTask);
        }
        WDMessager.getInstance().unregister(this);

    }

    @Override
    public boolean onTabChangeIntercept(int tabIndex) {
        // The click is logged before the login check, so blocked taps are counted too. Returning
        // true blocks the switch. Because && binds tighter than ||, the condition matches either
        // the message index or the cart index.
        WDUT.commitClickEvent(tabNameForIndex(tabIndex));
        if (tabIndexMap != null && tabIndexMap.get(TAB_MESSAGE) != null && tabIndexMap.get(TAB_MESSAGE) == tabIndex
                || tabIndexMap != null && tabIndexMap.get(TAB_SHOPPING_CART) != null && tabIndexMap.get(TAB_SHOPPING_CART) == tabIndex) {
            //消息和购物车需要登录
            boolean result = AppUtil.checkLogin(this, null);
            if (!result) {
                pendingTab = tabIndex;
            }
            return !result;
        }
        pendingTab = -1;
        return false;
    }

    /**
     * 根据是否显示红点
     */
    public void setMessageDotVisible(int visi) {
        // Toggles only the count text view; the notice view is left unchanged.
        if (tabWidget != null) {
            int index = getTabIndex(TAB_MESSAGE);
            View tabView = tabWidget.getChildAt(index);
            if (tabView != null) {
                TextView newSum = (TextView) tabView.findViewById(R.id.tabnew_count);
                newSum.setVisibility(visi > 0 ? View.VISIBLE : View.GONE);

            }
        }
    }

    /**
     * Returns 0 before any tab has been built.
     */
    public int getTabIndex(String tabKey) {
        if (tabIndexMap == null) {
            return 0;
        }
        return tabIndexMap.get(tabKey);
    }

    /**
     * Re-applies the skin to the existing tab views, identified by their tags. It does nothing
     * without a skin bean.
     */
    private void refreshTabSkin() {
        SkinBean bean = SkinUtil.getSkinBean(this);
        if (tabWidget != null && bean != null) {
            for (int i = 0; i < tabWidget.getChildCount(); i++) {
                View tabView = tabWidget.getChildAt(i);
                String tabKey = (String) tabView.getTag();
                TextView tv_title = (TextView) tabView.findViewById(R.id.title);
                WdImageView iv_icon = (WdImageView) tabView.findViewById(R.id.tabimg);
                if (TAB_DYNAMIC.equals(tabKey)) {//发现
                    applyTabSkin(bean, iv_icon, "tabHome", R.drawable.wdb_maintab_home_selector, tv_title, "发现");
                } else if (TAB_MESSAGE.equals(tabKey)) {//消息
                    applyTabSkin(bean, iv_icon, "tabMsg", R.drawable.wdb_maintab_message_selector, tv_title, "消息");
                } else if (TAB_MY.equals(tabKey)) {//我的
                    applyTabSkin(bean, iv_icon, "tabMy", R.drawable.wdb_maintab_mine_selector, tv_title, "我的");
                } else if (TAB_FOLLOW.equals(tabKey)) {//关注
                    applyTabSkin(bean, iv_icon, "tabFollow", R.drawable.wdb_maintab_attention_selector, tv_title, "关注");
                } else if (TAB_SHOPPING_CART.equals(tabKey)) {//购物车
                    applyTabSkin(bean, iv_icon, "tabCart", R.drawable.wdb_maintab_cart_selector, tv_title, "购物车");
                }
            }
        }
    }

    @Keep
    @Override
    public boolean supportSlideBack() {
        return false;
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // After login, a tab blocked earlier (pendingTab above 0) is opened and the cart is
        // flagged for refresh. After logout, the message count and the follow badge are cleared.
        if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS == status) {
            if (pendingTab > 0) {
                tabHost.setCurrentTab(pendingTab);
            }
            WdTransaction.getInstance().setCartRefreshFlag(true);
        } else if (LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS == status) {
            setMessageCount(0);
            showTabCount(TAB_FOLLOW, 0);
        }
    }

    /**
     * 皮肤改变，通知更新mainTabActivity
     * listen skin change
     */
    @WDSubscribe(route = "event_skin_change")
    public void onSkinChangeEvent(WDMessage event) {
        // Delivered only while this instance is registered with WDMessager.
        refreshTabSkin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so the kicked-out dialog can appear only
        // while the activity is in the foreground. The priority applies when the broadcast is sent
        // as an ordered broadcast.
        IntentFilter filter = new IntentFilter(IMAdapter4Jalnelix.getKickedOutAction(this));
        filter.setPriority(10);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(kickedOutReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(kickedOutReceiver);
        super.onPause();
    }

    private void showKickedOutDialog() {
        // Skipped once the activity is finishing. The dialog cannot be cancelled, so the user must
        // choose either going to tab 0 or forcing a reconnect with checkOrConnect(true).
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("在其它设备或应用中正在使用聊天功能，当前聊天暂时下线。是否重新连接？");
            builder.setPositiveButton("去首页", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (null != tabHost && tabHost.getCurrentTab() != 0) {
                        tabHost.setCurrentTab(0);
                    }
                }
            });
            builder.setNegativeButton("重新上线", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IMSessionManager.getInstance().checkOrConnect(true);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    public class IMKickedOutReceiver extends BroadcastReceiver {
        public IMKickedOutReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            showKickedOutDialog();
            // Stops the ordered broadcast so receivers of lower priority do not also react.
            abortBroadcast();
        }

    }

    /**
     * Tab未读信息数目改变的广播Receiver
     */
    private class CountChangedReceiver extends BroadcastReceiver {
        public CountChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while the activity is finishing. Only the "box_msg" count type updates the
            // badge, with missing extras defaulting to 0. The group-tab action is received but
            // triggers nothing here.
            if ("com.fenvolin.action.COUNT_CHANGED".equals(intent.getAction())) {
                if (isFinishing()) {
                    return;
                }

                if ("box_msg".equals(intent.getStringExtra("count_type"))) {
                    int count = intent.getIntExtra("count", 0);
                    int notifyCount = intent.getIntExtra("temp_msg", 0);
                    updateMessageBadge(count, notifyCount);
                }
            } else if (intent.getAction().equals("com.fenvolin.action.GROUP_TAB")) {

            }
        }
    }

}
