/*
 * Hosts a three-page footprint screen (goods, shops, notes) in a view pager driven by two tab
 * strips, and passes the toolbar's edit toggle on to all three fragments. onCreate must run
 * initViews before initTabs, because the toolbar callback uses the fragment fields that initTabs
 * creates. manageToolbar swaps the top tab strip for a title line that shows a date or a count.
 * Tab styling and spacing read private TabLayout fields by reflection, and every reflective
 * failure is caught and only printed.
 */
package com.fenvolin.qualator.buyer.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import com.google.android.material.tabs.TabLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FootPrintPagerAdapter;
import com.fenvolin.qualator.buyer.fragment.footprint.FootPrintDiaryFragment;
import com.fenvolin.qualator.buyer.fragment.footprint.FootPrintGoodsFragment;
import com.fenvolin.qualator.buyer.fragment.footprint.FootPrintShopFragment;
import com.fenvolin.qualator.buyer.view.NoTouchViewPager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDToolbar;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FootPrintActivity extends DefaultActivity {

    /**
     * Mode values passed to the fragments on each edit toggle and to manageToolbar. manageToolbar
     * also accepts 2 for a count title, and any other value behaves like TYPE_FINISH.
     */
    public static final int TYPE_MANAGE = 0;//默认状态
    public static final int TYPE_FINISH = 1;//完成状态

    private WDToolbar toolbar;
    /**
     * tabLayout gets the selection listener and wider tab margins. secondTabLayout follows the
     * same pager with narrower margins, but it gets no bolding or click logging.
     */
    private TabLayout tabLayout, secondTabLayout;
    private NoTouchViewPager viewPager;
    private FootPrintPagerAdapter adapter;
    private LinearLayout titleLayout;
    private TextView dateView;

    private FootPrintGoodsFragment goodsFragment;
    private FootPrintShopFragment shopFragment;
    private FootPrintDiaryFragment diaryFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_footprint);
        initViews();
        initTabs();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar_mine_footprint);
        tabLayout = (TabLayout) findViewById(R.id.tab_mine_footprint);
        secondTabLayout = (TabLayout) findViewById(R.id.tab2_mine_footprint);
        viewPager = findViewById(R.id.viewpager_mine_footprint);
        titleLayout = findViewById(R.id.llayout_foot_print_title);
        dateView = findViewById(R.id.txt_foot_print_date);
        toolbar.setCallback(new WDToolbar.Callback() {
            @Override
            public void onMenuDrawableClick(View view) {

            }

            @Override
            public void onMenuTextClick(View view) {
                TextView txt = (TextView) view;
                // The mode is kept only in the button label. If the label reads the edit text,
                // every fragment switches to TYPE_FINISH and the label becomes the done text. Any
                // other label text switches the fragments back to TYPE_MANAGE.
                if (TextUtils.equals(txt.getText().toString(), "编辑")) {
                    txt.setText("完成");
                    WDUT.commitClickEvent("footprint_edit");
                    goodsFragment.setManageMode(TYPE_FINISH);
                    shopFragment.setManageMode(TYPE_FINISH);
                    // The notes fragment takes the mode through onSelectModeChanged, while the
                    // goods and shops fragments use setManageMode.
                    diaryFragment.onSelectModeChanged(TYPE_FINISH);
                } else {
                    txt.setText("编辑");
                    WDUT.commitClickEvent("footprint_edit_done");
                    goodsFragment.setManageMode(TYPE_MANAGE);
                    shopFragment.setManageMode(TYPE_MANAGE);
                    diaryFragment.onSelectModeChanged(TYPE_MANAGE);
                }
            }
        });
    }

    /**
     * TYPE_MANAGE parses dateString as yyyy.MM.dd and shows the month without padding and the day
     * padded to two digits. For example, month 5 and day 7 give 5/07日. A parse failure is printed
     * and leaves the previous date text in place, but the header has already switched to the title
     * line by then.
     */
    public void manageToolbar(int type, String dateString) {
        switch (type) {
            case TYPE_MANAGE:
                tabLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(formatter.parse(dateString));
                    String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

                    SpannableStringBuilder disSpan = new SpannableStringBuilder();
                    disSpan.append(month).append("/").append(day).append("日");
                    // The spans cover only [0, month.length()), so for month 12 only the two
                    // digits are bold and scaled by 17/12.5, about 1.36. EXCLUSIVE_INCLUSIVE lets
                    // text inserted at the span's end join it.
                    disSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, month.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    disSpan.setSpan(new RelativeSizeSpan(17f/12.5f), 0, month.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    dateView.setText(disSpan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_FINISH:
                tabLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.INVISIBLE);
                break;
            // Type 2 uses dateString as the count that comes before the suffix and bolds exactly
            // its characters. dateString must be non-null here because its length is read.
            case 2:
                tabLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder disSpan = new SpannableStringBuilder();
                disSpan.append(dateString).append("件降价商品");
                disSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, dateString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                dateView.setText(disSpan);
                break;
            default:
                tabLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void initTabs() {
        // Builds three tabs in each strip and creates the fragments once. The fragments are
        // registered with the adapter in the same goods, shops, notes order, so pages 0 to 2 match
        // the event names used in boldTab.
        TabLayout.Tab goodTab = tabLayout.newTab().setText("商品");
        TabLayout.Tab shopTab = tabLayout.newTab().setText("店铺");
        TabLayout.Tab notesTab = tabLayout.newTab().setText("笔记");
        tabLayout.addTab(goodTab, true);
        tabLayout.addTab(shopTab, false);
        tabLayout.addTab(notesTab, false);

        secondTabLayout.addTab(secondTabLayout.newTab().setText("商品"), true);
        secondTabLayout.addTab(secondTabLayout.newTab().setText("店铺"), false);
        secondTabLayout.addTab(secondTabLayout.newTab().setText("笔记"), false);
        adapter = new FootPrintPagerAdapter(getSupportFragmentManager());

        goodsFragment = FootPrintGoodsFragment.newInstance();
        shopFragment = FootPrintShopFragment.newInstance();
        diaryFragment = FootPrintDiaryFragment.newInstance();

        adapter.addFragment(goodsFragment, "商品");
        adapter.addFragment(shopFragment, "店铺");
        adapter.addFragment(diaryFragment, "笔记");


        viewPager.setAdapter(adapter);
        // Both strips are bound to the same pager. Selecting a tab in either strip moves the
        // pager, and the other strip follows the page.
        tabLayout.setupWithViewPager(viewPager, true);

        secondTabLayout.setupWithViewPager(viewPager, true);

        // Margins are applied after setupWithViewPager, so they act on the tab views that now
        // exist in each strip.
        setTabMargin(tabLayout, 48);
        setTabMargin(secondTabLayout, 22);

        //缓存2页
        viewPager.setOffscreenPageLimit(2);

        //选中的tab加粗
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Only selection changes on the first strip restyle tabs, and reselecting a tab does
            // nothing.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                boldTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                unboldTab(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Logs a click event keyed by tab position; positions past 2 log nothing. It then reads the
     * tab's private mView and that view's mTextView to set bold text at 16 sp. If either field is
     * missing, the exception is printed and the tab keeps its style.
     */
    private void boldTab(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                WDUT.commitClickEvent("footprint_tab_item");
                break;
            case 1:
                WDUT.commitClickEvent("footprint_tab_shop");
                break;
            case 2:
                WDUT.commitClickEvent("footprint_tab_diary");
                break;
        }
        try {
            Field field = TabLayout.Tab.class.getDeclaredField("mView");
            field.setAccessible(true);
            Object tabView = field.get(tab);
            field = tabView.getClass().getDeclaredField("mTextView");
            field.setAccessible(true);
            TextView textView = (TextView) field.get(tabView);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same as boldTab without logging. It restores the default typeface and keeps the 16
     * sp size, so selected and unselected tabs differ only in weight.
     */
    private void unboldTab(TabLayout.Tab tab) {
        try {
            Field field = TabLayout.Tab.class.getDeclaredField("mView");
            field.setAccessible(true);
            Object tabView = field.get(tab);
            field = tabView.getClass().getDeclaredField("mTextView");
            field.setAccessible(true);
            TextView textView = (TextView) field.get(tabView);
            textView.setTypeface(Typeface.DEFAULT);
            textView.setTextSize(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the private mTabStrip container and gives each tab view zero padding, an equal share
     * of the width (width 0, weight 1) and start and end margins of margin dp. If the field is
     * absent, layout stays null and the loop never runs.
     */
    private void setTabMargin(TabLayout tabLayout, float margin) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LinearLayout layout = null;
        try {
            if (tabStrip != null) {
                layout = (LinearLayout) tabStrip.get(tabLayout);
            }
            for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // Start and end margins exist only from API 17, so on older devices the tabs get
                // equal widths and no margins.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.setMarginStart(dpToPx(margin));
                    layoutParams.setMarginEnd(dpToPx(margin));
                }
                child.setLayoutParams(layoutParams);
                child.invalidate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel. 22 dp at density 2.75 gives 60.5 + 0.5, which is 61 px. 48
        // dp at density 2 gives 96.5, which truncates to 96.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
