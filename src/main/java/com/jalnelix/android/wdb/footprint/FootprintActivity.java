/*
 * Footprint screen with three tabs in a ViewPager (goods, shop and content), each holding a
 * BaseFootprintFragment. It adds edit and clear buttons to the title bar and a calendar button
 * that opens a CalendarPopup to filter by date. onCreate returns early when the user is not logged
 * in; otherwise it runs initViews and then setupTabs, which uses the tab layout and pager that
 * initViews found. currentFragment follows the selected page and receives the calendar, clear and
 * edit actions, and the edit button's label doubles as the edit-mode state. Fragments report back
 * through ManageListener, and starting other activities or finishing is reported to ActivityStore.
 */
package com.jalnelix.android.wdb.footprint;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.lib.components.dialog.WDBCommonDialog;
import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.footprint.bean.ItemCategory;
import com.jalnelix.android.wdb.footprint.fragment.BaseFootprintFragment;
import com.jalnelix.android.wdb.footprint.fragment.FootprintContentFragment;
import com.jalnelix.android.wdb.footprint.fragment.FootprintGoodsFragment;
import com.jalnelix.android.wdb.footprint.fragment.FootprintShopFragment;
import com.jalnelix.android.wdb.footprint.view.CalendarButton;
import com.jalnelix.android.wdb.footprint.view.datepicker.CalendarPickerView;
import com.jalnelix.android.wdb.footprint.view.popup.CalendarPopup;
import com.jalnelix.android.wdb.footprint.view.popup.CalendarPopupCallbacks;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melrelor.footprint.FootprintPagerAdapter;

@NavAuth
public class FootprintActivity extends DefaultActivity implements BaseFootprintFragment.ManageListener {

    /**
     * Holds the fragments in tab order; filterByDate, refreshCurrentFragment and
     * updateCalendarForPage index its list by pager position.
     */
    private FootprintPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Passed to the fragments' setManageMode and setManageVisible: TYPE_FINISH when entering edit
     * mode (the button then shows "done"), and TYPE_MANAGE when leaving it.
     */
    public static final int TYPE_MANAGE = 0;//管理
    public static final int TYPE_FINISH = 1;//完成

    private WDBTitleBar titleBar; // 标题栏
    private CalendarButton calendarButton;// 日历按钮
    private TextView editButton; // 编辑按钮
    private TextView clearButton;//清空按钮
    /**
     * Edit mode is read back from editButton's text, so toggleEditMode, finishEditMode and
     * showHeaderButtons all compare against these exact strings.
     */
    private String doneLabel = "完成";
    private String editLabel = "编辑";

    private FootprintGoodsFragment goodsFragment; // 商品Tab
    private FootprintShopFragment shopFragment;// 商铺Tab
    private FootprintContentFragment contentFragment;// 内容Tab
    /**
     * Changed only by setCurrentFragment; setupTabs starts it at the goods tab and onPageSelected
     * updates it afterwards.
     */
    private BaseFootprintFragment currentFragment; // 当前Tab
    private TextView calendarUpText;
    /**
     * Built near the end of initViews, after the calendar listener is registered, which is why
     * that listener checks it for null.
     */
    CalendarPopup calendarPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When not logged in, no layout is set and neither initViews nor setupTabs runs, so the
        // views and fragments stay null.
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }

        setContentView(R.layout.wdb_footprint_activity);
        WDBStatusBarUtils.setLightThemeTranslucent(this, 0);

        initViews();
        setupTabs();
    }

    private void initViews() {

        calendarButton = findViewById(R.id.btn_calendar);
        calendarUpText = findViewById(R.id.btn_calendar_up);
        titleBar = findViewById(R.id.titleBar);

        editButton = new TextView(this);
        editButton.setText(editLabel);
        clearButton = new TextView(this);
        clearButton.setText("清空");

        titleBar.getLeftBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleBar.addRightTextView(0,clearButton);
        titleBar.addRightTextView(0,editButton);

        tabLayout = findViewById(R.id.tab_mine_footprint);
        viewPager = findViewById(R.id.viewpager_mine_footprint);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });

        calendarButton.setCalendarListener(new CalendarButton.CalendarListener() {
            @Override
            public void onIconClicked() {
                // Opens the popup preselected with the current tab's filter date and anchored to
                // the tab bar. On the goods tab it also removes the ad view, and the calendar
                // button then gives way to the collapse text even when there is no popup.
                if (calendarPopup != null) {
                    String currentDate = currentFragment.getCurrentDate();
                    calendarPopup.setPickedDate(currentDate);
                    calendarPopup.showAtAnchor(tabLayout, 2, 0);
                    if (currentFragment instanceof FootprintGoodsFragment) {
                        ((FootprintGoodsFragment) currentFragment).removeAdView(false);
                    }
                }
                collapseCalendarButton();
            }

            @Override
            public String getSelectedDate() {
                if (calendarPopup != null) {
                    return calendarPopup.getPickedDate();
                }
                // Empty string when no popup exists.
                return "";
            }

            @Override
            public void onEmptyClick() {
                if (calendarPopup != null) {
                    expandCalendar();
                    WDUT.trackClickEvent("calendarRetract");
                }
            }

            @Override
            public void onDeleteClicked() {
                // Delete clears the date filter: it closes the popup and reloads the current tab
                // without a date.
                if (calendarPopup != null) {
                    expandCalendar();
                    refreshCurrentFragment();
                }
            }

            @Override
            public void onDateSelected(String curShowDate) {
                if (calendarPopup != null) {
                    expandCalendar();
                    filterByDate(curShowDate, null);
                }
            }
        });

        calendarPopup = CalendarPopup.create(this).setAnchorView(tabLayout).setDateSelectListener(new CalendarPopupCallbacks.DateSelectListener(){

            @Override
            public void onDatePicked(String date, final CalendarPickerView.DateSelectionCallback callback) {
                // Picking today's date means no filter: the tab resets its date filter and the
                // picker is told false. Any other date, for example one not equal to today's
                // "yyyy-MM-dd", is filtered by the tab, which passes its boolean result to the
                // picker.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                WDUT.trackClickEvent("selectDate");
                if (date.equals(format.format(new Date()))) {
                    refreshCurrentFragment();
                    callback.onDateResult(false);
                } else {
                    filterByDate(date, new BaseFootprintFragment.DateLoadCallback() {
                        @Override
                        public void onResult(boolean result) {
                            callback.onDateResult(result);
                        }
                    });
                }
            }
            @Override
            public void onClosed() {

            }

        }).build();
        // The collapse text closes the popup the same way tapping the calendar's empty area does,
        // and reports the same tracking event.
        calendarUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandCalendar();
                WDUT.trackClickEvent("calendarRetract");
            }
        });
    }

    void showClearDialog() {

        WDBCommonDialog.Builder mBuild = new WDBCommonDialog.Builder(this);
        mBuild.title("确定要清空足迹吗？").content("清空后不可恢复哦～").leftButtonText("取消").rightButtonText("清空")
                .rightButtonTextColorRed()
                .onClickListener(new WDBCommonDialog.OnDialogItemClickListener() {
                    @Override
                    public boolean onClick(int type) {
                        // The current tab's clearSelection runs only when the dialog reports
                        // BUTTON_NEGATIVE; every click returns true.
                        if (type == DialogInterface.BUTTON_NEGATIVE) {
                            currentFragment.clearSelection();
                        }
                        return true;
                    }
                });
        mBuild.build().show();
    }

    void toggleEditMode() {
        // The "edit" label means the user is entering edit mode; any other label hands off to
        // finishEditMode.
        final Boolean isEdit = TextUtils.equals(editButton.getText().toString(), editLabel);

        // 点击编辑
        if (isEdit) {

            editButton.setText(doneLabel);
            WDUT.commitClickEvent("footprint_edit");
            goodsFragment.setManageMode(TYPE_FINISH);
            shopFragment.setManageMode(TYPE_FINISH);
            contentFragment.setManageVisible(TYPE_FINISH);
            // While editing, clear is hidden and disabled, the popup is closed and the calendar
            // icon is hidden.
            clearButton.setVisibility(View.GONE);
            clearButton.setEnabled(false);
            expandCalendar();
            calendarButton.hideIcon();

        } else { // 点击完成

            finishEditMode();
        }
    }

    void finishEditMode() {
        // Does nothing unless the button shows the done label, so onPageSelected, refresh and
        // setButtonGroups can call it whether or not editing is on.
        final Boolean isDone = TextUtils.equals(editButton.getText().toString(), doneLabel);

        // 点击完成
        if (isDone) {

            editButton.setText(editLabel);
            WDUT.commitClickEvent("footprint_edit_done");
            goodsFragment.setManageMode(TYPE_MANAGE);
            shopFragment.setManageMode(TYPE_MANAGE);
            contentFragment.setManageVisible(TYPE_MANAGE);
            clearButton.setVisibility(View.VISIBLE);
            clearButton.setEnabled(true);
            // Restores the calendar button for the page now shown: the plain icon if that tab has
            // no date, otherwise the tab's date.
            updateCalendarForPage(viewPager.getCurrentItem());
        }
    }

    /**
     * 初始化各个Tab
     */
    private void setupTabs() {

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // The first onTabSelected callback is only styled; later ones are also passed to
            // trackTabSelected.
            private boolean isFirst = true;

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // 埋点上报
                if (!isFirst) {
                    trackTabSelected(tab);
                }
                isFirst = false;
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        pagerAdapter = new FootprintPagerAdapter(getSupportFragmentManager()); // 注意不是getFragmentManager
        goodsFragment = FootprintGoodsFragment.newInstance();
        shopFragment  = FootprintShopFragment.newInstance();
        contentFragment = FootprintContentFragment.newInstance();
        // Insertion order fixes the positions: 0 goods, 1 shop, 2 content. setCurrentFragment and
        // trackTabSelected match on these numbers.
        pagerAdapter.addFragment(goodsFragment, "商品");
        pagerAdapter.addFragment(shopFragment, "店铺");
        pagerAdapter.addFragment(contentFragment, "内容");

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager, true);

        // Names match the adapter titles; each object becomes a tab's tag, which updateTabStyle
        // needs before it restyles that tab.
        final ItemCategory itemCategory = new ItemCategory("商品");
        final ItemCategory shopCategory = new ItemCategory("店铺");
        final ItemCategory contentCategory = new ItemCategory("内容");
        final List<ItemCategory> categoryList = new ArrayList<>();
        categoryList.add(itemCategory);
        categoryList.add(shopCategory);
        categoryList.add(contentCategory);

        // 预加载其他Tab
        viewPager.setOffscreenPageLimit(3);
        // The pager starts on page 0 and this listener is added only afterwards, so
        // currentFragment is set here directly.
        setCurrentFragment(0);

        // 切换Tab时同步日历和按钮状态
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageSelected(int position) {

                // super keeps the tab bar's selection in step with the pager. currentFragment is
                // updated next because expandCalendar and setButtonGroups read it; the calendar is
                // then reset and edit mode ended.
                super.onPageSelected(position);

                setCurrentFragment(position);

                updateCalendarForPage(position);

                expandCalendar();

                setButtonGroups();

                calendarPopup.resetPicker();

                finishEditMode();
            }
        });

        for (int i = 0; i < categoryList.size(); i++) {
           final ItemCategory tabItem = categoryList.get(i);
            // getTabAt(i) relies on setupWithViewPager having created one tab per adapter page;
            // three categories match three fragments.
            tabLayout.getTabAt(i).setCustomView(createTabView(i, tabItem));
            tabLayout.getTabAt(i).setTag(tabItem);
        }

        // Lets each fragment call setButtonGroups and refresh on this activity.
        goodsFragment.setListener2(this);
        shopFragment.setListener2(this);
        contentFragment.setListener2(this);
    }

    private void filterByDate(String curShowDate, BaseFootprintFragment.DateLoadCallback callback) {
        List<Fragment> fragments = pagerAdapter.getFragments();
        int currentItem = viewPager.getCurrentItem();
        // Looks up the page currently shown in the pager rather than using currentFragment. The
        // callback may be null, as it is when called from onDateSelected.
        BaseFootprintFragment fragment = (BaseFootprintFragment) fragments.get(currentItem);
        fragment.filterByDate(curShowDate, callback);
    }

    private void refreshCurrentFragment() {
        List<Fragment> fragments = pagerAdapter.getFragments();
        int currentItem = viewPager.getCurrentItem();
        BaseFootprintFragment fragment = (BaseFootprintFragment) fragments.get(currentItem);
        fragment.resetDateFilter();
    }

    private void updateCalendarForPage(int position) {
        List<Fragment> fragments = pagerAdapter.getFragments();
        BaseFootprintFragment fragment = (BaseFootprintFragment) fragments.get(position);
        String currentDate = fragment.getCurrentDate();
        // An empty date means the tab has no filter, so the plain icon is shown; otherwise the
        // button shows the date.
        if (TextUtils.isEmpty(currentDate)) {
            calendarButton.showIcon();
        }
        else {
            calendarButton.setSelect(currentDate);
        }
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean isSelected) {
        // Only tabs that have both a tag and a custom view, which setupTabs gives all three, are
        // restyled. Selection switches between the bold and normal typeface and shows or hides the
        // indicator.
        if (tab.getTag() != null && tab.getCustomView() != null) {
            final View tabView = tab.getCustomView();
            final ItemCategory tabItem = (ItemCategory) tab.getTag();
            TextView textView = tabView.findViewById(R.id.tab_item_title);
            View indicatorView = tabView.findViewById(R.id.tab_item_indicator);

            if (isSelected) {
                textView.setTextColor(getResources().getColor(R.color.wdb_footprint_gray333));
                textView.setTypeface(FontUtils.getBoldFontTypeFace());
                indicatorView.setVisibility(View.VISIBLE);
            }
            else {
                textView.setTextColor(getResources().getColor(R.color.wdb_footprint_gray333));
                textView.setTypeface(FontUtils.getNormalFontTypeFace());
                indicatorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private View createTabView(final int position, ItemCategory tabItem) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.wdb_footprint_tab_item, null);
        View indicatorView = tabView.findViewById(R.id.tab_item_indicator);
        TextView textView = tabView.findViewById(R.id.tab_item_title);
        // Tab 0 starts styled as selected (indicator shown, bold, size 17) and the others use size
        // 16 with the normal typeface. Tapping a tab view switches the pager, which triggers
        // onPageSelected.
        if (position == 0) {
            indicatorView.setVisibility(View.VISIBLE);
        }
        else {
            indicatorView.setVisibility(View.INVISIBLE);
        }
        textView.setText(tabItem.name);
        if (position == 0) {
            textView.setTextColor(getResources().getColor(R.color.wdb_footprint_gray333));
            textView.setTextSize(17);
            textView.setTypeface(FontUtils.getBoldFontTypeFace());
        }
        else {
            textView.setTextColor(getResources().getColor(R.color.wdb_footprint_gray333));
            textView.setTextSize(16);
            textView.setTypeface(FontUtils.getNormalFontTypeFace());
        }

        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(position);
            }
        });

        return tabView;
    }

    public void setCurrentFragment(int position) {
        // Positions outside 0–2 leave currentFragment unchanged.
        switch (position) {
            case 0:
                currentFragment = goodsFragment;
                break;
            case 1:
                currentFragment = shopFragment;
                break;
            case 2:
                currentFragment = contentFragment;
                break;
        }
    }

    private void trackTabSelected(TabLayout.Tab tab) {
        int pos = tab.getPosition();
        switch (pos) {
            case 0:
                WDUT.trackClickEvent("footprint_tab_item");
                break;
            case 1:
                WDUT.trackClickEvent("footprint_tab_shop");
                break;
            case 2:
                WDUT.trackClickEvent("content_tab");
                break;
        }
    }

    private void hideHeaderButtons() {
        clearButton.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        calendarButton.setVisibility(View.GONE);
    }

    private void showHeaderButtons() {
        // Buttons come back only outside edit mode, and the calendar button stays hidden while the
        // collapse text is showing.
        if (TextUtils.equals(editButton.getText().toString(), editLabel)) {
            clearButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            int visible = calendarUpText.getVisibility();
            if (visible != View.VISIBLE) {
                calendarButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setButtonGroups() {
        // When the fragment enters its own editing state, the activity leaves edit mode and hides
        // all header buttons; otherwise they are shown again.
        if (currentFragment.editing)
        {
            finishEditMode();

            hideHeaderButtons();
        }
        else
            showHeaderButtons();
    }

    @Override
    public void refresh() {
        // Called by fragments; resets the date picker and leaves edit mode.
        calendarPopup.resetPicker();
        finishEditMode();
    }

    @Override
    public void finish() {
        // Reported to ActivityStore before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    /*********collapse or expand ********/
    void collapseCalendarButton() {
        calendarButton.setVisibility(View.GONE);
        calendarUpText.setVisibility(View.VISIBLE);
    }

    void expandCalendar() {
       // Acts only while collapsed, so repeated calls do nothing. It restores the goods ad view,
       // resets and dismisses the popup, and swaps the collapse text back for the calendar button.
       if (calendarButton.getVisibility() == View.GONE) {
           if (currentFragment instanceof FootprintGoodsFragment) {
               ((FootprintGoodsFragment) currentFragment).setupAdView();
           }

           calendarPopup.resetPicker();
           calendarButton.setVisibility(View.VISIBLE);
           calendarUpText.setVisibility(View.GONE);
           calendarPopup.dismiss();
       }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each way of starting an activity is recorded in ActivityStore; startActivityIfNeeded
        // records before calling super, and the other two record after.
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
