/*
 * Hosts the order list screen: a tab strip over a pager with five order-status pages, each page a
 * fragment built on demand through getFragmentByPosition. An incoming intent's "type" parameter
 * picks the starting tab, and each intent or tab selection is reported as a page property. A
 * shared isRefresh flag is raised by intents, local pay-result broadcasts and messager routes,
 * then consumed in onResume to reload the visible page. Each resume also fetches per-status
 * counts, which redraw the tab badges and may open the push-permission prompt. The finish and
 * start-activity overrides report navigation to ActivityStore.
 */
package com.jalnelix.android.wdb.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.ArrayMap;

import com.google.android.material.tabs.TabLayout;
import com.fenvolin.Globals;
import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.emergencytip.EmergencyTipInterface;
import com.jalnelix.android.wdb.business.common.emergencytip.thor.response.RootEmergencyTip;
import com.jalnelix.android.wdb.business.common.recommend.message.ItemFeedBack;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.fragment.AllOrderFragment;
import com.jalnelix.android.wdb.order.fragment.WaitCommentFragment;
import com.jalnelix.android.wdb.order.fragment.WaitDeliveryFragment;
import com.jalnelix.android.wdb.order.fragment.WaitPaymentFragment;
import com.jalnelix.android.wdb.order.fragment.WaitReceiveFragment;
import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;
import com.jalnelix.android.wdb.order.model.request.GetOrderStatusCountRequest;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;
import com.jalnelix.android.wdb.order.model.response.OrderStatusCountResponse;
import com.jalnelix.android.wdb.order.model.response.ResellShowResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.android.wdb.order.ui.BadgeView;
import com.jalnelix.android.wdb.order.ui.ViewPagerSlide;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import melrelor.order.OrderPagerAdapter;

@NavAuth
public class OrderCenterActivity extends DefaultActivity implements EmergencyTipInterface, OrderPagerAdapter.FragmentProvider {

    /**
     * Values of the "type" parameter read in initIntent; "0" to "4" also match tab positions and
     * the string keys of the status-count map used in updateTab and openPushTipDialog.
     */
    public static final String ORDER_TYPE_ALL = "0";
    public static final String ORDER_TYPE_PENDING_PAYMENT = "1";
    public static final String ORDER_TYPE_PENDING_SHIPPED = "2";
    public static final String ORDER_TYPE_PENDING_RECEIVING = "3";
    public static final String ORDER_TYPE_PENDING_EVALUATE = "4";
    public static final String ORDER_TYPE_PENDING_REFUND = "5";
    private TabLayout mTabLayout;
    private ViewPagerSlide mViewPager;
    private OrderPagerAdapter mViewPagerAdapter;
    /**
     * Created with the activity so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private PayResultReceiver mReceiver = new PayResultReceiver();
    /**
     * Tip handed to each fragment when getFragmentByPosition builds it; a fragment built before
     * addEmergencyTip runs gets the value held at that moment, possibly null.
     */
    private OpenPushResponse.ExtendEmergencyTip2 emergencyTip2;
    /**
     * Held for callers through isOpenPushExposed and setOpenPushExposed.
     */
    private boolean isOpenPushExposed = false;

    /**
     * Resell data kept for callers through the setter and getter below, cleared in onDestroy.
     */
    private ResellShowResponse temResellShowResponse;

    /**
     * Reacts to the three actions registered in registerPayReceiver only by marking the current
     * page for reload; it loads nothing itself, so a broadcast received while the screen is
     * visible takes effect at the next onResume.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action_sdk_pay_result") || action.equals("action_pay_result_to_sdk") || action.equals("refresh_order_list")) {
                isRefresh = true;
            }
        }
    }

    // onResume时是否需要重新加载当前页数据
    boolean isRefresh;
    public OrderCenterActivity() {
        super();
        isRefresh = false;
        WDMessager.getInstance().register(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_order_activity_order_center);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Order matters: initView finds the pager, setupTab attaches the adapter and tabs, and
        // only then can initIntent move the pager to the requested tab.
        initView();
        setupTab();
        initIntent(false);
        registerPayReceiver();
        // showRecommend is a static field of BaseOrderFragment, so this setting is shared by every
        // order fragment, not only this activity's pages.
        BaseOrderFragment.showRecommend = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing true makes an "all" type switch back to tab 0, which onCreate skips because a
        // fresh pager already starts there.
        initIntent(true);
    }

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pay_result_to_sdk");
        filter.addAction("action_sdk_pay_result");
        filter.addAction("refresh_order_list");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the application context through the local broadcast helper with the
        // default category added to the filter.
        LocalBroadcastUitl.registerReceiver(Globals.getApplication(), mReceiver, filter);
    }

    private void initIntent(boolean isNew) {
        // Every intent marks the page for reload, so the following onResume loads the selected
        // tab's data.
        isRefresh = true;
        // mParams comes from the DefaultActivity base; when it is absent or has no type, the type
        // falls back to ORDER_TYPE_ALL.
        if (mParams == null) {
            mParams = new ArrayMap<>();
        }
        String type = mParams.get("type");
        if (TextUtils.isEmpty(type)) {
            type = ORDER_TYPE_ALL;
        }
        // Maps the type to a tab index, e.g. "3" selects position 3, the pending-receipt tab; any
        // type without a case leaves the current tab unchanged.
        switch (type) {
            case ORDER_TYPE_ALL:
                if (isNew) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case ORDER_TYPE_PENDING_PAYMENT:
                mViewPager.setCurrentItem(1);
                break;
            case ORDER_TYPE_PENDING_SHIPPED:
                mViewPager.setCurrentItem(2);
                break;
            case ORDER_TYPE_PENDING_RECEIVING:
                mViewPager.setCurrentItem(3);
                break;
            case ORDER_TYPE_PENDING_EVALUATE:
                mViewPager.setCurrentItem(4);
                break;
            default:
                break;
        }
        // Reports the pager's actual position rather than the raw type, so a type without a case
        // records whichever tab is showing.
        updatePageProperties(mViewPager.getCurrentItem() + "");
    }

    /**
     * Attaches the given tab position as the "type" page property through WDUT; called on each
     * intent and each tab selection.
     */
    public void updatePageProperties(String type) {
        HashMap<String, String> map = new HashMap<>(4);
        map.put("type", type);
        WDUT.appendPageProperty(this, map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastUitl.unregisterReceiver(this, mReceiver);
        this.temResellShowResponse = null;
    }

    private void initView() {
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setSlide(false);

        WDBTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.getLeftBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        VIcon rightIcon = new VIcon(this, null, 0);
        rightIcon.setIconData("&#xe79e;");
        titleBar.addRightIconView(rightIcon);
        // The search icon opens order search through WDBRoute and logs an "order_search" click.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDBRoute.searchingOrder(OrderCenterActivity.this);
                WDUT.commitClickEvent("order_search");
            }
        });
    }

    private void setupTab() {
        // Five titles, one for each case in getFragmentByPosition: all, pending payment, pending
        // shipment, pending receipt and pending review.
        mViewPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), this);
        mViewPagerAdapter.addTitle("全部");
        mViewPagerAdapter.addTitle("待付款");
        mViewPagerAdapter.addTitle("待发货");
        mViewPagerAdapter.addTitle("待收货");
        mViewPagerAdapter.addTitle("待评价");
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setAdapter(mViewPagerAdapter);
        // Keeps one neighbouring page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        // Called again after the adapter is set; with autoRefresh true the tabs are rebuilt from
        // the adapter's titles and follow later adapter changes.
        mTabLayout.setupWithViewPager(mViewPager, true);
        // The listener is added after the tabs exist, so the tab selected during setup fires no
        // event, while later setCurrentItem calls from initIntent do; reselecting a tab does
        // nothing.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                boldTab(tab);
                updatePageProperties(tab.getPosition() + "");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                unBoldTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Null counts build badge views that show titles only.
        updateTab(null);
    }

    /**
     * Wraps each tab in a BadgeView showing its title and, for tabs 1 to 4, the count stored under
     * the tab index as a string key, e.g. counts {"2": 3} puts 3 on the pending-shipment tab; tab
     * 0 never gets a count and a null map keeps existing counts.
     */
    private void updateTab(Map<String, Integer> counts) {
        for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            // getTabAt returns null for an index past the last tab, so such positions are skipped.
            if (tabAt == null) {
                continue;
            }
            BadgeView badgeView;
            if (tabAt.getCustomView() == null) {
                badgeView = new BadgeView(this);
                badgeView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // A reused badge is detached from its current parent first, because setCustomView
                // adds it to the tab's view and an Android view cannot have two parents.
                badgeView = (BadgeView) tabAt.getCustomView();
                ViewParent parent = badgeView.getParent();
                if (parent != null) {
                    ViewGroup p = (ViewGroup) parent;
                    p.removeView(badgeView);
                }
            }
            badgeView.setTitle(mViewPagerAdapter.getPageTitle(i));
            if (counts != null && i != 0) {
                badgeView.setCount(counts.get(String.valueOf(i)));
            }
            tabAt.setCustomView(badgeView);
        }
    }

    /**
     * Logs one click event per tab position and sets the custom badge view's selected state;
     * positions past 4 log nothing.
     */
    private void boldTab(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                WDUT.commitClickEvent("order_all");
                break;
            case 1:
                WDUT.commitClickEvent("order_dfk");
                break;
            case 2:
                WDUT.commitClickEvent("order_dfh");
                break;
            case 3:
                WDUT.commitClickEvent("order_dsh");
                break;
            case 4:
                WDUT.commitClickEvent("order_dpj");
                break;
            default:
                break;
        }
        if (tab.getCustomView() instanceof BadgeView) {
            tab.getCustomView().setSelected(true);
        }
    }

    private void unBoldTab(TabLayout.Tab tab) {
        if (tab.getCustomView() instanceof BadgeView) {
            tab.getCustomView().setSelected(false);
        }
    }

    @Override
    public void addEmergencyTip(RootEmergencyTip.EmergencyTip2 et) {
        // Wraps the tip for the fragments; only pages created after this call receive it, since
        // getFragmentByPosition reads the field at creation time.
        emergencyTip2 = new OpenPushResponse.ExtendEmergencyTip2(et);
    }

    @Override
    public BaseOrderFragment getFragmentByPosition(int position) {
        switch (position) {
            case 0:
                return AllOrderFragment.newInstance().withEmergencyTip(emergencyTip2);
            case 1:
                return WaitPaymentFragment.newInstance().withEmergencyTip(emergencyTip2);
            case 2:
                return WaitDeliveryFragment.newInstance().withEmergencyTip(emergencyTip2);
            case 3:
                return WaitReceiveFragment.newInstance().withEmergencyTip(emergencyTip2);
            case 4:
                return WaitCommentFragment.newInstance().withEmergencyTip(emergencyTip2);
            default:
                throw new IllegalStateException("Unexpected value: " + position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading, so one refresh request triggers one load, and only
        // of the visible page; other pages keep their data.
        if (isRefresh) {
            isRefresh = false;
            // The adapter's fragment list is indexed by pager position; the null check covers a
            // slot with no fragment in it.
            BaseOrderFragment fragment = (BaseOrderFragment) mViewPagerAdapter.getFragments().get(mViewPager.getCurrentItem());
            if (fragment != null) {
                fragment.loadData();
            }
        }
        // Counts are fetched on every resume, whether or not the list reloads.
        refreshOrdersNum();

        // Posts a recommend-item change tagged "wd_order" holding this activity by weak reference,
        // so receivers that keep the message do not keep the activity alive.
        ItemFeedBack feedBack = new ItemFeedBack();
        feedBack.activityRef = new WeakReference<>(this);
        feedBack.source = "wd_order";
        WDMessager.getInstance().post("notify_recommend_item_change", feedBack);
    }

    /**
     * Also runs whenever the "notify_order_num_change" route is posted; the callback is tied to
     * this activity's lifecycle, and a null response or a failure leaves the badges unchanged.
     */
    @WDSubscribe(route = "notify_order_num_change")
    private void refreshOrdersNum() {
        GetOrderStatusCountRequest request = new GetOrderStatusCountRequest();
        request.from = "native";
        OrderService.getService().getOrderStatusCount(request, new ThorLifecycleCallback<OrderStatusCountResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, OrderStatusCountResponse ret) {
                if (ret == null) {
                    return;
                }
                updateTab(ret.statusCounts);
                openPushTipDialog(ret.statusCounts);
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
            }
        });
    }

    /**
     * 未开启通知且有待发货或待收货订单时，提示打开推送
     */
    private void openPushTipDialog(Map<String, Integer> statusCounts) {
        if (statusCounts == null) {
            return;
        }
        // Checked after the null-map test, so nothing is shown when notifications are already
        // enabled.
        if (NotificationsUtils.isNotificationEnabled(this)) {
            return;
        }
        // Keys "2" and "3" hold the pending-shipment and pending-receipt counts, e.g. {"2": 0,
        // "3": 1} opens the prompt, while missing keys count as zero.
        Integer shipped = statusCounts.get("2");
        Integer receiving = statusCounts.get("3");
        if ((shipped != null && shipped > 0) || (receiving != null && receiving > 0)) {
            PushTipDialogActivity.showFromOrder(this);
        }
    }

    /**
     * This route and "order_period_refresh" below only raise the flag; the reload happens on the
     * next onResume.
     */
    @WDSubscribe(route = "order_refresh")
    private void refreshOrderAfterResume() {
        isRefresh = true;
    }

    @WDSubscribe(route = "order_period_refresh")
    private void refreshPeriodOrderAfterResume() {
        isRefresh = true;
    }

    public void setTemResellShowResponse(ResellShowResponse temResellShowResponse) {
        this.temResellShowResponse = temResellShowResponse;
    }

    public ResellShowResponse getTemResellShowResponse() {
        return temResellShowResponse;
    }

    public boolean isOpenPushExposed() {
        return isOpenPushExposed;
    }

    public void setOpenPushExposed(boolean openPushExposed) {
        this.isOpenPushExposed = openPushExposed;
    }

    // 以下是路由hook方法
    @Override
    public void finish() {
        // Reports this activity to ActivityStore before the real finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    /**
     * Each start hook tells ActivityStore that this activity started another;
     * startActivityIfNeeded records before delegating because it returns the super call's result.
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

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
