/*
 * Builds the header of the follow feed: a title with a drop-down arrow that opens a CategoryPopup
 * of shop groups, a row of filter tabs driven through IndicatorHelper, and a post button that
 * opens JoinTopicDialog. A tab tap turns its index into a FeelFlowRequest.FilterType and reports
 * it; the More tab also opens the popup. The popup's selection callback writes selectedGroup,
 * filterType and selectedIds back and tells the OnCategorySelectListener. refreshTitleStyle picks
 * between the title-and-arrow layout and the tab layout, reading a remote config for the latter.
 * The tab list, getFilterTypeForIndex and selectTabForFilter must stay in step, because all three
 * shift when the debug-only video tab is present.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.dialog.JoinTopicDialog;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.collectshop.ShopGroup;
import com.fenvolin.qualator.buyer.model.feed.HomeCategoryBean;
import com.fenvolin.qualator.buyer.request.FeelFlowRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.FollowUserConfigManaer;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.CommonNavigator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.IndicatorHelper;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.IndicatorView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.LinePagerIndicator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.MagicIndicator;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.NavigatorAdapter;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.PagerTitleView;
import com.fenvolin.qualator.buyer.widget.viewPagerIndicator.TabTitleView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.ClickUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 关注页头部分类view
 */
public class HomeCategoryTv extends FrameLayout implements View.OnClickListener {

    /**
     * Index of the highlighted tab, kept in step with the indicator by tab taps, the indicator's
     * selection callback and selectTabForFilter.
     */
    int selectedTabIndex;

    private TextView titleView;
    private ImageView arrowView;
    private View redNoticeView;
    private CategoryPopup categoryPopup;
    private OnCategorySelectListener categorySelectListener;
    private View oldCategoryView, newCategoryView, releaseView;
    private ShopGroup selectedGroup;
    /**
     * Ids chosen inside the popup; they are handed to the popup when it opens and to the listener
     * on a selection, and stay null until the popup first opens or refreshTitleStyle runs.
     */
    private List<Integer> selectedIds;

    //===============新版发现===============
    private MagicIndicator pagerIndicator;
    List<String> tabTitles = new ArrayList<>();
    private IndicatorHelper indicatorHelper = new IndicatorHelper();
    /**
     * Filter applied to the feed; it starts as ALL and changes in this class only through the
     * popup's selection callback, so a tap on a plain tab leaves it, and isAllSelected, unchanged.
     */
    private FeelFlowRequest.FilterType filterType;
    /**
     * Filter that was in force when the More tab was tapped; onDismiss compares it with filterType
     * to decide whether to move the highlight back.
     */
    private FeelFlowRequest.FilterType previousFilterType;
    private int titleType = -1;//头部样式：0-老版样式，其他-新版tab样式

    public interface OnCategorySelectListener {
        void onCategorySelected(ShopGroup group, List<Integer> selectedIds);
    }

    public HomeCategoryTv(Context context) {
        super(context);
        init(context);
    }

    public HomeCategoryTv(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_follow_category_tv, this);
        titleView = findViewById(R.id.title);
        redNoticeView = findViewById(R.id.red_notice);
        arrowView = findViewById(R.id.arrow);
        oldCategoryView = findViewById(R.id.sel_category_old);
        newCategoryView = findViewById(R.id.sel_category_new);
        pagerIndicator = findViewById(R.id.pager_strip);
        releaseView = findViewById(R.id.release_activity_layout); //发帖子按钮
        releaseView.setOnClickListener(this);
        // The order of this list fixes the index mapping: without the debug video tab 更多 is index
        // 4, with it 视频 is 4 and 更多 is 5, which getFilterTypeForIndex and selectTabForFilter
        // mirror.
        tabTitles.add("全部");
        tabTitles.add("上新");
        tabTitles.add("活动");
        tabTitles.add("图文笔记");
        if (BPluginDebugUtil.isDebug()) {
            tabTitles.add("视频");
        }
        tabTitles.add("更多");
        final CommonNavigator navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                TabTitleView tabView = new TabTitleView(context);
                tabView.setNormalColor(0xFF989CA8);
                tabView.setSelectedColor(0xFF373C43);
                tabView.setTextSize(18);
                tabView.getPaint().setFakeBoldText(true);
                tabView.setText(tabTitles.get(index));
                // A tap records the index and reports it twice: once here with the raw index and
                // again from commitFilterClick with the filter's own code, so in a debug build
                // tapping 视频 sends type 4 and then type 5.
                tabView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedTabIndex = index;
                        Map<String, String> map = new NullMap<String, String>();
                        map.put("type", "" + index);
                        WDUT.commitClickEvent("follow_tab_type", map);
                        commitFilterClick(getFilterTypeForIndex(selectedTabIndex));
                    }
                });
                return tabView;
            }

            @Override
            public IndicatorView getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setColor(0xFFFE5A4C);
                indicator.setYOffset(AppUtil.DensityUtil.dip2px(getContext(), 3));
                return indicator;
            }
        });
        pagerIndicator.setNavigator(navigator);//设置navigator
        pagerIndicator.setOnIndicatorSelectedListener(new MagicIndicator.OnIndicatorSelectedListener() {
            @Override
            public void onIndicatorSelected(int position) {//选中tab之后回调
                selectedTabIndex = position;
            }
        });
        indicatorHelper.bind(pagerIndicator);//绑定指示器
        // The feed starts on ALL, so the first tab is highlighted without animation.
        filterType = FeelFlowRequest.FilterType.ALL;
        indicatorHelper.selectPage(0, false);
        // Runs while selectedGroup is still null, so the popup is built without a group id and the
        // title comes from the popup's default group.
        setupCategoryPopup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.release_activity_layout:
                showSendDialog();
                break;
        }
    }

    /**
     * Logs the event on every tap but opens the dialog only when ClickUtils does not see a fast
     * repeat; the view's context must be an Activity for the cast to succeed.
     */
    public void showSendDialog() {
        WDUT.commitClickEvent("home_send");
        if (!ClickUtils.isFastClick()) {
            JoinTopicDialog.show((Activity) getContext());
        }
    }

    /**
     * Returns early when the bean, feed or group list is missing; otherwise it only updates
     * selectedGroup, leaving the title and popup as they are, so the new group takes effect as the
     * id passed on the next showCategoryPopup. An empty group list or empty selectedGroupId keeps
     * the current group.
     */
    public void setData(HomeCategoryBean homeCategoryBean) {
        if (homeCategoryBean == null || homeCategoryBean.feed == null || homeCategoryBean.feed.groups == null) {
            return;
        }
        if (!homeCategoryBean.feed.groups.isEmpty() && !TextUtils.isEmpty(homeCategoryBean.feed.selectedGroupId)) {
            selectedGroup = homeCategoryBean.feed.findGroupById(homeCategoryBean.feed.selectedGroupId);
        }
    }

    private void setupCategoryPopup() {
        if (selectedGroup == null) {
            categoryPopup = new CategoryPopup(getContext(), null);
        } else {
            categoryPopup = new CategoryPopup(getContext(), selectedGroup.getGroupId());
        }
        oldCategoryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryPopup();
            }
        });
        categoryPopup.setOnCategoryPopupListener(new CategoryPopup.OnCategoryPopupListener() {
            @Override
            public void onClick(ShopGroup group, int index, List<Integer> selectedIds, FeelFlowRequest.FilterType filterType) {
                if (group != null) {
                    selectedGroup = group;
                    HomeCategoryTv.this.filterType = filterType;
                    selectTabForFilter(filterType);
                    HomeCategoryTv.this.selectedIds = selectedIds;
                    onGroupSelected(selectedGroup, selectedIds);
                }
            }

            @Override
            public void onDismiss() {
                if (previousFilterType == filterType) {
                    if (filterType != FeelFlowRequest.FilterType.MORE) {
                        if (previousFilterType != FeelFlowRequest.FilterType.MORE) {
                            selectTabForFilter(previousFilterType);
                        }
                    }
                }
                setArrowUpDown(false);
            }
        });
        // With no group yet, the popup's default group supplies the title, so getDefaultGroup has
        // to return a group here.
        if (selectedGroup == null) {
            selectedGroup = categoryPopup.getDefaultGroup();
        }
        titleView.setText(selectedGroup.getGroupName());
    }

    /**
     * 根据tab下标获取filterType
     *
     * @param selectedIndex
     */
    private FeelFlowRequest.FilterType getFilterTypeForIndex(int selectedIndex) {
        // Unmatched indexes fall back to ALL. Index 4 depends on the build: VIDEO when the debug
        // tab is present, MORE otherwise; index 5 exists only in debug builds.
        FeelFlowRequest.FilterType filterType = FeelFlowRequest.FilterType.ALL;
        switch (selectedIndex) {
            case 0:
                filterType = FeelFlowRequest.FilterType.ALL;
                break;
            case 1:
                filterType = FeelFlowRequest.FilterType.SXCX;
                break;
            case 2:
                filterType = FeelFlowRequest.FilterType.ACTIVITY;
                break;
            case 3:
                filterType = FeelFlowRequest.FilterType.NOTEIMG;
                break;
            case 4:
                if (BPluginDebugUtil.isDebug()) {
                    filterType = FeelFlowRequest.FilterType.VIDEO;
                } else {
                    filterType = FeelFlowRequest.FilterType.MORE;
                }
                break;
            case 5:
                filterType = FeelFlowRequest.FilterType.MORE;
                break;
        }
        return filterType;
    }

    /**
     * 处理点击事件
     *
     * @param filterType
     */
    private void commitFilterClick(FeelFlowRequest.FilterType filterType) {
        // Turns the filter into a type code for the event and passes the filter to the popup. For
        // MORE it also opens the popup, saves the current filter as previousFilterType and
        // highlights More; when the user is not logged in the popup stays closed but the highlight
        // still moves. MORE logs 4 and VIDEO logs 5, the reverse of their debug tab indexes.
        Map<String, String> map = new NullMap<String, String>();
        if (filterType == FeelFlowRequest.FilterType.ALL) {
            map.put("type", "0");
        } else if (filterType == FeelFlowRequest.FilterType.SXCX) {
            map.put("type", "1");
        } else if (filterType == FeelFlowRequest.FilterType.ACTIVITY) {
            map.put("type", "2");
        } else if (filterType == FeelFlowRequest.FilterType.NOTEIMG) {
            map.put("type", "3");
        } else if (filterType == FeelFlowRequest.FilterType.MORE) {
            showCategoryPopup();
            previousFilterType = this.filterType;
            selectTabForFilter(filterType);
            map.put("type", "4");
        } else if (filterType == FeelFlowRequest.FilterType.VIDEO) {
            map.put("type", "5");
        }
        if (categoryPopup != null) {
            categoryPopup.setFilterType(filterType);
        }
        WDUT.commitClickEvent("follow_tab_type", map);
    }

    /**
     * 根据filterType选中tabIndex
     *
     * @param filterType
     */
    private void selectTabForFilter(FeelFlowRequest.FilterType filterType) {
        // Inverse of getFilterTypeForIndex: MORE maps to 5 with the debug video tab and to 4
        // without it; a filter that matches none, null included, keeps the current index. The
        // highlight moves with animation.
        if (FeelFlowRequest.FilterType.ALL == filterType) {
            selectedTabIndex = 0;
        } else if (FeelFlowRequest.FilterType.SXCX == filterType) {
            selectedTabIndex = 1;
        } else if (FeelFlowRequest.FilterType.ACTIVITY == filterType) {
            selectedTabIndex = 2;
        } else if (FeelFlowRequest.FilterType.NOTEIMG == filterType) {
            selectedTabIndex = 3;
        } else if (FeelFlowRequest.FilterType.MORE == filterType) {
            if (BPluginDebugUtil.isDebug()) {
                selectedTabIndex = 5;
            } else {
                selectedTabIndex = 4;
            }
        } else if (FeelFlowRequest.FilterType.VIDEO == filterType) {
            selectedTabIndex = 4;
        }
        indicatorHelper.selectPage(selectedTabIndex, true);
    }

    /**
     * Toggles the popup, so a call while it shows dismisses it. When opening, groupId is empty if
     * there is no group, and selectedIds is cleared whenever a group id exists, so earlier picks
     * reach the popup only in the group-less case; the parent view is the anchor.
     */
    private void showCategoryPopup() {
        if (!AuthorityManager.isLogin(AppUtil.getAppContext())) return;//未登录不显示下拉菜单
        if (categoryPopup.isShowing()) {
            categoryPopup.dismissPopup();
        } else {
            WDUT.commitClickEvent("follow_tab");
            String groupId = (selectedGroup == null) ? "" : selectedGroup.getGroupId();
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            }
            if (!TextUtils.isEmpty(groupId)) {
                selectedIds.clear();
            }
            setArrowUpDown(true);
            categoryPopup.show((View) getParent(), groupId, selectedIds);
        }
    }

    public void setOnCategorySelectListener(OnCategorySelectListener listener) {
        categorySelectListener = listener;
    }

    /**
     * Looks the tip icon up on each call and shows it only while FollowUserConfigManaer reports a
     * first showing for a VIP user.
     */
    public void updateTipIcon() {
        View tipIcon = findViewById(R.id.tip_icon);
        if (FollowUserConfigManaer.isVipAndFirstShow(AppUtil.getAppContext())) {
            tipIcon.setVisibility(VISIBLE);
        } else {
            tipIcon.setVisibility(GONE);
        }
    }

    /**
     * 发现：tab控件样式切换（老版本为标题+切换图标，新版本为tab切换）
     *
     * @param isShowTab false时固定为老版本样式，true时按配置选择样式
     */
    public void refreshTitleStyle(boolean isShowTab) {
        // Every call resets the selection to the popup's default group with no ids before choosing
        // the layout. With isShowTab false the title becomes the feed string and the post button
        // and tab row are hidden; otherwise the post button shows only for sellers and the config
        // decides the layout.
        selectedGroup = categoryPopup.getDefaultGroup();
        selectedIds = new ArrayList<>();
        titleView.setText(selectedGroup.getGroupName());
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (!isShowTab) {
            titleView.setText(getResources().getString(R.string.wdb_tab_feed));
            arrowView.setImageDrawable(null);
            oldCategoryView.setVisibility(View.VISIBLE);
            releaseView.setVisibility(View.GONE);
            newCategoryView.setVisibility(View.GONE);
        } else {
            if (!AuthorityManager.isQualatorSeller(AppUtil.getAppContext())) {//不是微店商，不显示‘发帖’按钮
                releaseView.setVisibility(View.GONE);
            } else {
                releaseView.setVisibility(View.VISIBLE);
            }
            titleType = -1;
            // A missing config, a missing key or a non-integer titleType all give 0, the
            // title-and-arrow layout; any other integer selects the tab layout.
            JSONObject jsonObject = AppConfig.getConfigObject("kWDBFollowTitleConfig");
            if (jsonObject == null) {
                titleType = 0;
            } else {
                try {
                    titleType = jsonObject.getInt("titleType");
                } catch (Exception e) {
                    e.printStackTrace();
                    titleType = 0;
                }
            }
            if (titleType == 0) {//titleType==0，老版本切换图标样式
                oldCategoryView.setVisibility(View.VISIBLE);
                newCategoryView.setVisibility(View.GONE);
                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.wdb_arrow_down_att));
            } else {//新版本tab样式
                oldCategoryView.setVisibility(View.GONE);
                newCategoryView.setVisibility(View.VISIBLE);
                arrowView.setImageDrawable(null);
            }
        }
    }

    /**
     * Returns the style as text, which is "-1" until refreshTitleStyle(true) has run, because the
     * false branch never sets titleType.
     */
    public String getTitleType() {
        return "" + titleType;
    }

    /**
     * 发现页是否选中‘全部’标签
     * true：选中；false:未选中
     *
     * @return
     */
    public boolean isAllSelected() {
        return filterType == FeelFlowRequest.FilterType.ALL;
    }

    /**
     * 分组为空或groupId为"-1"时返回true
     *
     * @param selectedGroup
     * @return
     */
    public boolean isAllGroup(ShopGroup selectedGroup) {
        // The parameter hides the field of the same name, so this checks whichever group is passed
        // in, not the current selection.
        if (selectedGroup == null) {
            return true;
        }
        return TextUtils.equals(selectedGroup.getGroupId(), String.valueOf(-1));
    }

    public void showRedNotice() {
        redNoticeView.setVisibility(View.VISIBLE);
    }

    public void hideRedNotice() {
        redNoticeView.setVisibility(View.GONE);
    }

    /**
     * fillAfter keeps the arrow at the end angle of each rotation, so it stays turned while the
     * popup is open and turns back when it closes.
     */
    private void setArrowUpDown(boolean isUp) {
        if (isUp) {
            Animation upAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center);
            upAnim.setFillAfter(true);
            arrowView.startAnimation(upAnim);
        } else {
            Animation backAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center_back);
            backAnim.setFillAfter(true);
            arrowView.startAnimation(backAnim);
        }
    }

    /**
     * Null groups are ignored; the title changes before the listener is called, and a missing
     * listener only skips the notification.
     */
    private void onGroupSelected(ShopGroup group, List<Integer> selectedIds) {
        if (group != null) {
            titleView.setText(group.getGroupName());
            if (categorySelectListener != null) {
                categorySelectListener.onCategorySelected(group, selectedIds);
            }
        }
    }

}
