/*
 * Shows filter materials grouped by business in a horizontal picker with one tab per named
 * business, and lets the user pick a filter and set its strength on a seek bar. loadFilters
 * fetches the grouped list asynchronously. On success the shared businesses list is refilled and
 * handed to the adapter, the item decoration and buildTabs. Any selection asked for before the
 * data arrived (pendingPosition with pendingLevel, or pendingEffectId) is then replayed. Item
 * clicks, flings and external calls all end in applyMaterialSelection and dispatchFilter, which
 * send the material and its level to BeautyParamsListener and OnFilterApplyCallback. Tabs and
 * picker scroll stay in step through syncTabOnScroll and ignoreTabSelect, which each path sets
 * before it scrolls or selects a tab so the other side does not echo the change back.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.fenvolin.util.BitmapFactoryWrapper;
import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.PanelAnimator;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.FilterBusiness;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.view.PickerSmoothScroller;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;
import melrelor.material.MaterialNames;
import melrelor.util4.UtTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美颜设置页面
 */
public class FilterPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnPanelTouchListener {
        void onPanelTouch(MotionEvent event);
    }

    public interface OnFilterApplyCallback {
        void applyFilter(FilterApplyParams param);
    }

    public interface OnTapUpListener {
        void onSingleTapUp();
    }

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;
    public static final int MODE_SIX = 6;
    public static final int MODE_SEVEN = 7;
    /**
     * MODE_NONE is the filter index sent when the reset button re-applies the origin material.
     */
    public static final int MODE_NONE = -1;
    /**
     * Type codes passed to BeautyParamsListener.onBeautyParamsChange: FILTER_UPDATE when a whole
     * material is applied, LEVEL_UPDATE when only the seek level changes and the params carry
     * nothing but the level.
     */
    public static final int FILTER_UPDATE = 5;
    public static final int LEVEL_UPDATE = 6;
    private static final String TAG = "FilterPanel";
    /**
     * Used both as the MMKV instance id and as the boolean key inside it; a missing value reads as
     * true, so the used-filter tip keeps showing until hideUsedTip stores false.
     */
    private static final String SHOW_TIP_KEY = "show_filter_tip";

    public @interface TYPE {
    }

    private BeautyParamsListener beautyParamsListener;
    private HorizontalPickerView2 pickerView;
    private LinearLayoutManager layoutManager;
    private ViewGroup applyAllLayout;
    private CheckBox applyAllCheckBox;
    private SeekBar levelSeekBar;
    private View resetButton = null;
    private TabLayoutEx tabLayout = null;

    /**
     * Flat picker positions that a fling can step through: buildTabs fills it with materials that
     * need no download, and onMaterialPicked adds each picked position. selectNeighbor sorts it
     * and moves to the next or previous entry.
     */
    private List<Integer> readyPositions = new ArrayList<>();
    /**
     * Index asked for by selectIndex or selectIndexWithLevel. When it is still 0 or more after a
     * load, showMaterials passes it to the adapter together with pendingLevel; -1 means nothing is
     * waiting.
     */
    private int pendingPosition = -1;

    private FilterItemDecoration itemDecoration = null;
    /**
     * Defaults to 1 unless the business_type attribute sets it; refreshPickerList reloads with it
     * and reportMaterialClick derives its scene type from it.
     */
    private int businessType = 1;
    /**
     * Flat position of the current material in the picker; -1 after reset, which also clears the
     * adapter's highlighted item.
     */
    private int selectedIndex = -1;
    private FilterMaterial selectedMaterial;
    /**
     * Level per effect id in seek bar units. The first read seeds it from the material's default
     * value times 100, and onProgressChanged overwrites it, so a material keeps its level when
     * picked again.
     */
    private final Map<Long, Integer> materialLevels = new HashMap<>();

    private FilterAdapter filterAdapter;
    private OnFilterApplyCallback applyFilterCallback = null;

    /**
     * When true, dispatchFilter decodes the file at the material's path into a Bitmap for
     * BeautyParams; when false mFilterBmp is sent as null.
     */
    private boolean decodeBitmap = true;

    /**
     * One-shot level in seek units that overrides the stored level on the next
     * applyMaterialSelection; -1 means none.
     */
    private int pendingLevel = -1;

    private GestureDetector gestureDetector = null;
    private OnTapUpListener tapUpListener = null;
    /**
     * Set on a background thread from setupPicker; the reset button does nothing while it is still
     * null.
     */
    private FilterMaterial originMaterial = null;

    /**
     * When true, the scroll-idle handler selects the tab of the first visible business.
     * Programmatic scrolls set it false so their end does not override the tab already chosen, and
     * the handler sets it back to true after every idle.
     */
    private boolean syncTabOnScroll = true;
    /**
     * When true, a tab selection scrolls the picker to that business. Paths that select a tab
     * because a material was picked set it false so the tab follows without moving the picker;
     * onTabSelected and selectTabFor set it back to true.
     */
    private boolean ignoreTabSelect = true;
    private TextView levelText = null;
    private View levelIndicator = null;
    private ImageView usedTipView = null;
    /**
     * Refilled in place by showMaterials on every successful load, and passed to the adapter and
     * item decoration after each refill.
     */
    private List<FilterBusiness> businesses = new ArrayList<>();

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only a scroll that has come to rest syncs the tab, so a fling does not switch tabs
            // at every frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstItemPos = layoutManager.findFirstVisibleItemPosition();
                if (DebugUtils.isDebug()) {
                    Log.i(TAG, " on scroll first item pos: " + firstItemPos);
                }
                if (syncTabOnScroll) {
                    FilterBusiness first = getFirstVisibleFilterBusiness();
                    selectTabFor(first);
                }
                // Reset after every idle, so suppressing the sync lasts for exactly one
                // programmatic scroll.
                syncTabOnScroll = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private String sceneType = null;
    /**
     * Retries with sceneId, the material type of the last loadFilters call.
     */
    private View.OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loadFilters(sceneId);
        }
    };
    private int sceneId;
    /**
     * Effect id asked for by selectEffect. It stays set when the effect is not found, so
     * showMaterials tries again after the next load, and is set back to -1 once the effect has
     * been selected.
     */
    private long pendingEffectId = -1;
    private Runnable hideTipRunnable = null;

    public FilterPanel(Context context) {
        this(context, null);
    }

    /**
     * Views must be bound before setupPicker, which wires listeners onto resetButton and
     * pickerView.
     */
    public FilterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = LayoutInflater.from(context).inflate(R.layout.wdv_filter_pannel, this);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BeautySettingPanel);
            businessType = typedArray.getInt(R.styleable.BeautySettingPanel_business_type, 1);
            typedArray.recycle();
        }
        bindViews(rootView);
        setupPicker();
    }


    private void bindViews(View view) {
        levelSeekBar = view.findViewById(R.id.ThirdGradle_seekbar);
        levelSeekBar.setOnSeekBarChangeListener(this);
        levelText = findViewById(R.id.seek_text);
        levelIndicator = findViewById(R.id.default_level_indicator);
        // Level controls start hidden; dispatchFilter shows them once a material is applied.
        hideLevelControls();

        pickerView = view.findViewById(R.id.secondGradePicker);
        applyAllLayout = view.findViewById(R.id.filter_panel_apply_all_layout);
        applyAllCheckBox = view.findViewById(R.id.filter_panel_apply_all_cb);

        resetButton = view.findViewById(R.id.filter_reset_btn);
        tabLayout = view.findViewById(R.id.tabs);

        // Tapping anywhere in the row toggles the check box; setApplyToAllCheckedListener installs
        // the same toggle again and adds the checked listener.
        applyAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAllCheckBox.setChecked(!applyAllCheckBox.isChecked());
            }
        });

    }

    void setupPicker() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        pickerView.setLayoutManager(layoutManager);
        // Resource ids are passed here, not pixel sizes.
        itemDecoration = new FilterItemDecoration(
                R.dimen.ugckit_beauty_panel_first_item_gap,
                R.dimen.filter_item_gap
        );

        pickerView.addItemDecoration(itemDecoration);
        filterAdapter = new FilterAdapter();
        pickerView.setAdapter(filterAdapter);
        filterAdapter.setRecyclerView(pickerView);
        // Item clicks go through onMaterialPicked, which applies the material and moves the tab.
        filterAdapter.registerItemClickListener((material, position) -> FilterPanel.this.onMaterialPicked(material, position));
        pickerView.addOnScrollListener(scrollListener);
        // The detector only receives events forwarded by onTouchEvent.
        gestureDetector = new GestureDetector(getContext(), new FlingGestureListener());

        // Reset sends the origin material at level 0 with MODE_NONE and clears the selection.
        // hideLevelControls has to run after dispatchFilter, because dispatchFilter shows the
        // controls.
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originMaterial != null) {
                    dispatchFilter(originMaterial, 0, MODE_NONE);
                    selectedIndex = -1;
                    filterAdapter.updateSelectedPosition(selectedIndex);
                    hideLevelControls();
                }
            }
        });

        // The origin material is loaded off the UI thread; until it arrives the reset button is a
        // no-op.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                loadOriginMaterial();
            }
        });

        // The change tip is attached once, vertically centred 40dp from the left edge, and no
        // field keeps a reference to it.
        View tipView = LayoutInflater.from(getContext()).inflate(R.layout.filter_change_tip, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = dpToPx(40);
        addView(tipView, layoutParams);

        // Created detached; showUsedTipIfNeeded attaches it and hideUsedTip removes it.
        usedTipView = new ImageView(getContext());
        usedTipView.setBackground(getResources().getDrawable(R.drawable.filter_used_tip));
    }

    /**
     * Both flags go false so that the scroll caused by the pick does not reselect a tab from the
     * first visible item, and the tab selection caused by the pick does not scroll the picker
     * away. The position is recorded so a later fling can step on from it.
     */
    private void onMaterialPicked(FilterMaterial material, int pos) {
        syncTabOnScroll = false;
        ignoreTabSelect = false;
        if (!readyPositions.contains(pos)) {
            readyPositions.add(pos);
        }
        applyMaterial(material, pos);
        FilterBusiness target = findBusinessOf(material);
        selectTabFor(target);
    }

    private void loadOriginMaterial() {
        originMaterial = FilterBizMaterialList.getOriginFilterMaterial();
    }

    public void setOnSeekTouchListener(OnTouchListener listener) {
        if (levelSeekBar != null && listener != null) {
            levelSeekBar.setOnTouchListener(listener);
        }
    }

    public void clickReset() {
        if (resetButton != null) {
            resetButton.performClick();
        }
    }

    /**
     * Any touch in the panel, including touches that children consume, removes the used-filter tip
     * before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideUsedTip();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only acts while the tip is attached, and records it as shown so it does not come back on
     * later loads.
     */
    private void hideUsedTip() {
        if (usedTipView != null && usedTipView.getParent() != null) {
            removeView(usedTipView);
            markTipShown();
        }
    }

    /**
     * Only touches that no child consumed reach here. A touch counts when its y lies above the top
     * of the seek bar layout's visible rect, and only then, with a tap listener set, is it fed to
     * the gesture detector for taps and flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Rect bound = new Rect();
        findViewById(R.id.seekbar_layout).getGlobalVisibleRect(bound);

        boolean isInSeekBarArea = bound.top > event.getY();

        if (tapUpListener != null && isInSeekBarArea) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    private boolean shouldShowTip() {
        MMKV store = MMKV.mmkvWithID(SHOW_TIP_KEY);
        return store.getBoolean(SHOW_TIP_KEY, true);
    }

    private void markTipShown() {
        MMKV store = MMKV.mmkvWithID(SHOW_TIP_KEY);
        store.putBoolean(SHOW_TIP_KEY, false);
        store.apply();
    }


    /**
     * Shows the panel through PanelAnimator; bindPanelCallback hides it and hands the callback to
     * PanelAnimator.
     */
    public void bindPanel() {
        PanelAnimator.showPanel(getContext(), this);
    }

    public void bindPanelCallback(PanelAnimator.PanelHiddenCallback callback) {
        PanelAnimator.hidePanel(getContext(), this, callback);
    }

    public void setTapUpClick(OnTapUpListener callback) {
        tapUpListener = callback;
    }

    public void setBeautyParamsChangeListener(BeautyParamsListener callback) {
        beautyParamsListener = callback;
    }

    /**
     * Sets the listener and the decode flag in one call, so the first dispatch already uses both.
     */
    public void setBeautyParamsAndDecode(BeautyParamsListener callback, boolean decode) {
        beautyParamsListener = callback;
        decodeBitmap = decode;
    }

    public void setApplyFilterCallback(OnFilterApplyCallback callback) {
        applyFilterCallback = callback;
    }

    public void setDecodeTable(boolean decode) {
        decodeBitmap = decode;
    }

    /**
     * Builds one tab per business with a non-empty type name and refills readyPositions. Positions
     * are counted over every business's materials, whether or not it got a tab.
     */
    private void buildTabs() {
        // A reload (refreshPickerList) builds the tabs again, so the old ones go first.
        readyPositions.clear();
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        if (businesses != null && businesses.size() > 0) {
            // Runs across all businesses in order. With 3 materials in the first business, the
            // first material of the second business is recorded as position 3 when it needs no
            // download.
            int defaultPosition = 0;
            for (int i = 0; i < businesses.size(); i++) {
                TabLayout.Tab newTab = tabLayout.newTab();
                final TabLayout.Tab tab = newTab;
                OnClickListener clickListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTabClick(tab, v);
                    }
                };

                // This click listener only reports the business click through onTabClick;
                // scrolling is driven by the selection listener below.
                newTab.view.setOnClickListener(clickListener);

                BizType bizType = businesses.get(i).getBizType();
                String name = bizType != null ? bizType.getBizTypeName() : "";
                if (!TextUtils.isEmpty(name)) {
                    newTab.setText(name);
                    tabLayout.addTab(newTab);
                    // Layout params are read after addTab, once the view sits in the tab strip.
                    ViewGroup.MarginLayoutParams tabParams = (ViewGroup.MarginLayoutParams) newTab.view.getLayoutParams();
                    tabParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.filter_tab_margin);
                    // The tag maps the tab back to its business for onTabSelected and onTabClick.
                    newTab.setTag(businesses.get(i));
                }

                List<FilterMaterial> materialList = businesses.get(i).getMaterialContentList();
                if (materialList != null) {
                    for (FilterMaterial material : materialList) {
                        if (!material.needDownload()) {
                            readyPositions.add(defaultPosition);
                        }
                        defaultPosition++;
                    }
                }
            }
        }

        // Posted so the tip check runs later on the UI thread, after this rebuild has returned.
        this.post(new Runnable() {
            @Override
            public void run() {
                showUsedTipIfNeeded();
            }
        });

        tabLayout.setSmoothScrollingEnabled(true);
        // Cleared again right before adding, so each rebuild leaves exactly one selection
        // listener.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                int pos = tabLayout.getSelectedTabPosition();
                if (DebugUtils.isDebug()) {
                    Log.i(TAG, " current tab selected pos: " + pos + " params: " + tab.view.getLeft());
                }
                FilterBusiness business = (FilterBusiness) tab.getTag();
                FilterBusiness target = business;
                FilterBusiness first = getFirstVisibleFilterBusiness();
                // Scrolls only when the tab's business is not already first in view and the
                // selection did not come from a picked material. modePos sums the material counts
                // of the businesses before the target: with counts 3 and 5, the third business
                // starts at 8.
                if (target != first && ignoreTabSelect) {
                    int modePos = 0;
                    for (int i = 0; i < businesses.size(); i++) {
                        FilterBusiness fb = businesses.get(i);
                        if (fb == target) {
                            break;
                        }
                        modePos += fb.getMaterialContentList().size();
                    }
                    if (DebugUtils.isDebug()) {
                        Log.i(TAG, " scroll to pos: " + modePos);
                    }
                    // Keeps this scroll's end from reselecting a tab from the first visible item,
                    // which could still belong to the previous business.
                    syncTabOnScroll = false;
                    // More than 10 items away from the first visible one counts as far and uses
                    // the faster scroller.
                    boolean far = Math.abs(modePos - layoutManager.findFirstVisibleItemPosition()) > 10;
                    smoothScrollToPositionWithOffset(modePos, false, far);
                }
                // Set back to true after each selection, so the next tab selection scrolls the
                // picker by default.
                ignoreTabSelect = true;
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Reports the click only when the tab carries a business.
     */
    private void onTabClick(TabLayout.Tab tab, View v) {
        if (v != null) {
            if (tab.getTag() instanceof FilterBusiness) {
                reportBusinessClick((FilterBusiness) tab.getTag());
            }
        }
    }

    /**
     * The tip needs at least two businesses, a stored flag that still allows it, the tip not
     * already attached, and a second business whose type id equals "-1". It is placed at the
     * bottom by dimension margins and removed after 5000 ms or on the next touch.
     */
    private void showUsedTipIfNeeded() {
        // 无第二个 tab， 无提示
        if (!(businesses.size() > 1)) {
            return;
        }
        // 已展示过提示， 不再提示
        if (!shouldShowTip()) {
            return;
        }

        if (usedTipView != null && usedTipView.getParent() == null) {
            FilterBusiness usedBusiness = businesses.get(1);
            if (usedBusiness.getBizType() != null &&
                    usedBusiness.getBizType().getBizTypeId().equals("-1")) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                TabLayout.Tab right = tabLayout.getTabAt(1);
                Rect rect = new Rect();
                // The tab rect is only logged; the tip's position comes from the dimension
                // resources.
                right.view.getGlobalVisibleRect(rect);
                Log.i(TAG, " filter rect left: " + rect);
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.used_filter_tip_bottom);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.used_filter_tip_left);
                addView(usedTipView, layoutParams);
                postDelayed(this::onUsedTipTimeout, 5000);
            }
        }
    }


    private void onUsedTipTimeout() {
        hideUsedTip();
    }


    private void smoothScrollToPosition(int position, boolean expand) {
        // Negative or past-the-end positions are dropped, so a stale index never reaches the
        // layout manager.
        if (isInvalidPosition(position)) {
            Log.i(TAG, " invalid target position");
            return;
        }
        PickerSmoothScroller scroller = new PickerSmoothScroller(getContext(), expand);
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    private void smoothScrollToPositionWithOffset(int position, boolean expand, boolean far) {
        if (isInvalidPosition(position)) {
            Log.i(TAG, " invalid target position");
            return;
        }
        PickerSmoothScroller scroller = new PickerSmoothScroller(getContext(), expand);
        // Far scrolls pass 25 to setSpeedFactor; near ones keep the scroller's default.
        if (far) {
            scroller.setSpeedFactor(25.0F);
        }
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    private boolean isInvalidPosition(int position) {
        // A position is invalid when it is negative or not below the adapter list size; while the
        // adapter has no list yet, only negative positions are rejected.
        return position < 0 || (filterAdapter.getMaterialList() != null && position >= filterAdapter.getMaterialList().size());
    }

    /**
     * Linear search with List.contains, so it uses the materials' equals; returns null for a null
     * target or a material no business holds.
     */
    private FilterBusiness findBusinessOf(FilterMaterial target) {
        if (this.businesses != null && target != null) {
            for (FilterBusiness next : businesses) {
                if (next.getMaterialContentList() != null && next.getMaterialContentList().contains(target)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Null or unknown businesses are ignored, and the business's list index is used as the tab
     * index. When that tab is already selected, no onTabSelected call will follow, so the flag is
     * reset here instead.
     */
    private void selectTabFor(FilterBusiness target) {
        if (businesses.contains(target)) {
            int targetPos = businesses.indexOf(target);
            if (tabLayout.getSelectedTabPosition() != targetPos && targetPos >= 0) {
                if (DebugUtils.isDebug()) {
                    Log.i(TAG, "scrollToTargetTab scroll to pos: " + targetPos);
                }

                TabLayout.Tab destinationTab = tabLayout.getTabAt(targetPos);
                tabLayout.selectTab(destinationTab);
            } else {
                ignoreTabSelect = true;
            }
        }
    }

    /**
     * Returns the business tagged on the first visible item, moving to the next item when the
     * first one's visible rect starts left of 0. Returns null when no view is found or the tag is
     * not a FilterBusiness.
     */
    private FilterBusiness getFirstVisibleFilterBusiness() {
        LinearLayoutManager lm = layoutManager;
        int pos = lm.findFirstVisibleItemPosition();
        View curView = lm.findViewByPosition(pos);
        if (curView == null) {
            return null;
        }
        Rect rect = new Rect();
        curView.getGlobalVisibleRect(rect);
        if (rect.left < 0) {
            curView = lm.findViewByPosition(pos + 1);
        }
        if (curView != null) {
            Log.i(TAG, " cur view: " + curView + " pos: " + pos + " complete visible: " + lm.findLastCompletelyVisibleItemPosition() + " rect: " + rect);
            return (curView.getTag()) instanceof FilterBusiness ? (FilterBusiness) curView.getTag() : null;
        }
        return null;
    }

    public void showLevelControls() {
        levelSeekBar.setVisibility(VISIBLE);
        levelText.setVisibility(VISIBLE);
        levelIndicator.setVisibility(VISIBLE);
    }

    /**
     * Expanded, the panel shows its level controls under the picker; otherwise they are hidden.
     */
    public void setExpandMode(boolean expand) {
        if (expand) {
            showLevelControls();
        } else {
            hideLevelControls();
        }
    }

    private void hideLevelControls() {
        levelSeekBar.setVisibility(INVISIBLE);
        levelText.setVisibility(INVISIBLE);
        levelIndicator.setVisibility(INVISIBLE);
    }

    /**
     * Reloads with the current businessType; buildTabs removes the old tabs when the data arrives.
     */
    public void refreshPickerList() {
        setSecondPickerList(businessType);
    }

    public void setSecondPickerList(int businessType) {
        // Level controls stay hidden until a material from the new list is applied.
        hideLevelControls();
        this.businessType = businessType;
        loadFilters(businessType);
    }

    /**
     * The try lets the event still be sent, without businessType, when the business has no type.
     */
    private void reportBusinessClick(FilterBusiness business) {
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> map = new HashMap<>();
        map.put("sceneType", sceneType);
        try {
            map.put("materialType", "1");
            map.put("businessType", business.getBizType().getBizTypeId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.trackEvent(pageName, "clickBussinessItem", map);
    }

    /**
     * selectedMaterial is set before setProgress because setProgress can call onProgressChanged,
     * which stores the progress under selectedMaterial's id and sends a LEVEL_UPDATE. Example: a
     * default value of 0.5 gives level 50, the seek bar shows 50, and dispatchFilter sends 5.
     */
    private void applyMaterialSelection(@Nullable FilterMaterial material, int index) {

        if (material == null) {
            return;
        }

        selectedMaterial = material;
        selectedIndex = index;

        int level = getMaterialLevel(material);

        // A pending level wins once and is then cleared, so later picks use the stored level
        // again.
        if (pendingLevel >= 0) {
            level = pendingLevel;
            pendingLevel = -1;
        }
        if (DebugUtils.isDebug()) {
            Log.i(TAG, " current filter material level: " + level + " thumb left: " + levelSeekBar.getThumbOffset());
        }

        boolean hasNoImage = TextUtils.isEmpty(material.getPath());
        // Materials without a table path get no visible seek bar.
        findViewById(R.id.seekbar_layout).setVisibility(hasNoImage ? View.INVISIBLE : View.VISIBLE);
        levelSeekBar.setProgress(level);
        levelText.setText(String.valueOf(level));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) levelIndicator.getLayoutParams();
        // The indicator's left margin follows the centre of the thumb's current bounds.
        layoutParams.leftMargin = levelSeekBar.getThumb().getBounds().centerX();
        levelIndicator.setLayoutParams(layoutParams);

        dispatchFilter(material, level, index);
    }

    /**
     * The first read of an effect id caches the material's default value times 100, truncated to
     * int, for example 0.5 gives 50. Other Material types start at 0, and later reads return the
     * cached or user-set value.
     */
    private int getMaterialLevel(Material material) {
        int level;
        if (materialLevels.containsKey(material.getEffectId())) {
            level = materialLevels.get(material.getEffectId());
        } else {
            int defaultLevel = 0;
            if (material instanceof FilterMaterial) {
                defaultLevel = (int) (((FilterMaterial) material).getDefaultValue() * 100);
            }
            level = defaultLevel;
            materialLevels.put(material.getEffectId(), level);
        }
        return level;
    }

    /**
     * Re-applies the current material under a new index; does nothing until a material has been
     * selected.
     */
    public void setCurrentFilterIndex(int index) {
        if (selectedMaterial == null) return;
        applyMaterialSelection(selectedMaterial, index);
        scrollToSelected();
    }

    /**
     * When the adapter does not have the item yet, the index is kept in pendingPosition for the
     * next load. Otherwise the item is highlighted and scrolled to; going from 2 to 15 is more
     * than 10 apart, so the fast scroller is used. The material itself is not applied here.
     */
    public void selectIndex(int index) {
        int oldIndex = selectedIndex;
        selectedIndex = index;
        if (pickerView != null) {
            if (filterAdapter == null || index >= filterAdapter.getItemCount()) {
                pendingPosition = index;
            } else {
                pendingPosition = -1;
                if (filterAdapter != null) {
                    filterAdapter.updateSelectedPosition(selectedIndex);
                }
                boolean far = Math.abs(oldIndex - selectedIndex) > 10;
                if (selectedIndex >= 0) {
                    smoothScrollToPositionWithOffset(selectedIndex, true, far);
                }
            }
        }
    }


    /**
     * The given level is multiplied by 10 into seek units, so 6 becomes 60. pendingPosition is set
     * in both branches, and pendingLevel waits for the next applyMaterialSelection.
     */
    public void selectIndexWithLevel(int index, int level) {
        selectedIndex = index;
        if (pickerView != null) {
            if (filterAdapter == null || index >= filterAdapter.getItemCount()) {
                pendingPosition = index;
                pendingLevel = level * 10;
            } else {
                pendingPosition = index;
                if (filterAdapter != null) {
                    filterAdapter.updateSelectedPosition(selectedIndex);
                    pendingLevel = level * 10;
                }
                if (selectedIndex >= 0) {
                    smoothScrollToPosition(selectedIndex, true);
                }
            }
        }
    }

    /**
     * The Handler binds to the calling thread's looper, and the restore runs 155 ms later only if
     * something is selected.
     */
    public void scheduleScrollRestore() {
        if (selectedIndex >= 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreSelection();
                }
            }, 155);
        }
    }

    /**
     * selectIndex scrolls with the distance check, then a second scroll is forced to the fast
     * setting.
     */
    private void restoreSelection() {
        selectIndex(selectedIndex);
        smoothScrollToPositionWithOffset(selectedIndex, true, true);
    }

    /**
     * Counts flat positions the way the picker lays them out. If business A has 3 materials and
     * the effect is the second one in B, index ends at 4. Businesses with empty lists add nothing.
     * When nothing is found, -1 is returned and pendingEffectId stays set, so showMaterials
     * retries after the next load.
     */
    public int selectEffect(long effectId) {
        pendingEffectId = effectId;
        int index = -1;
        FilterBusiness targetBusiness = null;
        if (businesses.size() > 0) {
            boolean effectFound = false;
            for (FilterBusiness next : businesses) {
                Log.i(TAG, " filter ness name: id: " + effectId);
                if (next.getMaterialContentList().size() > 0) {
                    for (FilterMaterial material : next.getMaterialContentList()) {
                        Log.i(TAG, " current with index material: id: " + material.getEffectId() + " index: " + index);
                        if (material.getEffectId() == effectId) {
                            index++;
                            effectFound = true;
                            targetBusiness = next;
                            break;
                        }
                        index++;
                    }
                    if (effectFound) {
                        break;
                    }
                }
            }
            if (!effectFound) {
                index = -1;
            }
        }
        if (index < 0 || index >= filterAdapter.getMaterialList().size()) {
            return -1;
        }
        Log.i(TAG, " current with index: " + index);
        selectIndex(index);
        pendingEffectId = -1;
        if (targetBusiness != null) {
            selectTabFor(targetBusiness);
        }
        return index;
    }


    /**
     * 设置"应用到全部分镜"视图的可见性
     */
    public void setApplyAllVisible(boolean visible) {
        if (applyAllLayout != null) {
            applyAllLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The check listener fires on every change of the check box, including the toggle from tapping
     * the row.
     */
    public void setApplyToAllCheckedListener(final OnApplyAllCheckedListener listener) {
        if (applyAllLayout != null) {
            applyAllLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyAllCheckBox.setChecked(!applyAllCheckBox.isChecked());
                }
            });
        }
        if (applyAllCheckBox != null) {
            applyAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onApplyAllChecked(isChecked);
                    }
                }
            });
        }
    }

    /**
     * 是否需要应用色阶到全部分镜监听
     */
    public interface OnApplyAllCheckedListener {

        /**
         * 是否被选中监听
         *
         * @param isChecked 是否被选中
         */
        void onApplyAllChecked(boolean isChecked);
    }

    /**
     * Decodes through the wrapper with the SDK context, from the material's path.
     */
    private Bitmap decodeMaterialBitmap(FilterMaterial material) {
        return BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), material.getPath());
    }

    /**
     * Returns the stored seek level of the currently selected material, or 0 when nothing is
     * selected or no level has been stored.
     */
    public int getLevelOf(int filterIndex) {
        if (materialLevels == null || selectedMaterial == null) return 0;
        return materialLevels.containsKey(selectedMaterial.getEffectId()) ?
                materialLevels.get(selectedMaterial.getEffectId()) : 0;
    }

    @Override
    protected void dispatchVisibilityChanged(@NonNull View changedView, int visibility) {
        // Any visibility change of this view or an ancestor cancels a running animation on the
        // panel.
        super.dispatchVisibilityChanged(changedView, visibility);
        this.clearAnimation();
    }

    private void scrollToSelected() {
        // Only scrolls while the panel is visible and the index is below the number of attached
        // child views.
        if (getVisibility() != View.VISIBLE) return;
        if (selectedIndex < layoutManager.getChildCount()) {
            layoutManager.scrollToPosition(selectedIndex);
        }
    }

    /**
     * Levels go out divided by 10 with integer division, so 65 becomes 6. Level controls are shown
     * on every dispatch, and the filter's title and description are shown last.
     */
    private void dispatchFilter(FilterMaterial material, int level, int filterIndex) {
        Bitmap bmp = decodeBitmap ? decodeMaterialBitmap(material) : null;
        showLevelControls();
        if (beautyParamsListener != null) {
            BeautyParams params = new BeautyParams();
            params.mFilterBmp = bmp;
            params.filterIndex = filterIndex;
            params.mFilterMixLevel = level / 10;
            params.identifer = String.valueOf(material.getEffectId());
            params.mBeautyName = material.getTitle();
            params.mFilterDesc = material.getDesc();
            params.tablePath = material.getPath();
            params.title = material.getTitle();
            params.filterMaterial = material;
            beautyParamsListener.onBeautyParamsChange(params, FILTER_UPDATE);
        }
        if (applyFilterCallback != null) {
            FilterApplyParams params = new FilterApplyParams();
            params.setLevel(level / 10);
            params.setMaterial(material);
            params.setFilterIndex(filterIndex);
            applyFilterCallback.applyFilter(params);
        }
        showFilterInfo(material.getTitle(), material.getDesc());

    }

    private void showFilterInfo(String title, String desc) {

        if (TextUtils.isEmpty(title)) return;

        View infoView = findViewById(R.id.filter_info);
        // The previous fade-out is removed first, so quick successive picks do not hide the new
        // info early.
        infoView.removeCallbacks(hideTipRunnable);
        TextView filterNameView = findViewById(R.id.image_tv_filter_name);
        filterNameView.setText(title);
        TextView filterDescView = findViewById(R.id.image_tv_filter_desc);
        filterDescView.setText(desc);

        infoView.setVisibility(View.VISIBLE);
        // The info slides up from 200px below while fading in over 500 ms, and fades out over 300
        // ms once 2000 ms have passed.
        infoView.animate().cancel();
        infoView.setTranslationY(200);
        infoView.setAlpha(0.0f);
        infoView.animate()
                .setDuration(500)
                .translationY(0)
                .alpha(1.0f)
                .start();
        if (infoView != null) {
            hideTipRunnable = new Runnable() {
                @Override
                public void run() {
                    infoView.animate().alpha(0.0f).setDuration(300).start();
                }
            };
            infoView.postDelayed(hideTipRunnable, 2000);
        }
    }

    /**
     * Runs for user drags and for programmatic setProgress alike. The level is stored under the
     * selected material and sent out divided by 10, and the label is centred over the thumb inside
     * 15dp end margins. With left 0, width 300, margin 15, max 100, progress 50 and a label 20
     * wide: 0 - 10 + 15 + 270 / 100 * 50 = 140.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (selectedMaterial == null) {
            return;
        }
        materialLevels.put(selectedMaterial.getEffectId(), progress);
        if (beautyParamsListener != null) {
            BeautyParams params = new BeautyParams();
            params.mFilterMixLevel = progress / 10;
            beautyParamsListener.onBeautyParamsChange(params, LEVEL_UPDATE);
        }
        if (applyFilterCallback != null) {
            FilterApplyParams params = new FilterApplyParams();
            params.setLevel(progress / 10);
            applyFilterCallback.applyFilter(params);
        }
        levelText.setText(String.valueOf(progress));
        float textWidth = levelText.getWidth();
        float seekLeft = seekBar.getLeft();
        float max = Math.abs(seekBar.getMax());
        float margin = dpToPx(15);
        float offset = seekLeft - textWidth / 2 + margin + (seekBar.getWidth() - 2 * margin) / max * progress;
        levelText.setX(offset);
    }
    /**
     * Rounds half up: 15dp at density 2 gives 30.5, which truncates to 30.
     */
    public int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * sceneId is stored for the retry button. The type is turned into a display name, which is
     * also kept for click reports, and the list is requested with material type "1".
     */
    public void loadFilters(int materialType) {
        sceneId = materialType;
        pickerView.showLoading();
        String sceneType = MaterialNames.getMaterialDisplayName(materialType);
        this.sceneType = sceneType;
        MaterialBoxManager.getInstance().getMaterialListWithUsed(sceneType, "1", new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object data) {
                showMaterials((FilterBizMaterialList) data);
            }

            public void showMaterials(FilterBizMaterialList result) {
                // A missing result or data list is handled as a failure with code 1001, which
                // shows the error view with retry.
                if (result == null || result.data == null) {
                    onFail(1001, "result is null");
                    return;
                }
                Log.i(TAG, " HorizontalPickerView ))) result: " + result);

                // The list is refilled before the adapter, decoration and tabs use it, and pending
                // selections are replayed only after the tabs exist.
                pickerView.showContent();
                businesses.clear();
                businesses.addAll(result.data);
                filterAdapter.updateBusinessList(businesses);
                itemDecoration.setFilterBusinesses(businesses);
                buildTabs();
                if (pendingPosition >= 0) {
                    // Hands the pending position and level to the adapter; pendingLevel may still
                    // be -1 here.
                    filterAdapter.selectMaterial(pendingPosition, pendingLevel);
                }
                if (pendingEffectId > 0) {
                    selectEffect(pendingEffectId);
                }
                UtTracker.trackDownloadList(true, sceneType, "1", "", null);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                pickerView.showError(retryClickListener);
                Map<String, Object> map = new HashMap<>();
                map.put("errCode", errCode);
                map.put("errMsg", errMsg);
                UtTracker.trackDownloadList(false, sceneType, "1", "", map);
            }
        });
    }

    /**
     * Applies the material and reports the click; this is also the path for item clicks and
     * flings.
     */
    public void applyMaterial(FilterMaterial material, int index) {
        applyMaterialSelection(material, index);
        reportMaterialClick(material);
    }

    private void reportMaterialClick(FilterMaterial material) {
        // The scene comes from businessType, not from the sceneType field set by loadFilters.
        String sceneType = MaterialNames.getMaterialDisplayName(businessType);
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> map = new HashMap<>();
        map.put("sceneType", sceneType);
        map.put("materialType", "1");
        try {
            map.put("id", material.getEffectId());
            map.put("name", material.getTitle());
        } catch (Exception e) {
        }
        UtTracker.trackEvent(pageName, "clickEffectItem", map);
    }

    /**
     * Titles in adapter order; the array is empty when the adapter has no list.
     */
    public String[] getBeautyFilterArr() {
        List<FilterMaterial> materialList = filterAdapter.getMaterialList();
        List<String> resList = new ArrayList<>();
        if (materialList != null) {
            for (Material content : materialList) {
                resList.add(content.getTitle());
            }
        }

        return resList.toArray(new String[resList.size()]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Receives only touches above the seek bar area, and only while a tap listener is set. A fling
     * with negative x velocity, meaning the finger moved left, selects the next ready position.
     */
    class FlingGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Rect rect = new Rect();
            findViewById(R.id.seekbar_layout).getGlobalVisibleRect(rect);
            // The area is checked again here, so a tap that ends below the seek bar top does not
            // fire the listener.
            boolean isInSeekBarArea = rect.top > e.getY();
            if (tapUpListener != null && isInSeekBarArea) {
                tapUpListener.onSingleTapUp();
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            selectNeighbor(velocityX < 0);
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * Sorts readyPositions ascending, finds selectedIndex in it and steps with wrap-around.
         * With [0, 2, 5], flinging right from 5 gives 0, and flinging left from 0 gives 5. If the
         * current index is not in the list, target stays -1 and nothing changes.
         */
        private void selectNeighbor(boolean flingRight) {
            if (DebugUtils.isDebug()) {
                Log.i(TAG, "before sort position list: " + readyPositions);
            }
            Collections.sort(readyPositions, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o1.compareTo(o2);
                }
            });
            if (DebugUtils.isDebug()) {
                Log.i(TAG, " current selected index: " + selectedIndex + " position list: " + readyPositions);
            }
            int target = -1;
            for (int i = 0; i < readyPositions.size(); i++) {
                if (selectedIndex == readyPositions.get(i)) {
                    if (flingRight) {
                        int index = i + 1;
                        if (index < readyPositions.size()) {
                            target = readyPositions.get(index);
                            break;
                        } else {
                            target = readyPositions.get(0);
                            break;
                        }
                    } else {
                        int index = i - 1;
                        if (index >= 0 && index < readyPositions.size()) {
                            target = readyPositions.get(index);
                            break;
                        } else if (index < 0) {
                            target = readyPositions.get(readyPositions.size() - 1);
                            break;
                        }
                    }
                }
            }
            // The flags are set the same way as for an item click, so the scroll and the tab
            // change do not fight. The material is applied only when the adapter list reaches that
            // position.
            if (target >= 0) {
                syncTabOnScroll = false;
                ignoreTabSelect = false;
                selectIndex(target);
                if (filterAdapter.getMaterialList().size() > target) {
                    FilterMaterial material = filterAdapter.getMaterialList().get(target);
                    applyMaterial(material, target);
                }
                FilterBusiness business = filterAdapter.findBusinessByIndex(target);
                selectTabFor(business);
            }
        }
    }
}
