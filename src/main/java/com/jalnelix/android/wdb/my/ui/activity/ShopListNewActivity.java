/*
 * Builds the followed-shops grouping screen: a title bar, a group section, a notice strip for
 * shops with updates, and five category tabs over a ViewPager. onCreate wires the views in
 * initViews and then fills the tabs in initCategory; initCategory needs the adapter and the
 * TabLayout-to-ViewPager link that initViews sets up first. Each onResume makes two separate
 * service calls. One fills the group section and the other fills the notice strip. Tab selection
 * styles the tab's custom view and reports the tab name to WDUT.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvolin.nav.Nav;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.collect.GroupListResponse;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.jalnelix.android.wdb.my.thor.model.collect.NoticeBean;
import com.jalnelix.android.wdb.my.thor.model.collect.NoticeResponse;
import com.jalnelix.android.wdb.my.ui.adapter.CollectTabPagerAdapter;
import com.jalnelix.android.wdb.my.ui.view.ShopGroupSectionNewView;
import com.jalnelix.android.wdb.my.ui.widget.StickyNestedLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关注分组页面
 */
public class ShopListNewActivity extends DefaultActivity {

    /**
     * Receives the group list from loadGroupList; it keeps its previous content when the response
     * or its groupList is null.
     */
    protected ShopGroupSectionNewView groupSectionView;
    /**
     * The notice strip; showNoticeShops makes it visible when there is at least one updated shop,
     * and a click on it opens the follow route for group 0, tab 1.
     */
    protected LinearLayout noticeLayout;
    /**
     * Holds up to three overlapping shop logos, rebuilt on each notice response.
     */
    protected FrameLayout iconContainer;
    protected TextView shopNumText;

    /**
     * Used only to show the error description when the group list request fails.
     */
    protected WDLoadingLayout loadingLayout;
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    /**
     * Created with the support fragment manager in initViews and given its categories in
     * initCategory.
     */
    CollectTabPagerAdapter categoryAdapter;

    protected SmartRefreshLayout refreshLayout;
    protected StickyNestedLayout stickyNestedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_shop_list_new_activity);

        initViews();
        initCategory();
    }

    private void initViews() {
        CommonTitlebar titlebar = (CommonTitlebar) findView(R.id.titlebar);

        titlebar.addTextWidget(CommonTitlebar.Position.Right, "全部店集", 15, Color.parseColor("#373c43"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(v.getContext()).toUri("weidianbuyer://wdb/collect_shop_tab");
                        HashMap<String, Object> params = new HashMap<>(1);
                        params.put("clickType", 0);
                        WDUT.trackClickEvent("collect_group_all", params);
                    }
                });
        // Styles the title bar; the right-hand "全部店集" text opens the all-shops collect tab through
        // Nav and tracks a click with clickType 0.
        titlebar.setDivider(8);
        titlebar.setTypeface(FontUtils.getBoldFontTypeFace());
        CommonTitlebar.saveTitleBar(this, "#ffffff", "373C43");

        titlebar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        // Views are looked up before any listener is attached, because the listeners below and
        // initCategory read these fields directly.
        loadingLayout = findViewById(R.id.ptr_content_view);
        refreshLayout = findViewById(R.id.refreshLayout);
        tabLayout = findViewById(R.id.wdb_my_stickyNavView);
        viewPager = findViewById(R.id.wdb_my_stickyContentView);
        groupSectionView = findViewById(R.id.shopGroupView);
        noticeLayout = findViewById(R.id.ll_notice);
        iconContainer = findViewById(R.id.fl_ic);
        shopNumText = findViewById(R.id.tv_shop_num);
        stickyNestedLayout = findViewById(R.id.sticky_nested_layout);

        refreshLayout.setNestedScrollingEnabled(true);
        // Pull-to-refresh is turned off here, so the refresh listener below only runs if refresh
        // is enabled elsewhere.
        refreshLayout.setEnableRefresh(false);

        // The tab-selected listener is added before setupWithViewPager, so it also fires for
        // selections that come from swiping pages.
        categoryAdapter = new CollectTabPagerAdapter(getSupportFragmentManager(), 0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);

                String tabName = "";
                // The tag is the ItemCategory stored in initCategory; if it is missing, an empty
                // tab name is reported.
                if (tab.getTag() != null && tab.getTag() instanceof ItemCategory) {
                    tabName = ((ItemCategory) tab.getTag()).name;
                }
                HashMap<String, String> properties = new HashMap<>(1);
                properties.put("tabName", tabName);
                // The same tab name goes both into the page properties and into a separate
                // "tab_name" click event.
                WDUT.appendPageProperty(ShopListNewActivity.this, properties);
                HashMap<String, Object> wduts = new HashMap<>(1);
                wduts.put("tabName", tabName);
                WDUT.trackClickEvent("tab_name", wduts);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Linking with autoRefresh true makes the TabLayout rebuild its tabs whenever the pager
        // adapter is set or changes, which initCategory depends on.
        tabLayout.setupWithViewPager(viewPager, true);

        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.trackClickEvent("total_new");
                Nav.from(v.getContext())
                        .toUri("weidianbuyer://wdb/follow?groupId=0&tabId=1");
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Rebuilds the tab set; the refresh indicator is closed after a fixed 1000 ms
                // delay rather than when any data arrives.
                initCategory();
                ShopListNewActivity.this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShopListNewActivity.this.refreshLayout.finishRefresh();
                    }
                }, 1000);
            }
        });
    }

    /**
     * Resets the page property to "全部" first because the first tab is the one shown after the
     * adapter is (re)set.
     */
    public void initCategory() {
        HashMap<String, String> properties = new HashMap<>(1);
        properties.put("tabName", "全部");
        WDUT.appendPageProperty(this, properties);
        // The third constructor argument is a key such as "all" or "special"; only "特别关注" is built
        // with true as the second argument.
        ItemCategory allCategory = new ItemCategory("全部", false, "all");
        ItemCategory specialCategory = new ItemCategory("特别关注", true, "special");
        ItemCategory recentCategory = new ItemCategory("最近关注", false, "often");
        ItemCategory newCategory = new ItemCategory("上新", false, "new");
        ItemCategory actCategory = new ItemCategory("活动", false, "promotion");
        List<ItemCategory> items = new ArrayList<ItemCategory>();
        items.add(allCategory);
        items.add(specialCategory);
        items.add(recentCategory);
        items.add(newCategory);
        items.add(actCategory);
        categoryAdapter.setCategories(items);
        // Setting the adapter makes the linked TabLayout create one tab per page, so the loop
        // below can fetch tabs by index.
        viewPager.setAdapter(categoryAdapter);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // A limit of 5 with five categories keeps every page in memory once loaded, so switching
        // tabs does not reload them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Replaces each auto-created tab's content with a custom view and tags it with its
        // category. updateTabStyle and the selection listener read that tag later, so both must be
        // set here.
        for (int i = 0; i < items.size(); i++) {
            ItemCategory category = items.get(i);
            View view = createTabView(i, category);
            tabLayout.getTabAt(i).setCustomView(view);
            tabLayout.getTabAt(i).setTag(category);
        }
    }

    /**
     * Does nothing for a tab without a tag or custom view, such as one created before initCategory
     * ran.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        if (tab.getTag() != null && tab.getCustomView() != null) {
            View view = tab.getCustomView();
            ItemCategory category = (ItemCategory) tab.getTag();

            TextView tabItemTitle = view.findViewById(R.id.tab_item_title);
            ImageView tabItemIcon = view.findViewById(R.id.tab_icon);
            View tabIndicator = view.findViewById(R.id.tab_item_indicator);

            // Both branches use the same text color, so selection is shown by the typeface, the
            // indicator and the icon only.
            if (isSelected) {
                tabItemTitle.setTextColor(ShopListNewActivity.this.getResources().getColor(R.color.wdb_my_gray00));
                tabItemTitle.setTypeface(FontUtils.getBoldFontTypeFace());
                // Only the tab at position 1 has a visible icon (see createTabView), so only that
                // tab swaps between the red and grey drawable.
                if (tabItemIcon.getVisibility() == View.VISIBLE) {
                    tabItemIcon.setImageResource(R.drawable.wdb_my_shop_care_red);
                }
                tabIndicator.setVisibility(View.VISIBLE);
            } else {
                tabItemTitle.setTextColor(getResources().getColor(R.color.wdb_my_gray00));
                tabItemTitle.setTypeface(FontUtils.getNormalFontTypeFace());
                if (tabItemIcon.getVisibility() == View.VISIBLE) {
                    tabItemIcon.setImageResource(R.drawable.wdb_my_shop_care_grey);
                }
                tabIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds a tab view styled for its starting state. Position 0 begins selected, because the
     * ViewPager opens on page 0 and no selection event styles it. Example: position 0 gets a
     * visible indicator, bold 17sp text and no icon; position 1 gets a hidden indicator, normal
     * 16sp text and a visible icon.
     */
    private View createTabView(final int position, ItemCategory itemCategory) {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_my_tab_item, null);
        ImageView tabItemIcon = view.findViewById(R.id.tab_icon);
        View tabItemNew = view.findViewById(R.id.tab_item_indicator);
        TextView tabItemTitle = view.findViewById(R.id.tab_item_title);

        if (position == 0) {
            tabItemNew.setVisibility(View.VISIBLE);
        } else {
            tabItemNew.setVisibility(View.INVISIBLE);
        }
        if (position == 1) {
            tabItemIcon.setVisibility(View.VISIBLE);
        } else {
            tabItemIcon.setVisibility(View.GONE);
        }
        tabItemTitle.setText(itemCategory.name);
        if (position == 0) {
            tabItemTitle.setTextColor(getResources().getColor(R.color.wdb_my_gray00));
            tabItemTitle.setTypeface(FontUtils.getBoldFontTypeFace());
            tabItemTitle.setTextSize(17);
        } else {
            tabItemTitle.setTextColor(getResources().getColor(R.color.wdb_my_gray00));
            tabItemTitle.setTypeface(FontUtils.getNormalFontTypeFace());
            tabItemTitle.setTextSize(16);
        }
        // A custom view receives the touch itself, so the click is forwarded to the ViewPager;
        // position is final so the listener can capture it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(position);
            }
        });
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Adds filterType "0" only when a current page object exists and lacks that key; with no
        // page object nothing is appended.
        Page wdutPageObject = WDUT.getCurrentPageObject();

        boolean hasFilterType;
        if (wdutPageObject != null) {
            hasFilterType = wdutPageObject.properties != null && wdutPageObject.properties.containsKey("filterType");
        } else {
            hasFilterType = true;
        }

        if (!hasFilterType) {
            HashMap<String, String> properties = new HashMap<>(1);
            properties.put("filterType", "0");
            WDUT.appendPageProperty(this, properties);
        }

        // Both requests run on every resume, so the groups and notice refresh when the user
        // returns from another screen.
        loadGroupList();
        loadShopNotice();
    }

    private void loadGroupList() {
        ThorLifecycleCallback<GroupListResponse> callback = new ThorLifecycleCallback<GroupListResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, GroupListResponse groupListResponse) {
                handleGroupList(status, groupListResponse);
            }

            public void handleGroupList(ThorStatus status, GroupListResponse groupListResponse) {
                // A null response or null groupList leaves the section unchanged and shows no
                // error.
                if (groupListResponse == null || groupListResponse.groupList == null) {
                    return;
                }
                groupSectionView.setGroups(groupListResponse);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // Only this request reports failure to the user; loadShopNotice ignores its
                // failures.
                loadingLayout.showError(e.getDescription());
            }
        };
        ThorManager.getInstance().getService(AresService.class).groupList(callback);
    }

    private void loadShopNotice() {
        ThorLifecycleCallback<NoticeResponse> callback = new ThorLifecycleCallback<NoticeResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, NoticeResponse noticeResponse) {
                handleNotice(status, noticeResponse);
            }

            public void handleNotice(ThorStatus status, NoticeResponse noticeResponse) {
                // A null response is ignored; a response with a null or empty shopList is handled
                // in showNoticeShops.
                if (noticeResponse == null) {
                    return;
                }
                showNoticeShops(noticeResponse.shopList);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
            }
        };
        ThorManager.getInstance().getService(AresService.class).shopUpdateNotice(callback);
    }

    private void showNoticeShops(List<NoticeBean> shops) {
        // Returns early on null or empty input, so the strip keeps its earlier visibility and
        // icons; the later empty branch is never reached.
        if (shops == null || shops.isEmpty()) {
            return;
        }
        // Counts above 99 are capped in the label, e.g. 120 shops shows "99+" while 7 shows "7".
        shopNumText.setText(shops.size() > 99 ? "99+" : ("" + shops.size()));
        int size = 3;
        if (shops == null || shops.size() == 0) {
            noticeLayout.setVisibility(View.GONE);
            size = 0;
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
            // At most the first three logos are drawn, e.g. 7 shops gives 3 icons and 2 shops
            // gives 2.
            size = shops.size() > 3 ? 3 : shops.size();
        }
        int logoRadius = AppUtil.DensityUtil.dip2px(this, 15);
        int logoSize = AppUtil.DensityUtil.dip2px(this, 30);
        // Each logo is 30dp wide but is offset by only 18dp per index (0, 18, 36dp), so neighbors
        // overlap by 12dp and later ones draw on top.
        int interval = AppUtil.DensityUtil.dip2px(this, 18);
        // Clears earlier logos so repeated responses do not stack extra icons.
        iconContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            NoticeBean bean = shops.get(i);
            WdImageView imageView = new WdImageView(this);
            imageView.load(bean.getShopLogo());
            imageView.setCornersRadius(logoRadius, logoRadius, logoRadius, logoRadius);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(logoSize, logoSize);
            layoutParams.leftMargin = interval * i;
            imageView.setLayoutParams(layoutParams);
            iconContainer.addView(imageView);
        }
    }
}
