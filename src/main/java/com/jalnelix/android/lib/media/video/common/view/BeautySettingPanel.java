/*
 * A two-tab panel for choosing a video filter or a beauty effect and tuning its strength with one
 * seek bar. Construction reads the filter_type attribute to pick which filter config EffectManager
 * loads, loads the beauty config, then builds tabs whose selection refills the horizontal picker
 * with the names of that tab's effects. Picking an item records it per tab, looks up its stored
 * strength in the lazily built levels table, moves the seek bar there and reports the change to
 * the BeautyChangeListener as a BeautyParams plus a PARAM code. Seek bar moves write back into
 * levels and are reported according to the tab and, for beauty items, their beauty type.
 */
package com.jalnelix.android.lib.media.video.common.view;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.jalnelix.android.lib.filter.gpuimage.GPUImageView;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.image.take.view.TXHorizontalPickerView2;
import com.jalnelix.android.lib.media.video.common.bean.BeautyChangeListener;
import com.jalnelix.android.lib.media.video.common.bean.BeautyParams;
import com.jalnelix.android.lib.video.base.util.DisplayUtils;

import framework.manager.EffectManager;
import framework.model.BeautyEffectInfo;
import framework.model.EffectConfig;
import framework.model.EffectInfo;
import framework.model.FilterEffectInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 美颜和滤镜控制面板
 */

public class BeautySettingPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    public @interface FILTER_TYPE {
    }

    /**
     * Values of the filter_type XML attribute; loadFilters maps 1 to the recorder filter config
     * and 2 to the editor one, and any other value loads no filters.
     */
    public static final int FILTER_RECORDER = 1;
    public static final int FILTER_EDITOR = 2;
    /**
     * Codes passed as the second argument of onBeautyParamsChange to say which BeautyParams fields
     * carry the change; PARAM_BEAUTY_TYPE and PARAM_BEAUTY_LEVEL share the value 1.
     */
    public static final int PARAM_BEAUTY_TYPE = 1;
    public static final int PARAM_NONE = 0;
    public static final int PARAM_BEAUTY_LEVEL = 1;
    public static final int PARAM_WHITENESS = 2;
    public static final int PARAM_FILTER = 5;
    public static final int PARAM_FILTER_MIX = 6;
    public static final int PARAM_RUDDY = 10;


    /**
     * Tab positions, also used as row indexes into levels and selectedItems; they match the order
     * of tabNames because the TabLayout position is passed straight to setSecondPickerType.
     */
    private static final int TAB_FILTER = 0;
    private static final int TAB_BEAUTY = 1;

    TabLayout titleTabs;
    TXHorizontalPickerView2 secondPicker;
    private SeekBar seekBar;
    private BeautyChangeListener beautyChangeListener;
    ArrayAdapter<String> secondAdapter;
    /**
     * Stays 0 in this class; it is the starting selection of both tabs and the index
     * refreshBeautyParams reports.
     */
    private int selectedIndex = 0;
    /**
     * Overwritten with TAB_FILTER during construction, since setupTabs ends by showing the filter
     * tab.
     */
    private int selectedTab = TAB_BEAUTY;
    private ArrayList<String> secondPickerItems = new ArrayList<>();
    private Context context;
    /**
     * Item index in the tab last picked; set only by selectSecondItem and read by the seek bar
     * callback and scrollToSelected, so switching tabs alone does not change it.
     */
    private int selectedItemIndex = 0;//用于滤镜居中
    /**
     * Stored seek bar progress, with one row per tab and one column per item; null until
     * initLevels first runs, so every reader here calls initLevels first, except getFilterLevel.
     */
    private int[][] levels = null;

    /**
     * Remembered item index per tab, indexed by the TAB_ constants; the code here uses slots 0 and
     * 1, one per tab.
     */
    private int[] selectedItems = new int[5 * 3 + 1];
    private String[] tabNames = new String[]{"滤镜", "美颜"};

    /**
     * filterItems and filterAdapters are filled together in loadFilters, so the same index names
     * the same filter in both lists and in the picker.
     */
    private List<FilterEffectInfo> filterItems= new ArrayList<>();
    private List<FilterItem> filterAdapters= new ArrayList<>();
    /**
     * Filled together in loadBeautyFaces: faceItems keeps the config entry and beautyItems the
     * resolved BeautyEffectInfo at the same index.
     */
    private List<EffectInfo> faceItems = new ArrayList<>();
    private List<BeautyEffectInfo> beautyItems = new ArrayList<>();
    /**
     * Replaced by the config title when the filter config has effects, then shown on
     * add_filter_btn by bindViews.
     */
    private String addFilterText = "添加滤镜";
    final String noneLabel = "无";
    final String smoothLabel = "光滑";
    final String naturalLabel = "自然";
    final String pictureLabel = "P图";
    final String whitenessLabel = "美白";
    final String ruddyLabel = "红润";
    /**
     * Matched against getBeautyType in onProgressChanged; they must stay final with literal values
     * to be usable as switch case labels.
     */
    final String noneKey = "none";
    final String beautyKey = "beauty";
    final String whitenessKey = "whiteness";
    final String ruddyKey = "ruddy";

    final String[] levelLabels = new String[]{noneLabel, smoothLabel, naturalLabel,
            pictureLabel, whitenessLabel, ruddyLabel};
    private final int visibleCount = 8;
    LinearLayout seekBarLayout = null;



    public BeautySettingPanel(Context context) {
        this(context, null);
    }

    /**
     * Filters and beauty items must load before bindViews, because bindViews ends in setupTabs,
     * which immediately fills the picker from filterItems and sets the button text from
     * addFilterText. Inflating with this as root attaches the layout to the panel and returns the
     * panel itself.
     */
    public BeautySettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        //加载ui
        View faceView = LayoutInflater.from(context).inflate(R.layout.wdv_beauty_pannel, this);
        this.context = context;
        //获取参数
        int type = FILTER_RECORDER;
        // With the one-argument constructor attrs is null and the recorder config is used.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeautySettingPanel);
            type = typedArray.getInt(R.styleable.BeautySettingPanel_filter_type, FILTER_RECORDER);
            typedArray.recycle();
        }
        //初始化变量
        loadFilters(type);
        loadBeautyFaces();
        bindViews(faceView);
    }

    /**
     * 加载滤镜
     */
    public void loadFilters(int type) {
        // Stays null for a type other than the two constants, leaving the lists unchanged. Each
        // call appends to filterItems and filterAdapters without clearing them.
        EffectConfig filterConfig = null;
        switch (type) {
            case FILTER_RECORDER:
                filterConfig = EffectManager.getInstance().loadConfig(getContext(), "video_recorder_filter.json");
                break;
            case FILTER_EDITOR:
                filterConfig = EffectManager.getInstance().loadConfig(getContext(), "video_editor_filter.json");
                break;
        }
        if (filterConfig != null) {
            if (filterConfig.getCount() > 0) {
                addFilterText = filterConfig.getTitle();
                // Each config entry is resolved by id; entries that are not FilterEffectInfo are
                // skipped, and adding to both lists in the same step keeps their indexes aligned.
                for (EffectInfo item : filterConfig.getEffects()) {
                    EffectInfo effectInfo = EffectManager.getInstance().getEffectInfo(getContext(), item.getId());
                    if (effectInfo instanceof FilterEffectInfo) {
                        filterItems.add((FilterEffectInfo) effectInfo);
                        filterAdapters.add(new FilterItem((FilterEffectInfo) effectInfo));
                    }
                }
            }
        }

    }

    /**
     * 加载美颜和脸型
     */
    private void loadBeautyFaces() {
        // Entries whose resolved info is a BeautyEffectInfo go into both lists at once, keeping
        // their indexes aligned; other entries are dropped.
        EffectConfig facebeautyConfig = EffectManager.getInstance().loadConfig(getContext(), "video_recorder_facebeauty.json");
        if (facebeautyConfig != null) {
            if (facebeautyConfig.getCount() > 0) {
                for (EffectInfo item : facebeautyConfig.getEffects()) {
                    EffectInfo effectInfo = EffectManager.getInstance().getEffectInfo(getContext(), item.getId());
                    if (effectInfo instanceof BeautyEffectInfo) {
                        if (faceItems == null) {
                            faceItems = new ArrayList<>();
                        }
                        // The raw config entry is stored here, not the resolved effectInfo;
                        // getBeautyFaceArray and decodeEffectBitmap read names and icon paths from
                        // it.
                        faceItems.add(item);
                        if (beautyItems == null) {
                            beautyItems = new ArrayList<>();
                        }
                        beautyItems.add((BeautyEffectInfo) effectInfo);
                    }
                }
            }
        }
    }


    public BeautyChangeListener getBeautyChangeListener() {
        return beautyChangeListener;
    }


    /**
     * 设置美颜参数回调
     */
    public void setBeautyParamsChangeListener(BeautyChangeListener beautyParamsChangeListener) {
        // Setting the listener immediately pushes the current filter and beauty selection to it
        // through refreshBeautyParams.
        this.beautyChangeListener = beautyParamsChangeListener;
        refreshBeautyParams();
    }


    /**
     * 绑定views
     */
    private void bindViews(View contentView) {
        //绑定id
        seekBar = (SeekBar) contentView.findViewById(R.id.ThirdGradle_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        titleTabs = (TabLayout) contentView.findViewById(R.id.first_title_picker);
        secondPicker = (TXHorizontalPickerView2) contentView.findViewById(R.id.secondGradePicker);
        seekBarLayout = (LinearLayout) contentView.findViewById(R.id.layoutSeekBar);
        // Both tabs start on item selectedIndex, which is 0. The button text is then set through a
        // lookup on the panel itself, which works because the layout was inflated into it.
        selectedItems[0] = selectedItems[1] = selectedIndex;
        ((TextView)findViewById(R.id.add_filter_btn)).setText(addFilterText);
        // setupTabs runs last because it fills secondPicker, which must already be bound.
        setupTabs();
    }

    /**
     * 刷新美颜参数，当接收到beautyChangeListener会调用
     */
    private void refreshBeautyParams() {
        // Needs filterAdapters to hold an entry at selectedIndex, since notifyFilterChanged reads
        // its bitmap even before checking the listener. initLevels must run before levels is
        // indexed on the next line.
        notifyFilterChanged(selectedIndex, false);
        initLevels();
        notifyBeautyChanged(selectedIndex, levels[TAB_BEAUTY][selectedIndex], false);
    }


    /**
     * 初始化tabView，选中第一个
     */
    private void setupTabs() {
        titleTabs.removeAllTabs();
        for (int i = 0; i < tabNames.length; i++) {
            // Each tab gets a custom view; only the first has its indicator set visible here,
            // matching the filter tab shown at the end of this method.
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.wdv_video_beauty_tab_layout, null);
            TextView textView = (TextView) customView.findViewById(R.id.tab_item_text);
            textView.setText(tabNames[i]);
            if (i == 0) {
                customView.findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
            }
            TabLayout.Tab tab = titleTabs.newTab();
            tab.setCustomView(customView);
            titleTabs.addTab(tab);
        }

        // Clearing first keeps repeated calls from stacking listeners. The listener is added after
        // the tabs, so the automatic selection of the first added tab fires no callback, which is
        // why the filter tab is shown explicitly at the end.
        titleTabs.clearOnTabSelectedListeners();
        titleTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSecondPickerType(tab.getPosition());
                for (int i = 0; i < titleTabs.getTabCount(); i++) {
                    View customView = titleTabs.getTabAt(i).getCustomView();
                    // A tab without a custom view ends the loop, leaving the later indicators as
                    // they were.
                    if(customView == null) return;
                    View indicator = customView.findViewById(R.id.tab_item_indicator);

                    if (i == tab.getPosition()) {
                        indicator.setVisibility(View.VISIBLE);
                    } else {
                        indicator.setVisibility(View.INVISIBLE);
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
     * 显示进度条
     */
    private void showSeekBar() {
        seekBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度条
     */
    private void hideSeekBar() {
        seekBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置picker的type
     */
    private void setSecondPickerType(final int tabIndex) {
        String[] resArray = null;
        // tabIndex must be TAB_BEAUTY or TAB_FILTER; any other value leaves resArray null and the
        // loop below throws.
        secondPickerItems.clear();
        selectedTab = tabIndex;
        //根据tabIndex设置参数文案
        switch (tabIndex) {
            case TAB_BEAUTY:
                resArray = getBeautyFaceArray();
                break;
            case TAB_FILTER:
                resArray = getBeautyFilterArr();
                break;
        }
        for (int i = 0; i < resArray.length; i++) {
            secondPickerItems.add(resArray[i]);
        }

        // 没有预览图时使用的占位图
        final Bitmap placeHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdv_video_beauty_bubble);

        // The placeholder bitmap above is decoded once per call and shared by every item view
        // lacking its own icon. A new adapter is built on every tab change; it captures tabIndex
        // so that only filter-tab items get a GPU filter.
        secondAdapter = new ArrayAdapter<String>(context, 0, secondPickerItems) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final String itemValue = getItem(position);
                View view = convertView;
                // Recycled views are reused; the text, images and tag are reset for the new
                // position.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.wdv_video_beauty_item_view, null);
                }
                TextView textView = (TextView) view.findViewById(R.id.beauty_text);
                textView.setText(itemValue);
                GPUImageView imageView = (GPUImageView) view.findViewById(R.id.beauty_image);
                ImageView lowerImageView = (ImageView) view.findViewById(R.id.beauty_image_lower);
                Bitmap bitmap = decodeEffectBitmap(position);
                if (bitmap == null) {
                    bitmap = placeHolderBitmap;
                }
                // From Lollipop on, the GPUImageView shows the icon, with the item's filter
                // applied on the filter tab; older versions show the plain icon in the lower
                // ImageView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imageView.setVisibility(View.VISIBLE);
                    lowerImageView.setVisibility(View.GONE);
                    //设置filter
                    if (tabIndex == TAB_FILTER) {
                        // Position indexes filterAdapters directly, which works because the picker
                        // names come from filterItems in the same order.
                        imageView.setFilter(filterAdapters.get(position).getFilter());
                    }
                    imageView.a(bitmap, false);
                } else {
                    imageView.setVisibility(View.GONE);
                    lowerImageView.setVisibility(View.VISIBLE);
                    lowerImageView.setImageBitmap(bitmap);
                }
                // The tag carries the position to the click handler, since a recycled view may
                // later be bound to a different item.
                view.setTag(position);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();
                        selectSecondItem(selectedTab, position);
                        // Scrolling is posted 80 ms later instead of being run inside the click.
                        secondPicker.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToSelected();
                            }
                        }, 80);
                    }
                });
                return view;
            }
        };
        secondPicker.setAdapter(secondAdapter);
        // Passes the item remembered for this tab in selectedItems.
        secondPicker.setClicked(selectedItems[selectedTab]);
    }

    /**
     * Returns the icon of item position on the current tab, read from effect/<id>/<iconName>
     * through EffectManager, or null when the position is past the list or the icon fails to open
     * or decode.
     */
    private Bitmap decodeEffectBitmap(int position) {
        EffectInfo effectInfo = null;
        if (selectedTab == TAB_BEAUTY) {
            if (position < faceItems.size()) {
                effectInfo = faceItems.get(position);
            }
        } else if (selectedTab == TAB_FILTER) {
            if (position < filterItems.size()) {
                effectInfo = filterItems.get(position);
            }
        }
        if (effectInfo == null) return null;
        String path = "effect/" + effectInfo.getId() + "/" + effectInfo.getIconName();
        InputStream inputStream = null;
        try {
            inputStream = EffectManager.getInstance().openStream(getContext().getApplicationContext(), path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // When openStream failed, inputStream is still null and the resulting exception is
                // caught here as well.
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 选中项在secondPicker的index
     */
    private void selectSecondItem(int tabIndex, int itemIndex) {
        // The first child of secondPicker is taken as the container holding one child per adapter
        // item, in order.
        ViewGroup pickerContainer = (ViewGroup) secondPicker.getChildAt(0);
        for (int i = 0; i < secondAdapter.getCount(); i++) {
            View child = pickerContainer.getChildAt(i);
            // The instanceof check also skips null children when the container holds fewer views
            // than the adapter has items.
            if (child instanceof View) {
                View cursor = child.findViewById(R.id.beauty_image_cover);
                if (i == itemIndex) {
                    cursor.setSelected(true);
                } else {
                    cursor.setSelected(false);
                }
            }
        }
        //更新seekbar状态
        updateSeekBarVisibility(itemIndex);
        //初始化levels数据
        initLevels();
        // The selection is stored before setProgress below, because setProgress can call
        // onProgressChanged, which writes into levels at selectedTab and selectedItemIndex.
        selectedItems[tabIndex] = itemIndex;
        selectedItemIndex = itemIndex;
        //将levels中的数据同步给相应的view
        switch (tabIndex) {
            case TAB_FILTER:
                // For filters the selection is reported first and the seek bar moved after, so a
                // changed progress then also reports the mix level through onProgressChanged; for
                // beauty items the order is reversed.
                notifyFilterChanged(itemIndex, true);
                seekBar.setProgress(levels[tabIndex][itemIndex]);
                break;
            case TAB_BEAUTY:
                seekBar.setProgress(levels[tabIndex][itemIndex]);
                notifyBeautyChanged(itemIndex, levels[tabIndex][itemIndex], true);
                break;
        }
    }

    /**
     * 当前tab是否是滤镜
     */
    public boolean isFilterTab() {
        return selectedTab == TAB_FILTER;
    }

    /**
     * 设置当前滤镜, index传0无效果即隐藏进度条
     */
    public void setCurrentFilterIndex(int index) {
        // Off the filter tab only the remembered index is stored and reported; the picker and seek
        // bar are left alone until setSecondPickerType passes that index to setClicked when the
        // filter tab is shown again. On the filter tab the selection runs fully and scrolls at
        // once.
        if (selectedTab != TAB_FILTER) {
            selectedItems[TAB_FILTER] = index;
            notifyFilterChanged(index, true);
            return;
        }
        selectSecondItem(TAB_FILTER, index);
        scrollToSelected();
    }

    /**
     * 根据参数是否需要显示seekbar
     */
    private void updateSeekBarVisibility(int itemIndex) {
        // Item 0 is the first picker entry; for it the seek bar is hidden but keeps its space,
        // since INVISIBLE is used.
        if (itemIndex == 0) {
            hideSeekBar();
        } else {
            showSeekBar();
        }
    }

    /**
     * Hides the tab strip and shows only the filter list with its add button and panel background.
     */
    public void resetToFilterTab() {
        //将第一个picker隐藏
        findViewById(R.id.first_picker_layout).setVisibility(View.GONE);
        //显示滤镜按钮
        findViewById(R.id.add_filter_btn).setVisibility(View.VISIBLE);
        (findViewById(R.id.filter_beauty_layout)).setBackground(getResources().getDrawable(R.drawable.wdv_video_filter_pannel_bg));
        setSecondPickerType(0);
    }

    public Bitmap getFilterBitmap(int index) {
        // The index follows filterItems order; out-of-range values throw from the list.
        return filterAdapters.get(index).getBitmap();
    }

    public int getFilterLevel(int index) {
        // Row 0 is TAB_FILTER. levels is null until initLevels has run, for example after a
        // listener is set or an item is picked, so an earlier call throws.
        return levels[0][index];
    }

    private void notifyFilterChanged(int filterIndex, boolean isClick) {
        // The bitmap is read even with no listener, so filterIndex must be valid either way. Each
        // notice is a fresh BeautyParams with only the filter fields set.
        Bitmap mFilterBmp = getFilterBitmap(filterIndex);
        if (beautyChangeListener != null) {
            BeautyParams params = new BeautyParams();
            params.mFilterBmp = mFilterBmp;
            params.filterIndex = filterIndex;
            params.isClick = isClick;
            beautyChangeListener.onBeautyParamsChange(params, PARAM_FILTER);
        }
    }


    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        // Only the panel's own change to VISIBLE triggers the delayed scroll; visibility changes
        // reported for other views are ignored here.
        if (changedView == this && visibility == View.VISIBLE) {
            secondPicker.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToSelected();
                }
            }, 80);
        }
    }

    /**
     * 滚动到选中区域
     */
    private void scrollToSelected() {
        // Checked again at run time because the delayed calls may fire after the panel was hidden.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // Centers the selected item by placing the middle of item selectedItemIndex at half the
        // screen width. For example index 5, left padding 20, item width 150 and screen width 1080
        // give 20 + 5.5 * 150 - 540 = 305.
        float sumItemCount = selectedItemIndex + 0.5f;
        float paddingLeft = secondPicker.getPaddingLeft();
        float itemWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.wdv_video_filter_img_width);
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        float offset = paddingLeft + sumItemCount * itemWidth - screenWidth / 2;
        secondPicker.smoothScrollTo(Math.round(offset), 0);
    }

    private void notifyBeautyChanged(int beautySelectedIndex, int beautyLevel, boolean isClick) {
        // Indexes past beautyItems are ignored and no notice is sent.
        if (beautySelectedIndex >= beautyItems.size()) {
            return;
        }
        // Style and name come from the resolved BeautyEffectInfo; the level is passed in by the
        // caller.
        int beautyStyle = beautyItems.get(beautySelectedIndex).getBeautyStyle();
        if (beautyChangeListener != null) {
            BeautyParams params = new BeautyParams();
            params.mBeautyStyle = beautyStyle;
            params.mBeautyLevel = beautyLevel;
            params.mBeautyName = beautyItems.get(beautySelectedIndex).getName();//美颜类型名称
            params.isClick = isClick;
            beautyChangeListener.onBeautyParamsChange(params, PARAM_BEAUTY_LEVEL);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for setProgress calls alike, since fromUser is not checked;
        // levels is created here if a progress change comes before any selection.
        initLevels();
        // The new progress is stored before the type check, so it is kept even when no notice is
        // sent.
        levels[selectedTab][selectedItemIndex] = progress;
        int id = seekBar.getId();
        if (id == R.id.ThirdGradle_seekbar) {
            if (selectedTab == TAB_BEAUTY) {
                if (selectedItemIndex < beautyItems.size()) {
                    BeautyEffectInfo beautyItem = beautyItems.get(selectedItemIndex);
                    String typeName = beautyItem.getBeautyType();
                    // getBeautyType must not be null, since a switch on a null String throws;
                    // unknown type names send nothing.
                    switch (typeName) {
                        case noneKey:
                            //-1 0 不进行磨皮
                            if (beautyChangeListener != null) {
                                BeautyParams params = new BeautyParams();
                                // Style -1 with level 0 is sent whatever the progress.
                                params.mBeautyStyle = -1;
                                params.mBeautyLevel = 0;
                                beautyChangeListener.onBeautyParamsChange(params, PARAM_BEAUTY_LEVEL);
                            }
                            break;
                            //通过BeautyStyle和BeautyLevel实现磨皮效果
                        case beautyKey:
                            if (beautyChangeListener != null) {
                                BeautyParams params = new BeautyParams();
                                params.mBeautyLevel = progress;
                                params.mBeautyStyle = beautyItem.getBeautyStyle();
                                beautyChangeListener.onBeautyParamsChange(params, PARAM_BEAUTY_LEVEL);
                            }
                            break;
                        case ruddyKey:
                            if (beautyChangeListener != null) {
                                BeautyParams params = new BeautyParams();
                                params.mRuddyLevel = progress;
                                beautyChangeListener.onBeautyParamsChange(params, PARAM_RUDDY);
                            }
                            break;
                        case whitenessKey:
                            if (beautyChangeListener != null) {
                                BeautyParams params = new BeautyParams();
                                params.mWhiteLevel = progress;
                                beautyChangeListener.onBeautyParamsChange(params, PARAM_WHITENESS);
                            }
                            break;
                    }
                }

            } else if (selectedTab == TAB_FILTER) {
                if (beautyChangeListener != null) {
                    BeautyParams params = new BeautyParams();
                    // The raw progress is sent as the mix level of the current filter.
                    params.mFilterMixLevel = progress;
                    beautyChangeListener.onBeautyParamsChange(params, PARAM_FILTER_MIX);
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
     * 初始化变量
     */
    private void initLevels() {
        // Builds the table once; items added to the lists later keep level 0. Only rows 0 and 1
        // are filled, with at most 100 items per tab.
        if (levels == null) {
            //创建二维数组
            levels = new int[5 * 3 + 1][100];
            //加载滤镜级别
            for (int i = 1; i < levels[0].length; i++) {
                // The loop starts at 1, so filter item 0 keeps level 0. The default value is
                // scaled into 0..10 across the min-max range: a default equal to the minimum gives
                // 0, one equal to the maximum gives 10.
                if (i < filterItems.size()) {
                    FilterEffectInfo filterEffect = filterItems.get(i);
                    int level = (int) ((filterEffect.getDefaultValue() - filterEffect.getMinValue())
                            / (filterEffect.getMaxValue() - filterEffect.getMinValue()) * 10.0);
                    levels[TAB_FILTER][i] = level;
                }
            }
            //加载美颜级别
            for (int i = 0; i < levels[1].length; i++) {
                if (i >= beautyItems.size()) {
                    break;
                }
                int level;
                int initLevel = beautyItems.get(i).getInitLevel();
                double scale = beautyItems.get(i).getScale();
                double minSliderValue = beautyItems.get(i).getMinSliderValue();
                // Division binds before the subtractions, so the level is initLevel - min/scale -
                // min: initLevel 6, min 2, scale 2 gives 6 - 1 - 2 = 3, and min 0 leaves initLevel
                // as is. A zero scale gives level 0 instead of dividing by zero.
                if (scale != 0) {
                    level = (int) (initLevel - minSliderValue / scale - minSliderValue);
                } else {
                    level = 0;
                }
                levels[TAB_BEAUTY][i] = level;
            }
        }
    }

    public String[] getBeautyFilterArr() {
        // Names follow filterItems order, so a picker position is also an index into filterItems
        // and filterAdapters.
        List<String> filterStrArr = new ArrayList<>();
        for (FilterEffectInfo item : filterItems) {
            filterStrArr.add(item.getName());
        }
        return filterStrArr.toArray(new String[filterStrArr.size()]);
    }


    private String[] getBeautyFaceArray() {
        List<String> faceStrArr = new ArrayList<>();
        // An empty list triggers another load before the names are read.
        if (faceItems == null || faceItems.size() == 0) {
            loadBeautyFaces();
        }
        // Names come from the raw config entries, in the same order as beautyItems.
        for (EffectInfo item : faceItems) {
            faceStrArr.add(item.getName());
        }
        return faceStrArr.toArray(new String[faceStrArr.size()]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
