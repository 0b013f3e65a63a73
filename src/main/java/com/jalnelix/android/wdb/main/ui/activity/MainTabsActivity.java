/*
 * Hosts the app's five bottom tabs in a FragmentTabHost and routes launches, back presses, results
 * and broadcasts to them. The tabs are added in a fixed order, and mapTabOrder records each tag's
 * position; intent routing, login gating, badges and unread counts all look positions up through
 * it, so it must be filled before any of them run. Startup work is split: a posted runnable
 * selects the tab named by the intent and registers the unread-count receiver, and a one-shot idle
 * handler runs the slower start-up checks. Each tab click first passes through onBeforeTabChanged,
 * which holds back the message and cart tabs until the user logs in and remembers the wanted tab
 * in targetTabIndex. changeLoginStatusNotify later applies that tab, and onTabChanged then updates
 * icons, Lottie animations and the feeds badge.
 */
package com.jalnelix.android.wdb.main.ui.activity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvolin.lib.im.IMContactManager;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.view.DoubleTapView;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.base.IBaseFragment;
import com.jalnelix.android.wdb.business.common.base.IPageUrlLinkListener;
import com.fenvolin.qualator.buyer.model.skin.SkinAttributesDefBean;
import com.fenvolin.qualator.buyer.model.skin.SkinBean;
import com.jalnelix.android.wdb.business.common.recommend.message.ItemFeedBack;
import com.jalnelix.android.wdb.business.common.usergroup.MarketBadgeListener;
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager;
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig;
import com.jalnelix.android.wdb.business.common.util.Rom;
import com.jalnelix.android.wdb.business.common.util.SkinUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.business.tool.SoundPoolHelper;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.flutter.business.FollowFlutterFragment;
import com.jalnelix.android.wdb.flutter.business.HomeMarketFlutterFragment;
import com.jalnelix.android.wdb.follow.util.FollowLoginUtil;
import com.jalnelix.android.wdb.homepage.ui.HomePageFragment2;
import com.jalnelix.android.wdb.im.IMAdapter4Jalnelix;
import com.jalnelix.android.wdb.im.ui.fragment.ContactsFragment;
import com.jalnelix.android.wdb.main.R;
import com.jalnelix.android.wdb.main.ui.model.TagItemBean;
import com.jalnelix.android.wdb.main.ui.model.TagListBean;
import com.jalnelix.android.wdb.main.ui.widget.FragmentTabHost;
import com.jalnelix.android.wdb.main.util.AppSessionUtil;
import com.jalnelix.android.wdb.main.util.DrainageUtil;
import com.jalnelix.android.wdb.main.util.SafeModeUtil;
import com.jalnelix.android.wdb.main.util.SubPageTracker;
import com.jalnelix.android.wdb.main.util.XposedHookDetector;
import com.jalnelix.android.wdb.my.ui.fragment.MineInfoFragment;
import com.jalnelix.android.wdb.wdbupdate.WdUpdateFacade;
import com.jalnelix.flutter.wdbbusinessplugin.plugins.WdbFollowFeedsPlugin;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.cart.ShoppingCartFragment;
import com.jalnelix.transaction.widget.SkuWebView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 主界面容器
 */
public class MainTabsActivity extends DefaultActivity implements TabHost.OnTabChangeListener, IForbidPage,
        FragmentTabHost.TabChangeInterceptor, IPageUrlLinkListener {

    /**
     * Tab tags: each is both the TabSpec tag and the fragment tag, so findFragmentByTag with the
     * current tab tag returns that tab's fragment. Intent "index" extras are matched against these
     * strings too.
     */
    public static final String TAG_FEEDS = "dynamic";
    public static final String TAG_CART = "shopping_cart";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_ATTENTION = "follow";
    public static final String TAG_MYWDBUYER = "my";

    /**
     * The tab host and its widget; child i of mTabWidget is the indicator view of tab i. Each
     * indicator is tagged with its tab tag string in getTabView.
     */
    private FragmentTabHost mTabHost;
    private TabWidget mTabWidget;
    /**
     * Tag to tab position, filled in addTab in insertion order, giving follow=0, dynamic=1,
     * message=2, shopping_cart=3, my=4. It is null until the first addTab, which is why the lookup
     * helpers check for null.
     */
    private ArrayMap<String, Integer> mapTabOrder;

    private boolean shouldCheckFirstClick;
    /**
     * Receives unread-count broadcasts; it is registered in the posted start-up runnable and
     * unregistered in onDestroy.
     */
    private UnreadCountReceiver mReceiver = new UnreadCountReceiver();
    /**
     * Holds the tab list in display order; getTabUtString reads a tag from it by position for
     * click tracking.
     */
    private TagListBean tabListModel = new TagListBean();

    /**
     * 登录跳转相关 TabId
     */
    private int targetTabIndex;

    /**
     * 正在使用皮肤
     */
    boolean isChangeSkin;

    /**
     * Root layout view; start-up work is posted on it so that it runs after onCreate returns.
     */
    private View mRoot;
    /**
     * Position of the last accepted tab switch, or -1 before any. While it is -1,
     * onBeforeTabChanged skips click tracking.
     */
    private int lastIndex = -1;

    public MainTabsActivity() {
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before any content is set, so it comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(0xfff6f6f6);
        setContentView(R.layout.wdb_main_fragment_tabs);
        mTabHost = findViewById(android.R.id.tabhost);
        // Tab fragments are placed into R.id.realtabcontent via the support fragment manager.
        // setup must run before any addTab in refreshTab.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(this);
        // Registering this activity as interceptor routes every tab switch through
        // onBeforeTabChanged, where the login check for the message and cart tabs is made.
        mTabHost.setTabChangeInterceptor(this);
        mTabWidget = mTabHost.getTabWidget();
        mTabWidget.setDividerDrawable(android.R.color.transparent);
        mTabWidget.setBackgroundResource(R.drawable.wdb_main_tab_background);
        mRoot = findViewById(R.id.ll_root);
        // Builds all tabs and mapTabOrder now. The posted init in doStartTask depends on both
        // being ready.
        refreshTab();
        doStartTask(mRoot);
        WDMessager.getInstance().register(this);
        WDBStatusBarUtils.setLightThemeTranslucent(this, 0xFFFFFFFF, Color.BLACK);
    }

    /**
     * Runs start-up work in two stages. The runnable posted on root runs once the main thread
     * reaches it after onCreate: it reapplies the intent's tab choice, starts listening for unread
     * counts and checks the skin. The idle handler runs when the main queue first empties, so the
     * checks, uploads and update query do not hold up the first frame.
     */
    private void doStartTask(View root) {
        root.post(new Runnable() {
            @Override
            public void run() {
                init(getIntent());
                registerBroadcastReceiver();
                SkinUtil.checkChangeSkin(MainTabsActivity.this);
            }
        });

        MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // Every step runs inside one try block, so an exception in any step is logged and
                // the steps after it are skipped for this launch.
                try {
                    XposedHookDetector.startDetection();

                    DrainageUtil.getInstance().afterPermissionDialog(MainTabsActivity.this);
                    DrainageUtil.getInstance().checkCommandString(MainTabsActivity.this);

                    sendToFlutterMsg(true);

                    tracePushStatus();

                    UserGroupManager.Manager.INSTANCE.requestUserGroup(AppUtil.getAppContext());
                    AppSessionUtil.verifySignature(MainTabsActivity.this);
                    FollowLoginUtil.getInstance().onAppStart();
                    SafeModeUtil.uploadSafeModeData(MainTabsActivity.this);
                    SafeModeUtil.configSafeMode(AppSessionUtil.getSafeModeConfig(MainTabsActivity.this.getApplication()));
                    WdUpdateFacade.checkNewVersion(getApplicationContext());
                    // Sets "show" to true in the buyertip preferences on every start; apply writes
                    // it asynchronously.
                    SharedPreferences.Editor editor = MainTabsActivity.this.getSharedPreferences("com.jalnelix.android.wdb.buyertip", MODE_PRIVATE).edit();
                    editor.putBoolean("show", true);
                    editor.apply();
                    Rom.commitRomVersion();
                } catch (Exception e) {
                    LogUtil.getLogger().e(e.getMessage(), e);
                }
                // Returning false removes the idle handler after its first run, so this block runs
                // once per onCreate.
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    /**
     * Tells the follow-feeds Flutter plugin that the app has finished initialising.
     */
    private void sendToFlutterMsg(boolean isAppInit) {
        WdbFollowFeedsPlugin.onAppIsInitMsg();
    }

    /**
     * Reads whether notifications are enabled for the app and passes that to commitNoticeState,
     * which reports it at most once.
     */
    private void tracePushStatus() {
        boolean isNotify = NotificationsUtils.isNotificationEnabled(getApplicationContext());
        commitNoticeState(isNotify);
    }

    /**
     * Rebuilds the whole tab bar. It clears the order map and the existing tabs, adds the default
     * five, hooks up the feeds badge and then forces a uniform height on every indicator.
     */
    private void refreshTab() {
        if (mapTabOrder != null) {
            mapTabOrder.clear();
        }
        if (mTabHost != null) {
            mTabHost.clearAllTabs();
        }
        addTabDefault();
        // 栏目小红点
        UserGroupManager.Manager.INSTANCE.setOnMarketBadgeUpdateListener(new MarketBadgeListener() {
            @Override
            public void onUpdate(NewUserGroupConfig.MarketRemindBadge marketRemindBadge) {
                updateFeedsTabBadge(marketRemindBadge);
            }
        });
        if (UserGroupManager.Manager.INSTANCE.getMarketBadge() != null) {
            updateFeedsTabBadge(UserGroupManager.Manager.INSTANCE.getMarketBadge());
        }
        // 统一 tab 高度
        int tabbarHeight = getResources().getDimensionPixelSize(R.dimen.wdb_main_tabbar_height);
        // Indicators with LinearLayout params get width 0 and weight 1, so the five tabs share the
        // bar width equally; other params just take the bar height and wrap their content.
        for (int i = 0; i < mTabWidget.getChildCount(); i++) {
            ViewGroup.LayoutParams lp = mTabWidget.getChildAt(i).getLayoutParams();
            if (lp != null) {
                if (lp instanceof LinearLayout.LayoutParams) {
                    final LinearLayout.LayoutParams widthLayoutParams = (LinearLayout.LayoutParams) lp;
                    widthLayoutParams.height = tabbarHeight;
                    widthLayoutParams.width = 0;
                    widthLayoutParams.weight = 1;
                } else {
                    lp.height = tabbarHeight;
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }

        // The divider above the tab bar is shown only after the tabs have been built.
        findViewById(R.id.divider_line).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the market badge on the feeds tab. Type 2 shows the count view with the badge text,
     * and any other type shows the plain dot. An exposure event is tracked with "type" set to "0"
     * for type 1 and "1" for all others. It returns early if there is no feeds tab, no badge, or
     * the tab view has no count view.
     */
    private void updateFeedsTabBadge(NewUserGroupConfig.MarketRemindBadge marketBadge) {
        if (-1 == getTabPositionByTagV2(TAG_FEEDS)) {
            return;
        }
        if (marketBadge == null) {
            return;
        }
        View tabview = mTabWidget.getChildAt(getTabPositionByTagV2(TAG_FEEDS));
        if (tabview != null) {
            TextView feedBadge = tabview.findViewById(R.id.tabnew_count);
            View noticeBadge = tabview.findViewById(R.id.tabnew_notice);
            if (feedBadge == null) {
                return;
            }

            HashMap<String, String> args = new HashMap<>(2);
            if (!TextUtils.isEmpty(marketBadge.data)) {
                args.put("text", marketBadge.data);
            }
            // Type mapping for tracking: 1 becomes "0", and any other value, 2 included, becomes
            // "1".
            args.put("type", marketBadge.type == 1 ? "0" : "1");
            WDUT.trackExposure(args, WDUT.getCurPage(), "home");

            // With type 2 but empty data, the count view is shown with whatever text it already
            // had.
            if (2 == marketBadge.type) {
                noticeBadge.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(marketBadge.data)) {
                    feedBadge.setText(marketBadge.data);
                }
                feedBadge.setVisibility(View.VISIBLE);
            } else {
                noticeBadge.setVisibility(View.VISIBLE);
                feedBadge.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Runs when the feeds tab is selected. It clears both badge views and calls saveMarketBadge on
     * UserGroupManager. If a badge exists, it tracks a "home" click using the same type mapping as
     * the exposure, but with integer values.
     */
    private void hideFeedsTabBadge() {
        if (-1 == getTabPositionByTagV2(TAG_FEEDS)) {
            return;
        }
        View tabview = mTabWidget.getChildAt(getTabPositionByTagV2(TAG_FEEDS));
        if (tabview != null) {
            TextView feedBadge = tabview.findViewById(R.id.tabnew_count);
            View noticeBadge = tabview.findViewById(R.id.tabnew_notice);
            if (feedBadge == null) {
                return;
            }
            NewUserGroupConfig.MarketRemindBadge marketBadge = UserGroupManager.Manager.INSTANCE.getMarketBadge();
            // Saving happens before the views are hidden, whether or not a badge is present.
            UserGroupManager.Manager.INSTANCE.saveMarketBadge();

            if (marketBadge != null) {
                Map<String, Object> args = new HashMap<>(2);
                if (!TextUtils.isEmpty(marketBadge.data)) {
                    args.put("text", marketBadge.data);
                }
                args.put("type", marketBadge.type == 1 ? 0 : 1);
                WDUT.trackClickEvent("home", args);
            }

            noticeBadge.setVisibility(View.GONE);
            feedBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Fills tabListModel with the five tags in display order and adds one tab for each, so list
     * position equals tab position and mapTabOrder value. It then selects the tab that the
     * launching intent asks for, if it is in range.
     */
    private void addTabDefault() {

        tabListModel.items = new ArrayList<>();

        tabListModel.items.add(new TagItemBean(TAG_ATTENTION));
        tabListModel.items.add(new TagItemBean(TAG_FEEDS));
        tabListModel.items.add(new TagItemBean(TAG_MESSAGE));
        tabListModel.items.add(new TagItemBean(TAG_CART));
        tabListModel.items.add(new TagItemBean(TAG_MYWDBUYER));

        for (int i = 0; i < tabListModel.items.size(); i++) {
            addTab(tabListModel.items.get(i), i);
        }

        int index = computeTabIndex(getIntent());
        // computeTabIndex returns -1 when nothing matches, and a mapped value can fall outside the
        // tab count, so both bounds are checked before the tab is selected.
        if (index > -1 && index < mTabWidget.getTabCount()) {
            mTabHost.setCurrentTab(computeTabIndex(getIntent()));
        }
    }

    /**
     * Records the tab's position and adds a TabSpec whose indicator comes from getTabView and
     * whose fragment class depends on the tag. A null item is skipped without taking a position. A
     * tag not listed below gets a position in mapTabOrder but no tab.
     */
    private void addTab(final TagItemBean item, int tabOrder) {

        if (item == null) {
            return;
        }

        if (mapTabOrder == null) {
            mapTabOrder = new ArrayMap<>();
        }
        mapTabOrder.put(item.tagText, tabOrder);

        if (TAG_FEEDS.equals(item.tagText)) {
            // loadMarketHitLab on UserGroupManager decides which fragment class the feeds tab
            // uses, and markAddMarketFragment records the choice. The tag stays TAG_FEEDS either
            // way, so lookups by tag do not depend on the choice.
            if (UserGroupManager.Manager.INSTANCE.loadMarketHitLab()) {
                UserGroupManager.Manager.INSTANCE.markAddMarketFragment(true);
                mTabHost.addTab(
                        mTabHost.newTabSpec(TAG_FEEDS).setIndicator(getTabView(TAG_FEEDS)),
                        HomeMarketFlutterFragment.class, null);
            } else {
                UserGroupManager.Manager.INSTANCE.markAddMarketFragment(false);
                mTabHost.addTab(
                        mTabHost.newTabSpec(TAG_FEEDS).setIndicator(getTabView(TAG_FEEDS)),
                        HomePageFragment2.class,
                        null);
            }
        } else if (TAG_MESSAGE.equals(item.tagText)) {
            final View messageTabView = getTabView(TAG_MESSAGE);
            // Posted so that the unread-count notification fires after the message indicator
            // exists; UnreadCountReceiver can then update the tab's count views.
            messageTabView.post(new Runnable() {
                @Override
                public void run() {

                    LogUtil.getLogger().d("begin to notify --- notifyUnreadCountChange");
                    IMContactManager.notifyUnreadCountChange();
                }
            });
            mTabHost.addTab(
                    mTabHost.newTabSpec(TAG_MESSAGE).setIndicator(messageTabView),
                    ContactsFragment.class, null);

        } else if (TAG_MYWDBUYER.equals(item.tagText)) {
            mTabHost.addTab(
                    mTabHost.newTabSpec(TAG_MYWDBUYER).setIndicator(getTabView(TAG_MYWDBUYER)),
                    MineInfoFragment.class, null);


        } else if (TAG_ATTENTION.equals(item.tagText)) {
            mTabHost.addTab(
                    mTabHost.newTabSpec(TAG_ATTENTION).setIndicator(getTabView(TAG_ATTENTION)),
                    FollowFlutterFragment.class, null);

        } else if (TAG_CART.equals(item.tagText)) {
            mTabHost.addTab(
                    mTabHost.newTabSpec(TAG_CART).setIndicator(getTabView(TAG_CART)),
                    ShoppingCartFragment.class, null);
        }
    }

    /**
     * Selects the tab the intent asks for. An out-of-range or missing request keeps the current
     * tab, or tab 0 if none is selected. A null intent changes nothing.
     */
    private void init(Intent intent) {
        if (intent == null) {
            return;
        }

        int index = computeTabIndex(intent);
        if (index >= mTabWidget.getTabCount() || index < 0) {
            index = mTabHost.getCurrentTab() > -1 ? mTabHost.getCurrentTab() : 0;
        }
        mTabHost.setCurrentTab(index);
    }

    /**
     * The "should_commit_notice_state" flag defaults to true and is set to false after the first
     * report. So the sub-page enter and exit events and the "defaultAuthorization" click with
     * isOpen "1" or "0" are sent only once per install.
     */
    private void commitNoticeState(boolean isOpen) {
        boolean commit = FileUtil.loadBoolean(this, "should_commit_notice_state", true);
        if (commit) {
            SubPageTracker.commitEnterSubEvent(1);
            FileUtil.saveBoolean(this, "should_commit_notice_state", false);
            Map<String, Object> prop = new HashMap<>();
            prop.put("isOpen", isOpen ? "1" : "0");
            WDUT.trackClickEvent("defaultAuthorization", prop);
            SubPageTracker.commitExitSubEvent(1, isOpen ? 1 : 0, 0);
        }
    }

    /**
     * Maps an intent to a tab position. The "index" string extra is tried first as a tab tag; if
     * it is empty or unknown, the path from getPath picks a tab. For example, index="message"
     * gives 2, and no index with path "/cart" gives 3. The result is -1 when neither matches.
     */
    private int computeTabIndex(Intent intent) {
        int index = -1;
        if (intent != null) {
            String indexKey = intent.getStringExtra("index");
            try {
                if (!TextUtils.isEmpty(indexKey)) {
                    // An unknown tag makes get return null, and unboxing it throws; the catch
                    // turns that into -1, so the path is tried next.
                    index = mapTabOrder.get(indexKey);
                }
            } catch (Exception e) {
                index = -1;
            }
            if (index == -1) {
                String path = getPath(intent);
                if (path != null) {
                    switch (path) {
                        case "/hot_play":
                        case "/open_sale":
                        // The three market paths all open the feeds tab, falling back to position
                        // 0 if that tab is missing.
                        case "/home": {
                            if (mapTabOrder.containsKey(TAG_FEEDS)) {
                                index = mapTabOrder.get(TAG_FEEDS);
                            } else {
                                index = 0;
                            }
                            break;
                        }
                        case "/chat_list": {
                            if (mapTabOrder.containsKey(TAG_MESSAGE)) {
                                index = mapTabOrder.get(TAG_MESSAGE);
                            } else {
                                index = 0;
                            }
                            break;
                        }
                        case "/account": {
                            index = mapTabOrder.get(TAG_MYWDBUYER);
                            break;
                        }
                        // If the cart tab is missing, the /cart path falls back to position 0.
                        case "/cart": {//保底跳转到首页
                            if (mapTabOrder.get(TAG_CART) == null) {
                                index = 0;
                            } else {
                                index = mapTabOrder.get(TAG_CART);
                            }
                            break;
                        }
                        case "/follow": {
                            index = mapTabOrder.get(TAG_ATTENTION);
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as computeTabIndex in a rebuild, see the new
        // intent. The "isNewIntent" extra is added before init reads it.
        setIntent(intent);
        intent.putExtra("isNewIntent", true);
        init(intent);
    }

    ///注册广播接收器
    private void registerBroadcastReceiver() {
        // Listens on the local broadcast manager for the unread-count action; UnreadCountReceiver
        // also checks the action before acting.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvolin.action.COUNT_CHANGED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    /**
     * Inflates one tab indicator and sets its icon and title through setTabView, so an active skin
     * can restyle it. It wires the overlay click view to refresh or double-tap the current
     * fragment, and tags the view with its tab tag, which onTabChanged and setChangeSkin use to
     * tell tabs apart.
     */
    private View getTabView(String tag) {
        // Inflated without a parent; TabWidget attaches it when the TabSpec is added.
        View tabView = LayoutInflater.from(this).inflate(R.layout.wdb_main_tab_item, null);
        TextView tabText = tabView.findViewById(R.id.title);
        WdImageView tabImg = tabView.findViewById(R.id.tabimg);
        SkinBean mSkinBean = SkinUtil.getSkinBean(this);
        if (TAG_FEEDS.equals(tag)) {
            // Only the feeds tab turns off clipping up its parent chain.
            setEnableClipChildren(tabView);
            setTabView(mSkinBean, tabImg, "tabHome", R.drawable.wdb_main_tab_home_selector, tabText, "集市");
        } else if (TAG_MESSAGE.equals(tag)) {
            setTabView(mSkinBean, tabImg, "tabMsg", R.drawable.wdb_main_tab_message_selector, tabText, "消息");
        } else if (TAG_ATTENTION.equals(tag)) {
            setTabView(mSkinBean, tabImg, "tabFollow", R.drawable.wdb_main_tab_attention_selector, tabText, "入坑");
        } else if (TAG_MYWDBUYER.equals(tag)) {
            setTabView(mSkinBean, tabImg, "tabMy", R.drawable.wdb_main_tab_mine_selector, tabText, "我的");
        } else if (TAG_CART.equals(tag)) {
            setTabView(mSkinBean, tabImg, "tabCart", R.drawable.wdb_main_tab_cart_selector, tabText, "购物车");
        }
        DoubleTapView doubleTapView = tabView.findViewById(R.id.clickimg);
        // The click view is visible only on the selected tab (see setTabState), so a tap on the
        // already selected tab asks its fragment to refresh if it implements IBaseFragment.
        doubleTapView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment;
                String currentTab = mTabHost.getCurrentTabTag();
                fragment = getSupportFragmentManager().findFragmentByTag(currentTab);
                if (fragment != null && fragment instanceof IBaseFragment) {
                    IBaseFragment baseFragment = (IBaseFragment) fragment;
                    baseFragment.onTabRefresh();
                }

            }
        });
        // A double tap goes to the current fragment only if that fragment implements the
        // double-tap listener itself.
        doubleTapView.setOnDoubleTapListener(new DoubleTapView.OnDoubleTapListener() {

            @Override
            public void onDoubleTap() {
                String currentTab = mTabHost.getCurrentTabTag();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTab);
                if (fragment != null && fragment instanceof DoubleTapView.OnDoubleTapListener) {
                    DoubleTapView.OnDoubleTapListener listener = (DoubleTapView.OnDoubleTapListener) fragment;
                    listener.onDoubleTap();
                }
            }
        });
        tabView.setTag(tag);
        return tabView;
    }

    /**
     * Posted on the tab host so that it runs after the indicator has been attached. It then turns
     * off child clipping and padding clipping on every ViewGroup ancestor, so the feeds tab's
     * content can draw outside its own bounds.
     */
    private void setEnableClipChildren(final View tabView) {
        mTabHost.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) tabView.getParent();
                if (parent != null) {
                    parent.setClipChildren(false);
                    parent.setClipToPadding(false);
                }
                while (parent != null && parent.getParent() != null && parent.getParent() instanceof ViewGroup) {
                    parent = (ViewGroup) parent.getParent();
                    parent.setClipChildren(false);
                    parent.setClipToPadding(false);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Exceptions thrown while saving state are printed and swallowed, so the activity carries
        // on without them.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a tab's default icon and title. When a skin is active and a skin bean exists, it fills
     * a default-attributes bean with the icon, the title, the tab text colour and the selected
     * flag. SkinUtil then gets to override the image and the text for tabKey. Any exception leaves
     * the defaults as they were.
     */
    private void setTabView(SkinBean mSkinBean, WdImageView wdImageView, String tabKey, final int defaultImg, TextView textView, final String defaultTitle) {
        try {
            if (isChangeSkin && mSkinBean != null) {
                final SkinAttributesDefBean skinAttributesDef = new SkinAttributesDefBean();
                skinAttributesDef.iconR = defaultImg;
                skinAttributesDef.txt = defaultTitle;
                skinAttributesDef.txtColorR = R.color.wdb_main_tab_text_color;
                skinAttributesDef.isSelect = true;
                wdImageView.setImageResource(defaultImg);
                textView.setText(defaultTitle);
                SkinUtil.skinChange(MainTabsActivity.this, wdImageView, skinAttributesDef, mSkinBean, tabKey, isChangeSkin);
                SkinUtil.skinChange(MainTabsActivity.this, textView, skinAttributesDef, mSkinBean, tabKey, isChangeSkin);
            } else {
                wdImageView.setImageResource(defaultImg);
                textView.setText(defaultTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first SkuWebView that is a direct child of the window's decor view, or null.
     * Views nested deeper are not found.
     */
    private SkuWebView getSkuWebView() {
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        for (int i = 0; i < decorView.getChildCount(); i++) {
            if (decorView.getChildAt(i) instanceof SkuWebView) {
                return (SkuWebView) decorView.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. A visible SKU web view is removed first; otherwise a
        // tab other than 0 (the follow tab) returns to tab 0; and only from tab 0 does back go to
        // handleBackPressExit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            final SkuWebView skuWebView = getSkuWebView();
            if (skuWebView != null && skuWebView.getVisibility() == View.VISIBLE) {
                ((ViewGroup) skuWebView.getParent()).removeView(skuWebView);
                return true;
            }
            if (mTabHost.getCurrentTab() != 0) {
                mTabHost.setCurrentTab(0);
                return true;
            } else {
                AppSessionUtil.handleBackPressExit(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FragmentPagerAdapter 然后又是 FragmentTabHost 主要是让内部的 Fragment 也能收到回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every result to all tab fragments that currently exist, whatever the request
        // code; fragments not yet created are null and skipped.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment[] fragments = getFragments();
        for (int index = 0; index < fragments.length; index++) {
            if (fragments[index] != null) {
                fragments[index].onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Runs after a switch has been accepted. It plays the tab sound and clears the feeds badge
     * when feeds is selected. It then marks each indicator selected or not, resizes skinned icons
     * and starts or stops Lottie animations, and finally sets a white status bar for the cart and
     * message tabs.
     */
    @Override
    public void onTabChanged(String tabId) {

        SoundPoolHelper.getInstance().play(AppUtil.getAppContext(), SoundPoolHelper.VDSoundEnum.TAB_CLICK, false);

        if (tabId.equals(TAG_FEEDS)) {
            hideFeedsTabBadge();
        }

        if (tabId.equals(TAG_MYWDBUYER)) {
            if (shouldCheckFirstClick) {
                shouldCheckFirstClick = false;
            }
        }

        if (mTabWidget != null) {
            for (int index = 0; index < mTabWidget.getChildCount(); index++) {
                View tabView = mTabWidget.getChildAt(index);
                // Every indicator was tagged in getTabView, so the tag is the tab's tag string.
                String tag = (String) tabView.getTag();
                if (tag.equals(tabId)) {
                    setTabState(tabView, true);
                    setSelectedTabIcon(tabView, true, tag);
                    startLottieAnimation(tabView, tabId);
                } else {
                    setTabState(tabView, false);
                    setSelectedTabIcon(tabView, false, tag);
                    stopLottieAnimation(tabView);
                }
            }
        }

        // Any completed switch clears the pending login target, so a later login does not jump to
        // a tab chosen earlier.
        targetTabIndex = -1;

        switch (tabId) {
            case TAG_CART:
            case TAG_MESSAGE:
                WDBStatusBarUtils.setLightThemeTranslucent(this, 0xFFFFFFFF, Color.BLACK);
                break;
        }
    }

    /**
     * 停止播放动画
     *
     * @param tabView
     */
    private void stopLottieAnimation(View tabView) {

        if (isChangeSkin && SkinUtil.getSkinBean(this) != null) {
            return;
        }

        View tabImg = tabView.findViewById(R.id.tabimg);
        LottieAnimationView lottieAnimationView = tabView.findViewById(R.id.lottie_animation_view);
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);
        tabImg.setVisibility(View.VISIBLE);
    }

    /**
     * 播放动画
     *
     * @param tabView
     * @param tabId
     */
    private void startLottieAnimation(View tabView, String tabId) {

        final LottieAnimationView lottieAnimationView = tabView.findViewById(R.id.lottie_animation_view);
        final View tabImg = tabView.findViewById(R.id.tabimg);

        if (tabImg == null) {
            return;
        }

        if (isChangeSkin && SkinUtil.getSkinBean(this) != null) {
            return;
        }

        if (tabImg.getVisibility() != View.VISIBLE) {
            return;
        }

        lottieAnimationView.setVisibility(View.VISIBLE);
        lottieAnimationView.setImageAssetsFolder("images");
        if (tabId.equals(TAG_FEEDS)) {
            lottieAnimationView.setAnimation("images/dynamic.json");
        } else if (tabId.equals(TAG_MESSAGE)) {
            lottieAnimationView.setAnimation("images/message.json");
        } else if (tabId.equals(TAG_MYWDBUYER)) {
            lottieAnimationView.setAnimation("images/my.json");
        } else if (tabId.equals(TAG_ATTENTION)) {
            lottieAnimationView.setAnimation("images/follow.json");
        } else if (tabId.equals(TAG_CART)) {
            lottieAnimationView.setAnimation("images/cart.json");
        } else {
            return;
        }

        // The start time is only logged together with the delay until the animation actually
        // starts.
        final long startTime = System.currentTimeMillis();
        Log.i("Lottie", "--------startTime" + startTime);
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tabImg.setVisibility(View.GONE);
                long endTime = System.currentTimeMillis();
                Log.i("Lottie", "--------endTime" + endTime);
                Log.i("Lottie", "--------duration" + (endTime - startTime));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lottieAnimationView.setVisibility(View.GONE);
                tabImg.setVisibility(View.VISIBLE);
                // Listeners are removed on end; without this, each selection would add one more
                // listener to the same view.
                lottieAnimationView.removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimationView.playAnimation();
    }

    /**
     * Returns the tag at position index for click tracking, or an empty string if the list or
     * position is missing.
     */
    private String getTabUtString(int index) {
        try {
            return tabListModel.items.get(index).tagText;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void setMyTabState(boolean state) {
        FileUtil.saveBoolean(AppUtil.getAppContext(), "check", "firstload", !state);
    }

    /**
     * Shows the overlay click view only on the selected tab, so only a tap on the current tab
     * reaches the refresh and double-tap handlers.
     */
    private void setTabState(View view, boolean isshow) {
        View img = view.findViewById(R.id.clickimg);
        if (img == null) {
            return;
        }
        img.setVisibility(isshow ? View.VISIBLE : View.GONE);
    }

    /**
     * Only for an active skin whose common.tabScale is 1: the selected tab's icon is set to 32dp
     * square and the others to 27dp. Any missing piece leaves sizes unchanged, and exceptions are
     * ignored.
     */
    private void setSelectedTabIcon(View view, boolean isshow, String tag) {
        try {
            if (!isChangeSkin || SkinUtil.getSkinBean(this) == null || SkinUtil.getSkinBean(this).common == null || SkinUtil.getSkinBean(this).common.tabScale != 1) {
                return;
            }
            View tabImg = view.findViewById(R.id.tabimg);
            if (tabImg == null) {
                return;
            }
            ViewGroup.LayoutParams lp = tabImg.getLayoutParams();
            if (isshow) {
                lp.height = AppUtil.DensityUtil.dip2px(this, 32);
                lp.width = AppUtil.DensityUtil.dip2px(this, 32);
            } else {
                lp.height = AppUtil.DensityUtil.dip2px(this, 27);
                lp.width = AppUtil.DensityUtil.dip2px(this, 27);
            }
            tabImg.setLayoutParams(lp);
        } catch (Exception ignored) {
        }
    }

    /**
     * Looks up each tab's fragment by its tag. The array order here differs from tab order, which
     * matters only to callers that index it; onActivityResult does not.
     */
    private Fragment[] getFragments() {
        String[] tags = {TAG_FEEDS, TAG_ATTENTION, TAG_MESSAGE, TAG_CART, TAG_MYWDBUYER};
        Fragment[] fragments = new Fragment[tags.length];
        FragmentManager fm = getSupportFragmentManager();
        for (int index = 0; index < fragments.length; index++) {
            fragments[index] = fm.findFragmentByTag(tags[index]);
        }
        return fragments;
    }

    /**
     * boxMsgCount drives the number view, and buyerCount only matters when there is no box count.
     * For example, 150 and 0 shows "99+"; 0 and 3 hides the number and shows the dot; 0 and 0
     * hides both.
     */
    public void setUnreadMessageCount(int boxMsgCount, int buyerCount) {
        if (mTabWidget != null) {
            int msgIndex = getTabPositionByTag(TAG_MESSAGE);
            View messageTabView = mTabWidget.getChildAt(msgIndex);
            if (messageTabView == null) {
                return;
            }
            TextView messageTabCount = messageTabView.findViewById(R.id.tabnew_count);
            View messageIcon = messageTabView.findViewById(R.id.tabnew_notice);
            if (messageTabCount == null) {
                return;
            }
            if (boxMsgCount <= 0) {
                messageTabCount.setVisibility(View.GONE);
                if (buyerCount > 0) {
                    messageIcon.setVisibility(View.VISIBLE);
                } else {
                    messageIcon.setVisibility(View.GONE);
                }
            } else {
                messageTabCount.setVisibility(View.VISIBLE);
                messageIcon.setVisibility(View.GONE);
            }
            // The text is set even while the count view is hidden, and anything over 99 is shown
            // as "99+".
            messageTabCount.setText(boxMsgCount > 99 ? "99+" : String.valueOf(boxMsgCount));
        }
    }

    /**
     * Shows a count with no buyer count, so a zero count clears both views; logout uses this.
     */
    public void setUnreadMessageCount(int mUnReadMsgCount) {
        setUnreadMessageCount(mUnReadMsgCount, 0);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are released before the activity is destroyed. The IM kicked-out receiver
        // was already unregistered in onPause.
        getLocalBroadcastManager().unregisterReceiver(mReceiver);
        try {
            DrainageUtil.getInstance().unRegister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        WDMessager.getInstance().unregister(this);
    }

    /**
     * Called before each switch to tab index. The message and cart tabs require login: when logged
     * out, the index is stored in targetTabIndex and true is returned. All other tabs are allowed
     * without login and return false. lastIndex is set only when a switch is allowed.
     */
    @Override
    public boolean onBeforeTabChanged(int index) {

        // No click is tracked while lastIndex is still -1, so a selection made before any accepted
        // switch is not counted.
        if (lastIndex != -1) {
            WDUT.trackClickEvent(getTabUtString(index));
        }

        if ((mapTabOrder != null &&
                (
                        (mapTabOrder.get(TAG_MESSAGE) != null && mapTabOrder.get(TAG_MESSAGE) == index) ||
                                (mapTabOrder.get(TAG_CART) != null && mapTabOrder.get(TAG_CART) == index)
                ))) {
            // checkLogin on AppSessionUtil decides whether the user is logged in.
            boolean loggedIn = AppSessionUtil.checkLogin(MainTabsActivity.this, null);
            if (!loggedIn) {
                // 登录完成后再切换到该 tab
                targetTabIndex = index;
            } else {
                lastIndex = index;
            }
            return !loggedIn;
        }

        //其他tab点击不需要登陆
        if (mapTabOrder.size() > 1) {
            lastIndex = index;
        }
        targetTabIndex = -1;
        return false;
    }

    /**
     * Returns the position of a tag, or 0 while no tabs have been mapped. Only known tags should
     * be passed, since the Integer is unboxed directly.
     */
    public int getTabPositionByTag(String tag) {
        if (mapTabOrder == null) {
            return 0;
        } else {
            return mapTabOrder.get(tag);
        }
    }

    /**
     * Like getTabPositionByTag, but returns -1 when there is no map or the tag is unknown; the
     * badge code uses that to skip a missing feeds tab.
     */
    public int getTabPositionByTagV2(String tag) {
        if (mapTabOrder == null) {
            return -1;
        } else {
            if (mapTabOrder.containsKey(tag)) {
                return mapTabOrder.get(tag);
            } else {
                return -1;
            }
        }
    }

    /**
     * Updates the message tab from unread-count broadcasts whose count_type is "box_msg". Missing
     * counts default to 0, and nothing changes while the activity is finishing.
     */
    private class UnreadCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.fenvolin.action.COUNT_CHANGED".equals(intent.getAction())) {
                if (isFinishing()) {
                    return;
                }
                String countType = intent.getStringExtra("count_type");
                if (!"box_msg".equals(countType)) {
                    return;
                }
                int count = intent.getIntExtra("count", 0);
                int tempMsg = intent.getIntExtra("temp_msg", 0);
                LogUtil.getLogger().d("begin to notify UnreadCount change" + count + ":" + tempMsg);
                setUnreadMessageCount(count, tempMsg);
            }
        }
    }

    /**
     * Reapplies icons and titles to every existing indicator after a skin change, using the same
     * keys and defaults as getTabView. It does nothing when there are no tabs yet or no skin bean.
     */
    private void setChangeSkin() {
        SkinBean mSkinBean = SkinUtil.getSkinBean(this);
        if (mTabWidget == null || mSkinBean == null) {
            return;
        }
        for (int index = 0; index < mTabWidget.getChildCount(); index++) {
            View tabView = mTabWidget.getChildAt(index);
            String tag = (String) tabView.getTag();
            TextView tabText = tabView.findViewById(R.id.title);
            WdImageView tabImg = tabView.findViewById(R.id.tabimg);
            if (TAG_FEEDS.equals(tag)) {
                setTabView(mSkinBean, tabImg, "tabHome", R.drawable.wdb_main_tab_home_selector, tabText, "集市");
            } else if (TAG_MESSAGE.equals(tag)) {
                setTabView(mSkinBean, tabImg, "tabMsg", R.drawable.wdb_main_tab_message_selector, tabText, "消息");
            } else if (TAG_ATTENTION.equals(tag)) {
                setTabView(mSkinBean, tabImg, "tabFollow", R.drawable.wdb_main_tab_attention_selector, tabText, "入坑");
            } else if (TAG_MYWDBUYER.equals(tag)) {
                setTabView(mSkinBean, tabImg, "tabMy", R.drawable.wdb_main_tab_mine_selector, tabText, "我的");
            } else if (TAG_CART.equals(tag)) {
                setTabView(mSkinBean, tabImg, "tabCart", R.drawable.wdb_main_tab_cart_selector, tabText, "购物车");
            }
        }
    }

    /**
     * 登录状态变化时，如果有Tab点击过需要替登陆完成的Tab设置选中状态
     *
     * @param status
     */
    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // On login, the tab that was blocked in onBeforeTabChanged is selected. A target of -1
        // means none is pending, and 0 never needs login. The cart is also flagged for refresh.
        if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS == status) {
            if (targetTabIndex > 0) {
                mTabHost.setCurrentTab(targetTabIndex);
            }
            // 登陆后刷新购物车
            WdTransaction.getInstance().setCartRefreshFlag(true);
        } else if (LoginStatusNotificationCenter.STATUS.LOGOUT_STATUS == status) {// 退出时这个地方会清掉数据
            // On logout, both unread views on the message tab are cleared.
            setUnreadMessageCount(0);
        }
    }

    /**
     * Re-reads the skin state and restyles the tabs. Lottie and icon-size logic read isChangeSkin,
     * so they follow the new state from the next tab change.
     */
    @WDSubscribe(route = "event_skin_change")
    public void onSkinChangeEvent(WDMessage msg) {
        isChangeSkin = SkinUtil.isChangeSkin();
        setChangeSkin();
    }

    /**
     * Receives the IM kicked-out broadcast only while this activity is in the foreground.
     */
    private IMKickedOutReceiver mIMKickedOutReceiver = new IMKickedOutReceiver();

    @Override
    protected void onResume() {
        super.onResume();
        // The filter priority of 10 places this receiver ahead of lower-priority receivers of the
        // ordered broadcast, and abortBroadcast in the receiver stops it there.
        IntentFilter filter = new IntentFilter(IMAdapter4Jalnelix.getKickedOutAction(this));
        filter.setPriority(10);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(mIMKickedOutReceiver, filter);

        // 通知推荐商品变化
        if (TAG_MYWDBUYER.equals(mTabHost.getCurrentTabTag()) || TAG_CART.equals(mTabHost.getCurrentTabTag())) {
            ItemFeedBack itemFeedBack = new ItemFeedBack();
            itemFeedBack.activityRef = new WeakReference<>(this);
            if (TAG_MYWDBUYER.equals(mTabHost.getCurrentTabTag())) {
                itemFeedBack.source = "wd_mypage_glike";
            } else {
                itemFeedBack.source = "wd_cart";
            }
            WDMessager.getInstance().post("notify_recommend_item_change", itemFeedBack);
        }
    }

    @Override
    protected void onPause() {
        try {
            // Paired with the registration in onResume.
            unregisterReceiver(mIMKickedOutReceiver);
        } catch (Exception e) {
            // 未注册时反注册会抛异常
        }
        super.onPause();
    }

    /**
     * Shows the kicked-out dialog and aborts the ordered broadcast, so lower-priority receivers do
     * not also handle it.
     */
    public class IMKickedOutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showKickedOutDialog();
            abortBroadcast();
        }
    }

    /**
     * Shows a non-cancelable dialog, so the user must pick one of the two buttons. "去首页" moves to
     * tab 0 if another tab is showing, and "重新上线" asks the IM session manager to check and
     * reconnect.
     */
    private void showKickedOutDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("在其它设备或应用中正在使用聊天功能，当前聊天暂时下线。是否重新连接？");
        builder.setPositiveButton("去首页", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mTabHost != null && mTabHost.getCurrentTab() != 0) {
                    mTabHost.setCurrentTab(0);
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

    /**
     * 取出内置浏览器正在浏览的url
     *
     * @return Url
     */
    @Override
    public String getUrlLink() {
        // A URL is returned only when tab 0 is showing and its fragment is a
        // FollowFlutterFragment; in all other cases the result is null.
        if (mTabHost != null && mTabHost.getCurrentTab() == 0) {
            String currentTab = mTabHost.getCurrentTabTag();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTab);
            if (fragment != null && fragment instanceof FollowFlutterFragment) {
                return ((FollowFlutterFragment) fragment).getUrlLink();
            }
        }
        return null;
    }

    /**
     * The main tab container never allows slide-back.
     */
    public boolean supportSlideBack() {
        return false;
    }

}
