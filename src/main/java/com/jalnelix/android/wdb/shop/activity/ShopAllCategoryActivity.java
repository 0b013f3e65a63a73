/*
 * Shows three tabbed pages for the shop whose id arrives in the intent under "shop_id", and closes
 * at once when the id is missing or empty. ShopPagerAdapter asks getFragmentByPosition for each
 * page, which builds a ShopDiscountFragmentV1 with the shop id and a different number per tab.
 * Selecting a page updates the tab strip and sends a click event named for the tab. The finish and
 * start-activity overrides report to ActivityStore around the framework calls.
 */
package com.jalnelix.android.wdb.shop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalnelix.android.lib.popmenu.WDBMoreMenu;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.fragment.ShopDiscountFragmentV1;
import com.jalnelix.android.wdb.shop.widget.ShopPagerSlidingTabStrip;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.shop2.ShopPagerAdapter;

public class ShopAllCategoryActivity extends DefaultActivity implements ShopPagerAdapter.FragmentProvider {

    /**
     * Tab titles, added in this order, so positions 0 to 2 in getFragmentByPosition and commitWDUT
     * match them.
     */
    public static final String TAB_NAME_ALL = "综合";
    public static final String TAB_NAME_SOLD = "热销";
    public static final String TAB_NAME_NEW = "上新";

    private ShopPagerSlidingTabStrip mTabStrip;
    private ForbidSlideViewPager mViewPager;
    private List<ShopPagerSlidingTabStrip.TabContent> titleList;

    private CommonTitlebar titleBar;
    private String shopId;
    /**
     * Changed only by onPageSelected. It is read only during onCreate setup, when it is still 0,
     * so the first tab always opens first.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to run first because the other two setup steps use its views. The tab strip
        // is set up after the pager has its adapter, since setViewPager binds to it.
        if (getShopIdData()) {
            initView();
            setUpViewPageProperty();
            setUpTabStripProperty();
        } else {
            finish();
        }
    }

    /**
     * Stores the id in shopId as a side effect and reports whether it is non-empty.
     */
    private boolean getShopIdData() {
        shopId = getIntent().getStringExtra("shop_id");
        if (TextUtils.isEmpty(shopId)) {
            return false;
        }
        return true;
    }

    private void initView() {
        setContentView(R.layout.wdb_shop_all_category_layout);
        mTabStrip = findViewById(R.id.pagerStrip);
        mViewPager = findViewById(R.id.viewpager);

        titleBar = findViewById(R.id.titlebar);
        WDBMoreMenu wdbMoreMenu = new WDBMoreMenu(this);
        titleBar.addWidget(CommonTitlebar.Position.Right, wdbMoreMenu, -2.0F, -1.0F, null);
    }

    private void setUpViewPageProperty() {
        titleList = new ArrayList<>();
        ShopPagerSlidingTabStrip.TabContent tabContentAll = new ShopPagerSlidingTabStrip.TabContent(2, TAB_NAME_ALL);
        titleList.add(tabContentAll);
        ShopPagerSlidingTabStrip.TabContent tabContentSold = new ShopPagerSlidingTabStrip.TabContent(2, TAB_NAME_SOLD);
        titleList.add(tabContentSold);
        ShopPagerSlidingTabStrip.TabContent tabContentNew = new ShopPagerSlidingTabStrip.TabContent(2, TAB_NAME_NEW);
        titleList.add(tabContentNew);
        // The adapter takes the tab titles and gets each page's fragment back from this activity
        // through FragmentProvider.
        ShopPagerAdapter shopPagerAdapter = new ShopPagerAdapter(getSupportFragmentManager(), titleList);
        shopPagerAdapter.setFragmentProvider(this);
        mViewPager.setAdapter(shopPagerAdapter);
        mViewPager.setCurrentItem(getCurrentPage());
    }

    private void setUpTabStripProperty() {

        ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int newpos) {
                currentPage = newpos;
                mTabStrip.setCurrentPosition(newpos);
                mTabStrip.refreshTabState(1, 0, newpos);
                commitWDUT(newpos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        mTabStrip.setIndicatorColor(0xFFF2263F);
        mTabStrip.setTabTextColorStateList(ContextCompat.getColorStateList(this, R.color.wdb_shop_slider_tab_text_color));
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setOnPageChangeListener(mOnPageChangeListener);
        mTabStrip.refreshTabState(1, 0, getCurrentPage());
    }

    private int getCurrentPage() {
        return currentPage;
    }

    /**
     * A position outside 0 to 2 leaves event empty, and the empty name is still sent.
     */
    private void commitWDUT(int position) {
        String event = "";
        // positions follow the tab order in getFragmentByPosition
        switch (position) {
            case 0:
                event = "shop_all";
                break;
            case 1:
                event = "shop_hot";
                break;
            case 2:
                event = "shop_new";
                break;
        }
        WDUT.commitClickEvent(event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> properties = new HashMap<>(10);
        // The guard keeps an empty id out of the page properties, and the property map is sent
        // even when it is empty.
        if (!TextUtils.isEmpty(shopId)) {
            properties.put("shopId", shopId);
        }
        WDUT.appendPageProperty(this, properties);
    }

    @Override
    public Fragment getFragmentByPosition(int p1) {
        Fragment fragment = null;
        switch (p1) {
            case 0:
                // 综合tab
                fragment = new ShopDiscountFragmentV1();
                ((ShopDiscountFragmentV1)fragment).setShopParams(shopId, 6);
                break;
            case 1:
                // 热销
                fragment = new ShopDiscountFragmentV1();
                ((ShopDiscountFragmentV1)fragment).setShopParams(shopId, 1);
                break;
            case 2:
                // 上新tab
                fragment = new ShopDiscountFragmentV1();
                ((ShopDiscountFragmentV1)fragment).setShopParams(shopId, 3);
                break;
        }
        return fragment;
    }

    @Override
    public void finish() {
        // ActivityStore is told before the framework finishes the activity.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // These two overrides record after the launch.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record comes before the call, because the framework's result is returned
        // directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
