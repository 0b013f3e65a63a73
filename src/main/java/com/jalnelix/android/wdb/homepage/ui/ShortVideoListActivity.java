/*
 * Shows a screen of short-video tabs whose state comes from a ShortVideoListVM through three
 * LiveData streams: scroll position, header data and target tab. onCreate binds the observers,
 * builds the views and lists, and then asks the ViewModel for the header info. Each header result
 * clears and refills the parallel tabs and fragments lists and rebuilds the navigator. It then
 * sets the pager adapter, binds the indicator to the ViewPager and selects the tab matching
 * viewModel.tabType. Scroll updates move the background image and switch the title bar color on or
 * off. The finish and start-activity overrides report each exit or navigation to ActivityStore.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShortVideoHeaderModel;
import com.jalnelix.android.wdb.homepage.model.ShortVideoListVM;
import com.jalnelix.android.wdb.homepage.model.TabTitleModel;
import com.jalnelix.android.wdb.homepage.widget.ColorTransitionPagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.CommonLineIndicator;
import com.jalnelix.android.wdb.homepage.widget.CommonNavigator;
import com.jalnelix.android.wdb.homepage.widget.ImageTitleView;
import com.jalnelix.android.wdb.homepage.widget.IndicatorBinder;
import com.jalnelix.android.wdb.homepage.widget.MagicIndicator;
import com.jalnelix.android.wdb.homepage.widget.NavigatorAdapter;
import com.jalnelix.android.wdb.homepage.widget.PagerIndicator;
import com.jalnelix.android.wdb.homepage.widget.PagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.android.wdb.homepage.widget.SimplePagerTitleView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.feed2.TabPagerAdapter;

public class ShortVideoListActivity extends DefaultActivity {
    public static final String PAGE_VIDEO_COMMUNITY = "video_community";
    public static final int TAB_TYPE_FOLLOW = 0;
    public static final int TAB_TYPE_RECOMMEND = 1;

    private ShortVideoListVM viewModel;
    private MagicIndicator indicator;//顶部tab列表指示器
    private ViewGroup titleCenterLayout;//标题中间布局
    private ForbidSlideViewPager viewPager;
    private WdImageView bgImage;
    private WdImageView titleImage;
    private View titleLayout;
    /**
     * Tracks whether the title color is currently applied, so the background is set only on a
     * change between shown and hidden.
     */
    private boolean headerVisible = false;//顶部背景是否显示
    /**
     * Default title bar color, replaced by the header's color whenever that color parses.
     */
    private int titleBgColor = Color.parseColor("#211523");
    private List<TabTitleModel> tabs;//tab列表数据源
    /**
     * Indexed in step with tabs: fragment i belongs to tab i.
     */
    private ArrayList<ScrollAbleFragment> fragments;
    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LiveData delivers to observers only once the activity is started, so the views from
        // initViews and the lists from initLists exist before any callback runs, even though the
        // observers are registered first.
        bindViewModel();
        initViews();
        setStatusBar();
        initLists();
        loadHeaderInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindViewModel() {
        //初始化viewModel
        viewModel = ViewModelProviders.of(this).get(ShortVideoListVM.class);
        //获取入参
        viewModel.getInitData(mParams);
        //滑动位置
        viewModel.getScrollPositionLD().observe(this, new Observer<Integer>() {
            // The scroll value moves the background image, and any value above 10 turns the title
            // color on: 11 shows it and 10 clears it.
            @Override
            public void onChanged(@Nullable Integer bgScroll) {
                //滚动背景
                bgImage.setScrollY(bgScroll);
                //更新标题布局背景
                updateTitleBackground(bgScroll > 10);
            }
        });
        //顶部背景 标题颜色
        viewModel.getHeaderDataLD().observe(this, new Observer<ShortVideoHeaderModel>() {
            // Every header result rebuilds all tabs and fragments.
            @Override
            public void onChanged(@Nullable ShortVideoHeaderModel headerInfo) {
                applyHeaderModel(headerInfo);
            }
        });
        //目标tab类型
        viewModel.getTargetTabLD().observe(this, new Observer<Integer>() {
            // The boxed tab type is unboxed into selectTab, which picks the matching tab index.
            @Override
            public void onChanged(@Nullable Integer targetTab) {
                selectTab(targetTab);
            }
        });
    }

    //设置顶部背景相关
    private void applyHeaderImages(String titleImgUrl, String colorStr, String bgImgUrl) {
        //背景图
        if (!TextUtils.isEmpty(bgImgUrl)) {
            // The utility returns height over width, with 0.61 as the fallback, and the view takes
            // width over height: 0.61 gives about 1.64.
            float bgRatio = WDBImageRadioUtils.getImageRatio(bgImgUrl, 0.61F);//获取高度和宽度的比
            bgImage.setAspectRatio(1 / bgRatio);
            bgImage.load(bgImgUrl);
        } else {
            // An empty URL is loaded so the view drops any earlier image.
            bgImage.load("");
        }
        //标题
        if (!TextUtils.isEmpty(titleImgUrl)) {
            float bgRatio = WDBImageRadioUtils.getImageRatio(titleImgUrl, 0.15F); //获取高度和宽度的比
            titleImage.setAspectRatio(1 / bgRatio);
            titleImage.load(titleImgUrl);
        } else {
            titleImage.load("");
        }
        //顶部背景颜色
        if (!TextUtils.isEmpty(colorStr)) {
            // parseColor throws IllegalArgumentException for an unknown string; that is caught,
            // and the earlier color is kept. The new color shows only the next time the title
            // turns visible.
            try {
                int color = Color.parseColor(colorStr);
                titleBgColor = color;
            } catch (Exception e) {
            }
        }
    }

    //显示或者隐藏顶部背景
    private void updateTitleBackground(boolean visible) {
        if (visible && !headerVisible) {//需要显示 之前又没显示过
            titleLayout.setBackgroundColor(titleBgColor);
            headerVisible = true;
        } else if (!visible && headerVisible) {//不需要显示，之前又显示过
            // Zero is fully transparent.
            titleLayout.setBackgroundColor(0);
            headerVisible = false;
        }
    }

    private void initViews() {
        setContentView(R.layout.wdb_homepage_short_video_list);
        titleCenterLayout = findViewById(R.id.title_center_layout);
        indicator = findViewById(R.id.pager_strip);
        viewPager = findViewById(R.id.viewpager);
        bgImage = findViewById(R.id.bg_img);
        titleLayout = findViewById(R.id.title_layout);
        titleImage = findViewById(R.id.title);

        //返回按钮点击事件
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                WDUT.trackClickEvent("return");
            }
        });
    }

    public void setStatusBar() {
        //设置沉浸式状态栏
        WDBStatusBarUtils.setDarkThemeTranslucent(this, 0);
        // The status bar is translucent, so the title's center block is pushed down by its height.
        // This runs in onCreate before the first layout, so changing the params in place is
        // enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(AppUtil.getAppContext());
            LinearLayout.LayoutParams titleCenterParams = (LinearLayout.LayoutParams) titleCenterLayout.getLayoutParams();
            titleCenterParams.topMargin = statusBarHeight;
        }
    }

    private void initLists() {
        tabs = new ArrayList<>();
        fragments = new ArrayList<>();
        // Keeps up to five pages on each side of the current one alive instead of recreating their
        // fragments.
        viewPager.setOffscreenPageLimit(5);
    }

    private void loadHeaderInfo() {
        //获取顶部tab信息
        viewModel.getHeaderInfo(viewModel.tabType);
    }

    private void applyHeaderModel(ShortVideoHeaderModel videoCommunity) {
        // Clearing both lists keeps repeated header results from adding tabs on top of the old
        // ones.
        fragments.clear();
        tabs.clear();
        if (videoCommunity.feed == null
                || videoCommunity.feed.tabInfo == null
                || videoCommunity.feed.tabInfo.isEmpty()) {//如果服务器返回信息有问题，默认加载2个TAB
            // Fallback tabs use types 0 and 1 and clear all header images.
            fragments.add(ShortVideoListFragment.newInstance(TAB_TYPE_FOLLOW));
            tabs.add(createTabModel(TAB_TYPE_FOLLOW, "关注"));
            fragments.add(ShortVideoListFragment.newInstance(TAB_TYPE_RECOMMEND));
            tabs.add(createTabModel(TAB_TYPE_RECOMMEND, "今日精选"));
            applyHeaderImages("", "", "");
        } else {//遍历添加到viewPager和tab列表中
            for (TabTitleModel tab : videoCommunity.feed.tabInfo) {
                // Null entries are skipped for both lists together, so fragments and tabs stay
                // index-aligned.
                if (tab == null) continue;
                fragments.add(ShortVideoListFragment.newInstance(tab.type));
                tabs.add(tab);
            }
            applyHeaderImages(videoCommunity.feed.headIcon, videoCommunity.feed.headColor, videoCommunity.feed.headBackground);
        }

        viewModel.uploadPageUt(tabs);//页面PageUT

        CommonNavigator navigator = new CommonNavigator(AppUtil.getAppContext());//初始化一个导航栏
        // 15 dp converted to px, used as both left and right padding of each text title.
        final int padding = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15.0F); //左右padding值
        navigator.setAdapter(new NavigatorAdapter() {

            @Override
            public int getCount() {//tab个数
                return tabs.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, int index) {//每个tab对应的title
                // Each tab chooses text or image by its own model, so one bar can mix both kinds.
                if (tabs.get(index).isTextTitle()) {//标题字体
                    return createTextTitle(context, index, padding);
                } else {//标题用图表示
                    return createImageTitle(context, index);
                }
            }

            @Override
            public PagerIndicator getIndicator(Context context) {//导航布局初始化
                CommonLineIndicator indicator = new CommonLineIndicator(context);
                indicator.setMode(2);
                indicator.setColor(0xFFF2263F);
                return indicator;
            }

        });

        // The adapter is built once, from the fragments and tabs fields; later results reuse the
        // same instance and set it on the pager again.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                    fragments, tabs);
        }
        viewPager.setAdapter(pagerAdapter);

        indicator.setNavigator(navigator);
        indicator.setOnIndicatorSelectedListener(new MagicIndicator.OnIndicatorSelectedListener() {
            @Override
            public void onIndicatorSelected(int index) {
                trackTabSelected(index);
            }
        });
        IndicatorBinder.bindMagicIndicator(indicator, viewPager);//绑定ViewPager
        // Selects the tab matching the requested type, or index 1 when no tab matches.
        selectTab(viewModel.tabType);//创建成功后选中tab
    }

    private ImageTitleView createImageTitle(Context context, final int index) {//图标
        ImageTitleView imageTitle = new ImageTitleView(context,
                tabs.get(index).typeIconSelected, tabs.get(index).typeIcon);
        imageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index);
            }
        });
        return imageTitle;
    }

    private void trackTabSelected(int index) {
        // Indexes 0 and 1 report fixed event names by position, whatever their tab types are. Any
        // later index reports a JSON object with the tab's name and type.
        if (index == 0) {
            // 第一个tab为关注
            WDUT.trackClickEvent("follow");
        } else if (index == 1) {
            // 第二个tab为发现
            WDUT.trackClickEvent("find");
        } else {// 其他tab为配置
            TabTitleModel selectTab = tabs.get(index);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name",selectTab.typeName);
                jsonObject.put("tabType",selectTab.type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WDUT.trackClickEvent("Configuration_bits", jsonObject);
        }
    }


    private SimplePagerTitleView createTextTitle(Context context, final int index, int leftPadding) {//文本
        SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
        simplePagerTitleView.setPadding(leftPadding, 0, leftPadding, 0);
        simplePagerTitleView.setNormalColor(0x4DFFFFFF);
        simplePagerTitleView.setSelectedColor(0xFFFFFFFF);
        simplePagerTitleView.setTitleTextSizes(15, 14);
        simplePagerTitleView.setText(tabs.get(index).typeName);
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index);
            }
        });
        return simplePagerTitleView;
    }

    private TabTitleModel createTabModel(int type, String name) {//创建一个默认tab model
        TabTitleModel model = new TabTitleModel();
        model.type = type;
        model.typeName = name;
        return model;
    }

    private void selectTab(int type) {
        // With no tabs nothing is selected.
        if (tabs.size() == 0) return;
        // For tab types [0, 1, 5], type 5 selects index 2, while type 9 matches none and keeps
        // index 1.
        int selectIndex = 1; //默认选中第二个
        for (int i = 0; i < tabs.size(); i++) {
            if (type == tabs.get(i).type) {
                selectIndex = i;
                break;
            }
        }
        viewPager.setCurrentItem(selectIndex);
    }

    @Override
    public void finish() {
        //跳转逻辑不要更改
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String spm() {
        // Page identifier string returned to the base activity.
        return "Short_video";
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Here the start is recorded after super returns, but startActivityIfNeeded records it
        // first, whatever that call returns.
        super.startActivities(intents, options);
        //跳转逻辑不要更改
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        //跳转逻辑不要更改
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        //跳转逻辑不要更改
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
