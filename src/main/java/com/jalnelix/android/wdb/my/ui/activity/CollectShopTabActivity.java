/*
 * Builds a two-page collection screen whose tab strip sits inside the title bar instead of the
 * layout, and keeps the pager, the tabs and a click event in step. onCreate creates the TabLayout
 * and reads the starting page from mParams. setupFragments then fills a ClearFragmentPagerAdapter
 * and passes a matching list of TabBean objects to setupTabs, which links the tabs to the pager
 * and swaps in custom tab views. The selectedIndex field is shared state: createTabView reads it
 * to style each tab, and each tab selection rewrites it. The finish and start overrides report
 * this screen's exits and onward launches to ActivityStore.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.ClearFragmentPagerAdapter;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.tab.TabBean;
import com.jalnelix.android.wdb.my.ui.fragment.SyveVanTabFragment;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts two SyveVanTabFragment pages ("page_type" 0 and 1) behind a TabLayout placed in the
 * title bar's middle slot. The "type" param picks the tab that opens first.
 */
public class CollectShopTabActivity extends DefaultActivity {

    private TabLayout tabLayout;
    private ForbidSlideViewPager viewPager;
    /**
     * Index of the page shown first, and later of the last selected tab; it stays 0 when no usable
     * "type" parameter arrives.
     */
    private int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_collect_shop_tab_activity);
        WDBTitleBar titleBar = findViewById(R.id.titleBar);
        tabLayout = new TabLayout(this);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // Zero is ConstraintLayout's parent id, so these four constraints pin the wrap-content tab
        // strip to every parent edge, which centres it when its parent is a ConstraintLayout.
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        layoutParams.topToTop = 0;
        layoutParams.bottomToBottom = 0;
        tabLayout.setLayoutParams(layoutParams);

        titleBar.getLeftBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.replaceMiddleView(tabLayout);

        viewPager = findViewById(R.id.viewpager);
        // The type parameter must be parsed before setupFragments, because both the pager's first
        // page and the first tab styling read selectedIndex.
        loadTypeParam();
        setupFragments();
        WDBStatusBarUtils.setColor(this, Color.parseColor("#f8f8f8"));
    }

    private void loadTypeParam() {
        try {
            // Any parse failure, such as "abc", is swallowed and leaves selectedIndex at its
            // earlier value of 0; a value of "1" opens the second page.
            if (!TextUtils.isEmpty(mParams.get("type"))) {
                selectedIndex = Integer.parseInt(mParams.get("type"));
            }
        } catch (Exception ignored) {
        }
    }

    private void setupFragments() {

        // The fragments, titles and tabBeans lists are filled in the same order, and setupTabs
        // depends on that: tab i gets the custom view and tag built from tabBeans entry i.
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        ClearFragmentPagerAdapter adapter = new ClearFragmentPagerAdapter(getSupportFragmentManager());
        List<TabBean> tabBeans = new ArrayList<>();


        SyveVanTabFragment collectShopTabFragment = new SyveVanTabFragment();
        Bundle shopListArgument = new Bundle();
        // The two pages differ only in this "page_type" argument, 0 here and 1 for the second
        // fragment.
        shopListArgument.putInt("page_type", 0);
        collectShopTabFragment.setArguments(shopListArgument);
        fragments.add(collectShopTabFragment);
        titles.add("我的店集");
        tabBeans.add(new TabBean("我的店集", false, 0));

        SyveVanTabFragment collectGroupTabFragment = new SyveVanTabFragment();
        Bundle groupListArgument = new Bundle();
        groupListArgument.putInt("page_type", 1);
        collectGroupTabFragment.setArguments(groupListArgument);
        fragments.add(collectGroupTabFragment);
        titles.add("收藏的集合");
        tabBeans.add(new TabBean("收藏的集合", false, 1));


        adapter.setFragments(fragments);
        adapter.setTitleList(titles);
        viewPager.setAdapter(adapter);
        // Moving the pager before the tabs are attached lets setupWithViewPager select the
        // matching tab.
        viewPager.setCurrentItem(selectedIndex);

        setupTabs(tabBeans);
    }

    private void setupTabs(List<TabBean> list) {

        // The listener is added before setupWithViewPager, so it also hears the selection made
        // while the tabs are first built. At that point the tabs have no tag or custom view, and
        // updateTabStyle returns early, so createTabView has to style the first state itself.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
                if (tab.getTag() != null && tab.getTag() instanceof TabBean) {
                    TabBean bean = (TabBean) tab.getTag();
                    String name = bean.name;
                    // The TabBean's position, not the tab index, becomes selectedIndex and chooses
                    // the click event: 0 sends the shop event and any other value sends the group
                    // event.
                    selectedIndex = bean.position;
                    if (selectedIndex == 0) {
                        WDUT.commitClickEvent("me_collect_tab_shop");
                    } else {
                        WDUT.commitClickEvent("me_collect_tab_group");
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // With true, TabLayout rebuilds its tabs when the adapter's data changes, which would
        // replace the custom views and tags set in the loop below, so that loop must run again
        // after any such change.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);


        for (int i = 0; i < list.size(); i++) {
            TabBean tab = list.get(i);
            // getTabAt(i) needs the adapter to have produced at least list.size() tabs; both lists
            // hold two entries here.
            tabLayout.getTabAt(i).setCustomView(createTabView(i, tab));
            tabLayout.getTabAt(i).setTag(tab);
        }

        // If the pager is already on selectedIndex, this causes no page change and so no selection
        // callback.
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * Only colour, typeface and indicator are toggled; the text size set in createTabView stays as
     * it was.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {

        if (tab.getTag() == null) {
            return;
        }
        if (tab.getCustomView() == null) {
            return;
        }
        View tabView = tab.getCustomView();
        TextView textTv = tabView.findViewById(R.id.tab_item_title);
        ImageView imageView = tabView.findViewById(R.id.tab_icon);
        View indicator = tabView.findViewById(R.id.tab_item_indicator);
        if (selected) {
            textTv.setTextColor(getResources().getColor(R.color.wdb_my_gray00));
            textTv.setTypeface(FontUtils.getBoldFontTypeFace());
            indicator.setVisibility(View.VISIBLE);
        } else {
            textTv.setTextColor(getResources().getColor(R.color.wdb_my_gray05));
            textTv.setTypeface(FontUtils.getNormalFontTypeFace());
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The indicator, text colour and weight all start from selectedIndex until a selection
     * callback restyles them.
     */
    private View createTabView(final int position, TabBean item) {
        // Inflated without a parent, so layout_width and layout_height on the item's root are not
        // applied.
        View tabView = LayoutInflater.from(this).inflate(R.layout.wdb_my_tab_item, null);
        ImageView imageView = tabView.findViewById(R.id.tab_icon);
        View divider = tabView.findViewById(R.id.tab_item_indicator);
        TextView tv = tabView.findViewById(R.id.tab_item_title);

        if (position == selectedIndex) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
        // The icon is hidden on every tab, so only the title shows.
        imageView.setVisibility(View.GONE);
        tv.setText(item.name);
        if (position == selectedIndex) {
            tv.setTextColor(getResources().getColor(R.color.wdb_my_gray00));
            tv.setTypeface(FontUtils.getBoldFontTypeFace());
            tv.setTextSize(16);
        } else {
            tv.setTextColor(getResources().getColor(R.color.wdb_my_gray05));
            tv.setTypeface(FontUtils.getNormalFontTypeFace());
            tv.setTextSize(16);
        }
        // A click on the custom view moves the pager; the pager link then selects the tab and
        // fires onTabSelected.
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });

        return tabView;

    }

    @Override
    public void finish() {
        // ActivityStore is told before super.finish() runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Here the launch is recorded after super returns, as in startActivityForResult, while
        // startActivityIfNeeded records it before calling super.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // 从当前页面启动下一个activity时
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);

    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // 从当前页面启动下一个activity时
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }


}
