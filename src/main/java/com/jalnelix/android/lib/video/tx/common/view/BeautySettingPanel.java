/*
 * Beauty and filter panel with two tabs ("滤镜" filters, "美颜" beauty styles) above a horizontal
 * picker and a seek bar. Picking an item or moving the bar builds a BeautyParams and passes it to
 * the listener with a TYPE_ code that says which field is set. Filter names, previews and
 * thumbnails come from ImageFilterEngine by position, and beauty items come from labels. State is
 * shared through pickerType (current tab), selectedIndex (current item), pickerSelections (per-tab
 * selection) and beautyLevels (per-tab, per-item bar value, created lazily). beautyLevels must
 * exist before a listener is attached.
 */
package com.jalnelix.android.lib.video.tx.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.lib.media.image.take.view.TXHorizontalPickerView2;
import com.jalnelix.android.lib.media.image.gpuimage.GPUImageView;
import com.jalnelix.android.lib.media.image.gpuimage.filter.core.ImageFilterEngine;
import com.jalnelix.android.lib.video.base.util.DisplayUtils;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.common.bean.BeautyParams;
import com.jalnelix.android.lib.video.tx.common.bean.BeautyParamsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜设置控件
 */
public class BeautySettingPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private Context context;

    private BeautyParamsListener beautyChangeListener;
    private SeekBar seekBar;
    final String labelNone = "无";
    final String labelSmooth = "光滑";
    final String labelNatural = "自然";
    final String labelPicture = "P图";
    final String labelWhiten = "美白";
    final String labelRosy = "红润";
    /**
     * An item's position in this array is its position in the beauty picker and its column in
     * beautyLevels[1]: 0 无, 1 光滑, 2 自然, 3 P图, 4 美白, 5 红润.
     */
    final String[] labels = {labelNone, labelSmooth, labelNatural, labelPicture, labelWhiten, labelRosy};
    //默认美颜和滤镜程度
    private final int DEFAULT_FILTER_LEVEL = 8;
    /**
     * Starting bar values: 8 for every filter except index 0, and 5 for every beauty label except
     * 无.
     */
    private final int DEFAULT_BEAUTY_LEVEL = 5;
    /**
     * These codes are the second argument of onBeautyParamsChange and tell the listener which
     * BeautyParams field holds the value.
     */
    public static final int TYPE_BEAUTY = 1;
    public static final int TYPE_WHITENING = 2;
    /**
     * 滤镜切换
     */
    public static final int TYPE_FILTER = 5;
    /**
     * 滤镜混合
     */
    public static final int TYPE_FILTER_MIX = 6;
    /**
     * 红润
     */
    public static final int TYPE_RUDDY = 10;
    LinearLayout seekBarLayout = null;
    TabLayout tabLayout;
    TXHorizontalPickerView2 pickerView;
    ArrayAdapter<String> pickerAdapter;
    /**
     * Each of these is both a tab position in tabLayout and a row index into beautyLevels and
     * pickerSelections.
     */
    public static final int TAB_FILTER = 0;
    public static final int TAB_BEAUTY = 1;
    /**
     * Never changes after construction. It seeds both tab selections in bindViews and is also used
     * as a beauty style position in refreshSelection.
     */
    private int selectedTab = TAB_FILTER; //默认选中tab
    private int pickerType = TAB_BEAUTY;
    private ArrayList<String> pickerItems = new ArrayList<>();
    /**
     * Position of the item last chosen in the current tab. onProgressChanged writes the bar value
     * into that cell, and scrollToSelected centres on it.
     */
    private int selectedIndex = 0;
    /**
     * Laid out as [tab][item] holding seek bar progress, 16 by 32 once built. It stays null until
     * initBeautyLevels runs.
     */
    private int[][] beautyLevels = null;
    /**
     * Only entries 0 and 1 are used, one per tab. Each entry holds the position to restore when
     * that tab's picker is rebuilt.
     */
    private int[] pickerSelections = new int[16];
    private String[] tabTitles = {"滤镜", "美颜"};

    /**
     * The layout is inflated into this view, and bindViews then builds the tabs and the filter
     * picker immediately.
     */
    public BeautySettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.beauty_pannel, this);
        this.context = context;
        bindViews(view);
    }

    public BeautyParamsListener getBeautyChangeListener() {
        return beautyChangeListener;
    }

    public void setBeautyParamsChangeListener(BeautyParamsListener beautyChangeListener) {
        this.beautyChangeListener = beautyChangeListener;
        // Pushes the current filter and beauty selection to the new listener straight away, so it
        // starts in sync with the panel.
        refreshSelection();
    }

    private void bindViews(View self) {
        seekBar = self.findViewById(R.id.ThirdGradle_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        tabLayout = self.findViewById(R.id.first_title_picker);
        pickerView = self.findViewById(R.id.secondGradePicker);
        seekBarLayout = self.findViewById(R.id.layoutSeekBar);
        //默认选中 tab
        pickerSelections[0] = pickerSelections[1] = selectedTab;
        setupTabs();
    }

    private void refreshSelection() {
        notifyFilterChanged(pickerSelections[TAB_FILTER], false);
        // Example with the defaults: selectedTab 0 and beautyLevels[1][0] = 0 give
        // notifyBeautyChanged(0, 0), which sends style -1 at level 0.
        notifyBeautyChanged(selectedTab, beautyLevels[1][selectedTab]);
    }

    /**
     * Builds one custom tab view per title, with only the first showing its indicator. Clearing
     * the listeners first keeps repeated calls from stacking handlers. It ends by showing the
     * filter picker.
     */
    private void setupTabs() {
        tabLayout.removeAllTabs();
        int size = tabTitles.length;
        for (int i = 0; i < size; i++) {
            View customView;
            customView = LayoutInflater.from(getContext()).inflate(R.layout.wd_video_beauty_tab_layout, null);
            ((TextView) customView.findViewById(R.id.tab_item_text)).setText(tabTitles[i]);
            if (i == 0) {
                customView.findViewById(R.id.tab_item_indicator).setVisibility(VISIBLE);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(customView));
        }
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //切换底部选择器类型
                setSecondPickerType(tab.getPosition());
                // Shows the indicator only on the selected tab and stops at the first tab that
                // lacks a custom view.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab t = tabLayout.getTabAt(i);
                    if (t.getCustomView() == null) {
                        return;
                    }
                    View customView = t.getCustomView().findViewById(R.id.tab_item_indicator);
                    if (i == tab.getPosition()) {
                        customView.setVisibility(VISIBLE);
                    } else {
                        customView.setVisibility(INVISIBLE);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setSecondPickerType(TAB_FILTER);
    }

    /**
     * 显示参数调节条
     */
    private void showSeekBar() {
        seekBar.setVisibility(VISIBLE);
    }

    /**
     * 隐藏参数调节条
     */
    private void hideSeekBar() {
        seekBar.setVisibility(INVISIBLE);
    }

    /**
     * Rebuilds the item list and creates a new adapter on every call, and sets pickerType before
     * anything reads it. Each row's click selects that item in the current tab and then centres
     * it.
     */
    private void setSecondPickerType(final int type) {
        String[] titles = null;
        pickerItems.clear();
        pickerType = type;
        switch (type) {
            case TAB_FILTER:
                titles = getBeautyFilterArr();
                break;
            case TAB_BEAUTY:
                titles = labels;
                break;
            default:
                break;
        }
        for (int i = 0; i < titles.length; i++) {
            pickerItems.add(titles[i]);
        }
        // Decoded once per rebuild and shared by every row as the preview image.
        final Bitmap bubble = BitmapFactory.decodeResource(getResources(), R.drawable.wd_video_beauty_bubble);
        pickerAdapter = new ArrayAdapter<String>(context, 0, pickerItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String title = getItem(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.wd_video_beauty_item_view, null);
                }
                final TextView textView = convertView.findViewById(R.id.beauty_text);
                textView.setText(title);
                GPUImageView imageView = convertView.findViewById(R.id.beauty_image);
                ImageView lower = convertView.findViewById(R.id.beauty_image_lower);
                // From API 21 a GPUImageView draws the bubble, passing it through the filter at
                // the same position on the filter tab. Older versions show the plain bubble in an
                // ImageView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setVisibility(VISIBLE);
                    lower.setVisibility(GONE);
                    if (type == TAB_FILTER) {
                        imageView.setFilter(ImageFilterEngine.getInstance().getFilterAt(position));
                    }
                    imageView.setImage2(bubble, false);
                } else {
                    imageView.setVisibility(GONE);
                    lower.setVisibility(VISIBLE);

                    lower.setImageBitmap(bubble);
                }
                // The position travels in the tag, so the click handler reads the row's current
                // position when the click happens.
                convertView.setTag(position);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        selectItem(pickerType, position);
                        // 延迟滚动到选中项
                        pickerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToSelected();
                            }
                        }, 80);
                    }
                });
                return convertView;
            }
        };
        pickerView.setAdapter(pickerAdapter);
        // Re-marks the item previously chosen in this tab, as stored in pickerSelections.
        pickerView.setClicked(pickerSelections[pickerType]);
    }

    /**
     * Expects the picker's first child to be a ViewGroup holding one child per adapter item, and
     * marks only the chosen item's cover as selected. pickerSelections and selectedIndex are
     * updated before setProgress, because setProgress can call onProgressChanged, which writes
     * into beautyLevels[pickerType][selectedIndex].
     */
    private void selectItem(int tab, int position) {
        ViewGroup ll = (ViewGroup) pickerView.getChildAt(0);
        for (int i = 0; i < pickerAdapter.getCount(); i++) {
            View child = ll.getChildAt(i);
            if (child instanceof View) {
                View mask = child.findViewById(R.id.beauty_image_cover);
                if (i == position) {
                    mask.setSelected(true);
                } else {
                    mask.setSelected(false);
                }
            }
        }
        updateSeekBarVisibility(position);
        initBeautyLevels();
        pickerSelections[tab] = position;
        selectedIndex = position;
        switch (tab) {
            case TAB_BEAUTY: {
                // On the beauty tab the bar is set before notifying. On the filter tab the filter
                // change is sent first with isClick true, and a changed bar value then follows as
                // TYPE_FILTER_MIX.
                seekBar.setProgress(beautyLevels[tab][position]);
                notifyBeautyChanged(position, beautyLevels[tab][position]);
            }
            break;
            case TAB_FILTER: {
                notifyFilterChanged(position, true);
                seekBar.setProgress(beautyLevels[tab][position]);
            }
            break;
            default:
                break;
        }
    }

    /** Makes the level table before a listener is set, which reads it at once. */
    public void init() {
        initBeautyLevels();
    }

    public boolean isFilterMode() {
        return pickerType == TAB_FILTER;
    }

    /**
     * Switches to the filter tab first when another tab is showing, then selects the index and
     * scrolls without delay.
     */
    public void setCurrentFilterIndex(int index) {
        if (pickerType != TAB_FILTER) {
            tabLayout.getTabAt(TAB_FILTER).select();
        }
        selectItem(TAB_FILTER, index);
        scrollToSelected();
    }

    /**
     * Position 0 has no bar. In the beauty tab it is 无, and in the filter row its level is left at
     * 0.
     */
    private void updateSeekBarVisibility(int position) {
        if (position == 0) {
            hideSeekBar();
        } else {
            showSeekBar();
        }
    }

    /**
     * 显示滤镜设置模式UI显示
     */
    public void showFilterPanel() {
        //筛选器
        findViewById(R.id.first_picker_layout).setVisibility(GONE);
        findViewById(R.id.add_filter_btn).setVisibility(VISIBLE);
        //添加横条背景
        findViewById(R.id.filter_beauty_layout).setBackground(getResources().getDrawable(R.drawable.wd_video_filter_pannel_bg));

        // Rebuilds the picker with filter items (type 0).
        setSecondPickerType(0);
    }

    public Bitmap loadFilterBitmap(int index) {
        return ImageFilterEngine.getInstance().getThumbnailAt(index);
    }

    /**
     * Returns the stored bar value for a filter: 8 by default and 0 for index 0. index must be
     * below 32.
     */
    public int getFilterLevel(int index) {
        return beautyLevels[0][index];
    }

    /**
     * isClick is false when refreshSelection replays the state and true when the user picks an
     * item. The thumbnail is loaded even when no listener is set.
     */
    private void notifyFilterChanged(final int index, boolean isClick) {
        Bitmap bmpFilter = loadFilterBitmap(index);
        if (beautyChangeListener != null) {
            BeautyParams beautyParams = new BeautyParams();
            beautyParams.mFilterBmp = bmpFilter;
            beautyParams.filterIndex = index;
            beautyParams.isClick = isClick;
            beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_FILTER);
        }
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        // Each time the panel itself becomes visible, the current item is centred after the same
        // 80 ms delay.
        if (changedView == this && visibility == VISIBLE) {
            pickerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToSelected();
                }
            }, 80);
        }
    }

    private void scrollToSelected() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        final float paddingLeft = pickerView.getPaddingLeft();
        float positionWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.video_filter_img_width);
        final int width = DisplayUtils.getScreenWidth(getContext());
        // Assumes every item is video_filter_img_width wide. Example: padding 20, width 200, index
        // 3 and screen 1080 give a pivot of 20 + 600 + 100 = 720 and a scroll to 720 − 540 = 180.
        // The screen width is halved in integer arithmetic.
        final float selectedPivotX = paddingLeft + (selectedIndex * positionWidth) + positionWidth / 2.0f;
        final float scrollToX = selectedPivotX - (width / 2);
        pickerView.smoothScrollTo(Math.round(scrollToX), 0);
    }

    /**
     * 美颜类型和美颜级别设置
     */
    private void notifyBeautyChanged(int styleIndex, int progress) {
        // Only positions 0 to 2 (无, 光滑, 自然) are sent from here. P图, 美白 and 红润 reach the listener
        // only through onProgressChanged.
        if (styleIndex >= 3) {
            return;
        }
        if (beautyChangeListener != null) {
            BeautyParams beautyParams = new BeautyParams();
            // Sent shifted as in onProgressChanged: "无" is -1, 光滑 is 0, 自然 is 1.
            beautyParams.mBeautyStyle = styleIndex - 1;
            beautyParams.mBeautyLevel = progress;
            beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_BEAUTY);
        }
    }

    /**
     * 手动设置美颜级别
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value is stored for the current tab and item first, so returning to that item
        // restores it. This runs for programmatic setProgress calls as well as for drags.
        initBeautyLevels();
        beautyLevels[pickerType][selectedIndex] = progress;
        final int validStartIndex = 1;
        if (seekBar.getId() == R.id.ThirdGradle_seekbar) {
            // validStartIndex equals TAB_BEAUTY, so this branch handles the beauty tab.
            if (pickerType == validStartIndex) {
                int beautyStyle = -1;
                String currHint = pickerItems.get(selectedIndex);
                // Matching is on label text, not position, so reordering labels keeps the mapping.
                // Example: P图 at progress 7 sends style 2 at level 7 as TYPE_BEAUTY.
                switch (currHint) {
                    case labelNone:
                        beautyStyle = 0;
                        break;
                    case labelSmooth:
                        beautyStyle = 1;
                        break;
                    case labelNatural:
                        beautyStyle = 2;
                        break;
                    case labelWhiten:
                        beautyStyle = 4;
                        break;
                    case labelRosy:
                        beautyStyle = 5;
                        break;
                    case labelPicture:
                        beautyStyle = 3;
                        break;
                    default:
                        break;
                }
                switch (beautyStyle) {
                    // 无 always sends level 0 with style -1, whatever the bar shows.
                    case 0:
                        if (beautyChangeListener != null) {
                            BeautyParams beautyParams = new BeautyParams();
                            beautyParams.mBeautyLevel = 0;
                            beautyParams.mBeautyStyle = -1;
                            beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_BEAUTY);
                        }
                        break;
                    case 1:
                        if (beautyChangeListener != null) {
                            BeautyParams beautyParams = new BeautyParams();
                            beautyParams.mBeautyLevel = progress;
                            beautyParams.mBeautyStyle = 0;
                            beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_BEAUTY);
                        }
                        break;
                    case 2:
                        if (beautyChangeListener != null) {
                            BeautyParams beautyParams = new BeautyParams();
                            beautyParams.mBeautyLevel = progress;
                            beautyParams.mBeautyStyle = 1;
                            beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_BEAUTY);
                        }
                        break;
                    case 3:
                        if (beautyChangeListener != null) {
                            BeautyParams beautyParams = new BeautyParams();
                            beautyParams.mBeautyLevel = progress;
                            beautyParams.mBeautyStyle = 2;
                            beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_BEAUTY);
                        }
                        break;
                    case 4:
                        //美白
                        if (beautyChangeListener != null) {
                            BeautyParams beautyParams = new BeautyParams();
                            beautyParams.mWhiteLevel = progress;
                            beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_WHITENING);
                        }
                        break;
                    case 5:
                        //红润
                        if (beautyChangeListener != null) {
                            BeautyParams beautyParams = new BeautyParams();
                            beautyParams.mRuddyLevel = progress;
                            beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_RUDDY);
                        }
                        break;
                    default:
                        break;
                }
            } else if (pickerType == TAB_FILTER) {
                //滤镜混合
                if (beautyChangeListener != null) {
                    BeautyParams beautyParams = new BeautyParams();
                    beautyParams.mFilterMixLevel = progress;
                    beautyChangeListener.onBeautyParamsChange(beautyParams, TYPE_FILTER_MIX);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Runs only once, while the table is null. In row 0, filters 1 to 31 get 8 and index 0 stays
     * 0. In row 1, 无 gets 0 and every other label 5. All other rows stay zero, and each tab has
     * room for 32 items.
     */
    private void initBeautyLevels() {
        //初始化时，初始化美颜预选默认值
        if (beautyLevels == null) {

            beautyLevels = new int[16][32];
            int size = beautyLevels[0].length;
            for (int i = 1; i < size; i++) {
                beautyLevels[0][i] = DEFAULT_FILTER_LEVEL;
            }
            for (int i = 0; i < beautyLevels[1].length; i++) {
                if (i >= labels.length) {
                    break;
                }
                String type = labels[i];
                switch (type) {
                    case labelNone:
                        beautyLevels[1][i] = 0;
                        break;
                    case labelWhiten:
                    case labelRosy:
                    case labelSmooth:
                    case labelNatural:
                    case labelPicture:
                        beautyLevels[1][i] = DEFAULT_BEAUTY_LEVEL;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 获取美颜滤镜信息
     */
    public String[] getBeautyFilterArr() {
        // List order gives the picker positions, and those same indices go to getFilterAt and
        // getThumbnailAt.
        List<String> beautyFilterList = ImageFilterEngine.getInstance().getFilterNames();
        return beautyFilterList.toArray(new String[beautyFilterList.size()]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
