/*
 * Shows a horizontal picker of filter or effect materials grouped under business tabs, and passes
 * each pick and each slider change to a BeautyParamsListener and an EffectListener. loadMaterials
 * fetches the grouped list once from MaterialBoxManager; businessList then feeds the adapter, the
 * item decoration and setupTabs. Tab selection and list scrolling keep each other in step.
 * Code-driven moves clear the scrollFromUser and tabSelectFromUser flags so the matching listener
 * skips one round. materialType "1" (MATERIAL_TYPE_FILTER) uses one level slider, and "4"
 * (MATERIAL_TYPE_EFFECT) uses named parameter sliders, each stored per effect id. Picks asked for
 * before the list arrives wait in pendingEffectId and pendingLevel and are replayed once loading
 * succeeds.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.android.material.tabs.TabLayout;
import com.fenvolin.util.BitmapFactoryWrapper;
import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.DebugUtils;
import com.jalnelix.android.lib.media.base.util.DialogHelper;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BizType;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.FilterBusiness;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.android.lib.media.ugckit.view.PickerSmoothScroller;
import com.jalnelix.android.lib.media.ugckit.view.TabLayoutEx;
import com.jalnelix.android.lib.media.ugckit.view.WDSeekBar;
import com.jalnelix.android.lib.media.ugckit.view.WDSeekBarListView;
import com.jalnelix.android.lib.media.ugckit.view.filter.frag.FilterMainPanelFragment;
import melrelor.material.MaterialNames;
import melrelor.util4.UtTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements WDSeekBar.ProgressChangeListener so the slider list reports its changes straight to
 * onProgressChanged. Behaviour branches on the string materialType: "1" for filters and "4" for
 * effects. Any other value leaves the slider and apply paths inactive.
 */
public class NewFilterPanel extends FrameLayout implements WDSeekBar.ProgressChangeListener {

    public static final int MATERIAL_TYPE_2 = 2;
    public static final int MATERIAL_TYPE_3 = 3;
    public static final int MATERIAL_TYPE_5 = 5;
    public static final int MATERIAL_TYPE_6 = 6;
    public static final int MATERIAL_TYPE_7 = 7;

    public @interface TYPE {}
    /**
     * The code compares materialType against the string forms of this value and
     * MATERIAL_TYPE_EFFECT ("1" and "4"), not against these ints.
     */
    public static final int MATERIAL_TYPE_FILTER = 1;
    public static final int MATERIAL_TYPE_EFFECT = 4;
    /**
     * Passed as the index to restoreSelection and selectPosition to clear the selection. The
     * adapter also receives -1 through updateSelectedPosition when the reset button is pressed.
     */
    public static final int NO_SELECTION = -1;


    private HorizontalPickerView2 pickerView;
    private FilterAdapter materialAdapter;
    private WDSeekBarListView seekBarListView;
    private LinearLayout beautyLayout;
    private View resetButton = null;
    private TabLayoutEx tabLayout = null;

    /**
     * Flat adapter positions that a fling can step between. setupTabs seeds it with every material
     * that needs no download. Each clicked index is added once, and handleFling sorts it before
     * use.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private int sceneId;
    private String sceneType = "";
    /**
     * Set from the last selectIndex, selectPosition or restoreSelection call, or from the lookup
     * made after loading. It holds a selection index until the adapter has enough items to show
     * it.
     */
    private int pendingPosition = -1;
    /**
     * Effect id asked for before its material could be found in the loaded list. A positive value
     * is resolved again in the loadMaterials success path. Values of zero or below mean nothing is
     * waiting.
     */
    private long pendingEffectId = -1L;
    private String materialType = "";
    private FilterItemDecoration itemDecoration = null;
    /**
     * Flat position of the current material across all businesses, or -1 when nothing is selected.
     * handleFling uses it to find the current entry in selectedPositions.
     */
    private int selectedIndex = -1;
    private FilterMainPanelFragment.ApplyAllListener applyToAllListener;
    private ViewGroup applyAllLayout;
    private CheckBox applyAllCheckBox;
    /**
     * Cleared before a scroll started by code, so the idle callback of the scroll listener does
     * not move the tab. The idle callback sets it back to true every time.
     */
    private boolean scrollFromUser = true;
    /**
     * Cleared before a tab change started by code, so onTabSelected does not scroll the list back.
     * onTabSelected, or selectTabOf when the tab is already selected, sets it back to true.
     */
    private boolean tabSelectFromUser = true;

    private static final String LOG_TAG = "FilterPanel";
    private static final String FILTER_TIP_KEY = "show_filter_tip";
    private static final String EFFECT_TIP_KEY = "show_effect_tip";

    public static final int LEVEL_STEP_5 = 5;
    public static final int LEVEL_STEP_6 = 6;

    /**
     * Slider values by parameter key for the effect being shown. It is replaced by stored
     * per-effect params when they are not empty, or by params parsed from JSON during a restore.
     */
    private HashMap<String, Float> currentParams = new HashMap<>();

    private GestureDetector gestureDetector = null;

    public NewFilterPanel(Context context) {
        this(context, null);
    }

    /**
     * Inflates the panel layout into this FrameLayout, then binds views before setting up the
     * recycler. initRecycler uses pickerView and resetButton, which bindViews assigns.
     */
    public NewFilterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.new_wdv_filter_pannel, this);
        bindViews(root);
        initRecycler();
    }

    /**
     * Looks up the child views and wires the "apply to all" row. A tap on the row flips the
     * checkbox. The checkbox listener then reports the current materialType and the new checked
     * state to applyToAllListener, if one is set.
     */
    private void bindViews(View root) {
        seekBarListView = root.findViewById(R.id.wd_seekbar);
        seekBarListView.setListener(this);
        // Starts the slider as INVISIBLE rather than GONE, so it keeps its space in the layout
        // until a material is picked.
        hideSeekBar();
        beautyLayout = root.findViewById(R.id.filter_beauty_layout);
        pickerView = root.findViewById(R.id.secondGradePicker);
        applyAllLayout = root.findViewById(R.id.filter_panel_apply_all_layout);
        applyAllCheckBox = root.findViewById(R.id.filter_panel_apply_all_cb);
        resetButton = root.findViewById(R.id.filter_reset_btn);
        tabLayout = root.findViewById(R.id.tabs);
        applyAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                applyAllCheckBox.setChecked(!applyAllCheckBox.isChecked());
            }
        });
        if (applyAllCheckBox != null) {
            applyAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (applyToAllListener != null) {
                        applyToAllListener.onApplyToAll(materialType, isChecked);
                    }
                }
            });
        }
    }

    private LinearLayoutManager layoutManager;

    /**
     * Sets up the horizontal picker with its adapter, decoration, click and scroll listeners, and
     * the gesture detector used for flings. It also wires the reset button, starts loading the
     * origin material in the background, and adds the first-use tutorial view.
     */
    void initRecycler() {
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        pickerView.setLayoutManager(layoutManager);
        itemDecoration = new FilterItemDecoration(R.dimen.ugckit_pic_template_first_item_gap,
                R.dimen.filter_item_gap);
        pickerView.addItemDecoration(itemDecoration);
        materialAdapter = new FilterAdapter();
        pickerView.setAdapter(materialAdapter);
        // The adapter gets a reference to the picker as well as being set on it.
        materialAdapter.setRecyclerView(pickerView);
        materialAdapter.registerItemClickListener(this::onMaterialClicked);
        pickerView.addOnScrollListener(scrollListener);
        gestureDetector = new GestureDetector(getContext(), new FlingListener());

        // Reset applies the origin material with level 0, empty params and index -1, then clears
        // the local selection and the pending effect id. The button does nothing until
        // loadOriginMaterial has finished and originMaterial is not null.
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (originMaterial != null) {
                    notifyFilterApplied(originMaterial, 0, new HashMap<String, Float>(), -1);
                    selectedIndex = -1;
                    pendingEffectId = -1L;
                    materialAdapter.updateSelectedPosition(-1);
                    hideSeekBar();
                }
            }
        });

        // Loaded off the calling thread through AsyncRunner, so a reset pressed right after
        // construction can find originMaterial still null.
        AsyncRunner.run(this::loadOriginMaterial);

        // 读取第一次使用的教程
        View tutorialTip = LayoutInflater.from(getContext()).inflate(R.layout.filter_change_tip, null);
        FrameLayout.LayoutParams tutorialLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tutorialLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        tutorialLayoutParams.leftMargin = DensityUtils2.dp2px(40);
        addView(tutorialTip, tutorialLayoutParams);
        // Created here but only added to the layout by showTipIfNeeded. dismissTipView checks its
        // parent to tell whether it is on screen.
        tipView = new ImageView(getContext());
    }

    /**
     * Handles a tap in the picker. Both flags are cleared first because the selection and the tab
     * change that follow come from code, not from a user scroll or tab tap. The tapped index joins
     * the fling cycle if it is not there yet.
     */
    private void onMaterialClicked(FilterMaterial material, int index) {
        scrollFromUser = false;
        tabSelectFromUser = false;
        if (!selectedPositions.contains(index)) {
            selectedPositions.add(index);
        }
        selectMaterial(material, index);
        FilterBusiness business = findBusinessOf(material);
        selectTabOf(business);
    }

    private FilterMaterial originMaterial = null;

    /**
     * Runs on the AsyncRunner thread and stores the material that the reset button applies.
     */
    private void loadOriginMaterial() {
        originMaterial = FilterBizMaterialList.getOriginFilterMaterial();
    }

    public void clickResetButton() {
        if (resetButton != null) {
            resetButton.performClick();
        }
    }

    /**
     * When scrolling stops, the tab of the first visible business is selected, but only if the
     * scroll was not started by code. The flag is then set back to true, so the next scroll counts
     * as the user's unless code clears it again.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstIndex = layoutManager.findFirstVisibleItemPosition();
                if (DebugUtils.isDebug()) {
                    Log.i(LOG_TAG, " on scroll first item pos: " + firstIndex);
                }
                if (scrollFromUser) {
                    FilterBusiness business = getFirstVisibleFilterBusiness();
                    selectTabOf(business);
                }
                scrollFromUser = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private List<FilterBusiness> businessList = new ArrayList<>();
    private long lastRequestedEffectId = -1L;

    private Runnable hideTipRunnable = null;

    /**
     * Shown with the retry view after a failed list load. It repeats the load with the last
     * sceneId and materialType.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadMaterials(sceneId, materialType);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        dismissTipView();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only removes the tip when it is attached. The MMKV flag saved depends on the current
     * materialType, so a tip removed while the type is neither "1" nor "4" is not recorded.
     */
    private void dismissTipView() {
        if (tipView != null && tipView.getParent() != null) {
            removeView(tipView);
            if ("1".equals(materialType)) {
                saveFilterTipShown();
            } else if ("4".equals(materialType)) {
                saveEffectTipShown();
            }
        }
    }

    private FilterMainPanelFragment.TapListener tapUpListener = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        if (seekBarListView.getVisibility() == VISIBLE) {
            //获取seekBar的屏幕坐标
            seekBarListView.getGlobalVisibleRect(rect);
        } else {
            beautyLayout.getGlobalVisibleRect(rect);
        }
        boolean outOfSeekBar = rect.top > event.getY();
        if (tapUpListener != null && outOfSeekBar) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Gesture callbacks for the area above the slider. A single tap is forwarded to tapUpListener,
     * and a fling steps the selection. Every method returns false.
     */
    class FlingListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            Rect rect = new Rect();
            if (seekBarListView.getVisibility() == VISIBLE) {
                //获取seekBar的屏幕坐标
                seekBarListView.getGlobalVisibleRect(rect);
            } else {
                beautyLayout.getGlobalVisibleRect(rect);
            }
            boolean outOfSeekBar = rect.top > motionEvent.getY();
            if (tapUpListener != null && outOfSeekBar) {
                tapUpListener.onSingleTapUp();
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean forward = velocityX < 0;
            handleFling(forward);
            return false;
        }

        /**
         * Moves the selection to the next or previous entry in the sorted selectedPositions,
         * wrapping at both ends. For example, with [0, 3, 7] and selectedIndex 7, forward gives 0;
         * with selectedIndex 0, backward gives 7. If selectedIndex is not in the list,
         * currentTargetIndex stays -1 and nothing changes.
         */
        private void handleFling(boolean forward) {
            if (DebugUtils.isDebug()) {
                Log.i(LOG_TAG, "before sort position list: " + selectedPositions);
            }
            Collections.sort(selectedPositions, (o1, o2) -> o1.compareTo(o2));
            if (DebugUtils.isDebug()) {
                Log.i(LOG_TAG, " current selected index: " + selectedIndex + " position list: " +
                        selectedPositions);
            }
            int currentTargetIndex = -1;
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedIndex == selectedPositions.get(i)) {
                    if (forward) {
                        int nextTargetIndex = i + 1;
                        if (nextTargetIndex < selectedPositions.size()) {
                            currentTargetIndex = selectedPositions.get(nextTargetIndex);
                        } else {
                            currentTargetIndex = selectedPositions.get(0);
                        }
                    } else {
                        int lastTargetIndex = i - 1;
                        if (lastTargetIndex >= 0 && lastTargetIndex < selectedPositions.size()) {
                            currentTargetIndex = selectedPositions.get(lastTargetIndex);
                        } else if (lastTargetIndex < 0) {
                            currentTargetIndex = selectedPositions.get(selectedPositions.size() - 1);
                        }
                    }
                    break;
                }
            }
            // A found target is selected and scrolled to, applied as a material if the adapter
            // list is long enough, and has its tab selected. Both flags are cleared first so the
            // scroll and tab listeners do not react to this move.
            if (currentTargetIndex >= 0) {
                scrollFromUser = false;
                tabSelectFromUser = false;
                selectIndex(currentTargetIndex);
                if (materialAdapter.getMaterialList().size() > currentTargetIndex) {
                    FilterMaterial material = materialAdapter.getMaterialList().get(currentTargetIndex);
                    selectMaterial(material, currentTargetIndex);
                }
                FilterBusiness business = materialAdapter.findBusinessByIndex(currentTargetIndex);
                selectTabOf(business);
            }
        }
    }





    /**
     * Each tip flag lives in its own MMKV instance named after its key. The default of true means
     * a tip shows until a save stores false.
     */
    private boolean shouldShowFilterTip() {
        MMKV mmkv = MMKV.mmkvWithID(FILTER_TIP_KEY);
        return mmkv.getBoolean(FILTER_TIP_KEY, true);
    }

    /**
     * Stores false so later calls to shouldShowFilterTip skip the filter tip.
     */
    private void saveFilterTipShown() {
        MMKV mmkv = MMKV.mmkvWithID(FILTER_TIP_KEY);
        mmkv.putBoolean(FILTER_TIP_KEY, false);
        mmkv.apply();
    }

    private boolean shouldShowEffectTip() {
        MMKV mmkv = MMKV.mmkvWithID(EFFECT_TIP_KEY);
        return mmkv.getBoolean(EFFECT_TIP_KEY, true);
    }

    private void saveEffectTipShown() {
        MMKV mmkv = MMKV.mmkvWithID(EFFECT_TIP_KEY);
        mmkv.putBoolean(EFFECT_TIP_KEY, false);
        mmkv.apply();
    }

    private BeautyParamsListener beautyParamsListener;

    /**
     * Both dialog methods pass this panel to DialogHelper as the content to show.
     */
    public void showDefaultDialog() {
        DialogHelper.show(getContext(), this);
    }

    public void showDialogWithCallback(DialogHelper.DialogCallback callback) {
        DialogHelper.showWithCallback(getContext(), this, callback);
    }

    public void setTapUpClick(FilterMainPanelFragment.TapListener listener) {
        tapUpListener = listener;
    }

    public void setBeautyParamsChangeListener(BeautyParamsListener mBeautyParamsChangeListener) {
        this.beautyParamsListener = mBeautyParamsChangeListener;
    }

    /**
     * Sets the listener and, in the same call, whether notifyFilterApplied decodes the material
     * file into a bitmap for it.
     */
    public void setBeautyParamsListener(BeautyParamsListener beautyParamsListener, boolean bitmap) {
        this.beautyParamsListener = beautyParamsListener;
        this.useFilterBitmap = bitmap;
    }

    public void setApplyFilterCallback(FilterMainPanelFragment.EffectListener applyFilterCallback) {
        this.applyCallback = applyFilterCallback;
    }

    private FilterMainPanelFragment.EffectListener applyCallback = null;
    private boolean useFilterBitmap = true;

    /**
     * Writes the same useFilterBitmap flag as setBeautyParamsListener.
     */
    public void setDecodeTable(boolean decodeTable) {
        this.useFilterBitmap = decodeTable;
    }

    /**
     * Rebuilds the tabs from businessList and reseeds selectedPositions with a running flat index
     * over every business's materials. Tabs with an empty name, and the business with the fixed
     * name skipped when sceneType is "7", get no tab, but all listed materials still advance the
     * index. The tip check is posted so it runs after this setup returns.
     */
    private void setupTabs() {
        // A reload builds the tabs again, so the old fling positions go first.
        selectedPositions.clear();
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        if (businessList != null && businessList.size() > 0) {
            int selectIndex = 0;
            for (int i = 0; i < businessList.size(); i++) {
                BizType bizType;
                String tabName = "";
                bizType = businessList.get(i).getBizType();
                if (bizType != null) {
                    tabName = bizType.getBizTypeName();
                }
                if (tabName.equals("动态") && sceneType.equals(Integer.toString(7))){
                    continue;
                }
                TabLayout.Tab tab = tabLayout.newTab();
                // The click listener is set on the tab's own view, and it only reports the
                // business for tracking. Selection still goes through the TabLayout listener added
                // below.
                tab.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NewFilterPanel.this.onTabTagClicked(tab, view);
                    }
                });
                if (!TextUtils.isEmpty(tabName)) {
                    tab.setText(tabName);
                    tabLayout.addTab(tab);
                    ViewGroup.MarginLayoutParams layoutParams =
                            (MarginLayoutParams) tab.view.getLayoutParams();
                    layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.filter_tab_margin);
                    tab.setTag(businessList.get(i));
                }
                FilterBusiness business = businessList.get(i);
                if (business.getMaterialContentList() != null) {
                    // Only materials that need no download are counted as fling targets. For
                    // example, materials at flat positions 0 to 4 where only 2 needs a download
                    // give [0, 1, 3, 4].
                    for (FilterMaterial material : business.getMaterialContentList()) {
                        if (!material.needDownload()) {
                            selectedPositions.add(selectIndex);
                        }
                        selectIndex++;
                    }
                }
            }
        }
        post(() -> showTipIfNeeded());
        tabLayout.setSmoothScrollingEnabled(true);
        // Listeners are cleared a second time before the single selection listener is added, so a
        // rebuild never leaves two listeners on the tab layout.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabLayout.setTabTextBold(tab, true);
                int currentSelected = tabLayout.getSelectedTabPosition();
                if (DebugUtils.isDebug()) {
                    Log.i(LOG_TAG, " current tab selected pos: " + currentSelected + " params: "
                            + tab.view.getLeft());
                }
                FilterBusiness businessMatch = (FilterBusiness) tab.getTag();
                FilterBusiness firstVisibleBusiness = getFirstVisibleFilterBusiness();
                if (businessMatch != firstVisibleBusiness && tabSelectFromUser) {
                    int targetPosition = 0;
                    for (int i = 0; i < businessList.size(); i++) {
                        FilterBusiness business = businessList.get(i);
                        if (business == businessMatch) {
                            break;
                        }
                        targetPosition += business.getMaterialContentList().size();
                    }
                    if (DebugUtils.isDebug()) {
                        Log.i(LOG_TAG, " scroll to pos: " + targetPosition);
                    }
                    scrollFromUser = false;
                    // Jumps of more than 10 items scroll with the hint enabled, which sets a speed
                    // factor of 25 on the PickerSmoothScroller.
                    boolean specialHint = Math.abs(targetPosition - layoutManager.findFirstVisibleItemPosition()) > 10;
                    smoothScrollToPositionWithHint(targetPosition, false, specialHint);
                }
                tabSelectFromUser = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabLayout.setTabTextBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Reports a tab tap for tracking when the tab carries a FilterBusiness tag.
     */
    private void onTabTagClicked(TabLayout.Tab tab, View view) {
        if (view != null && tab.getTag() instanceof FilterBusiness) {
            reportBusinessClick((FilterBusiness) tab.getTag());
        }
    }

    private ImageView tipView = null;

    /**
     * Shows at most one tip, and only when none is attached and there are at least two businesses.
     * The filter tip also needs the second business's type id to equal "-1". The tip is placed
     * above the bottom by a margin that depends on whether the "apply to all" row is visible, and
     * it is removed after 5000 ms.
     */
    private void showTipIfNeeded() {
        if (tipView.getParent() == null && businessList.size() > 1 && shouldShowFilterTip() && "1".equals(materialType)) {
            FilterBusiness business = businessList.get(1);
            if (business.getBizType() != null && business.getBizType().getBizTypeId().equals("-1")) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.BOTTOM;
                TabLayoutEx.Tab tab = tabLayout.getTabAt(1);
                Rect rect = new Rect();
                tab.view.getGlobalVisibleRect(rect);

                layoutParams.bottomMargin = applyAllLayout.getVisibility() == VISIBLE ? getResources().getDimensionPixelSize(R.dimen.used_filter_tip_bottom) : getResources().getDimensionPixelSize(R.dimen.used_filter_tip_bottom2);
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.used_filter_tip_left);
                tipView.setBackground(getResources().getDrawable(R.drawable.filter_used_tip));
                // Removing before adding keeps a repeated call from adding the same view twice.
                removeView(tipView);
                addView(tipView, layoutParams);

                // The delayed dismiss goes through dismissTipView, which also saves the tip as
                // shown.
                postDelayed(() -> dismissFilterTip(), 5000);
            }
        } else if (tipView.getParent() == null && businessList.size() > 1 && shouldShowEffectTip() && "4".equals(materialType)){
            // The effect tip has a fixed size of 197 by 103 dp instead of wrapping its content.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtils2.dp2px(197),DensityUtils2.dp2px(103));
            layoutParams.gravity = Gravity.BOTTOM;
            tipView.setBackground(getResources().getDrawable(R.drawable.fliter_effect_image_tips));
            layoutParams.bottomMargin = applyAllLayout.getVisibility() == VISIBLE ? getResources().getDimensionPixelSize(R.dimen.used_effect_tip_bottom) : getResources().getDimensionPixelSize(R.dimen.used_effect_tip_bottom2);
            layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.used_effect_tip_left);
            removeView(tipView);
            addView(tipView, layoutParams);

            postDelayed(() -> dismissEffectTip(), 5000);
        }
    }

    private void dismissFilterTip() {
        dismissTipView();
    }

    private void dismissEffectTip(){
        dismissTipView();
    }

    /**
     * Smooth-scrolls the picker to a material position. PickerSmoothScroller receives
     * expectScrollFromUser, and positions outside the adapter list are logged and ignored.
     */
    private void smoothScrollToPosition(int position, boolean expectScrollFromUser) {
        if (isInvalidPosition(position)) {
            Log.i(LOG_TAG, " invalid target position");
            return;
        }
        PickerSmoothScroller linearSmoothScroller = new PickerSmoothScroller(getContext(), expectScrollFromUser);
        linearSmoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(linearSmoothScroller);
    }

    /**
     * Same as smoothScrollToPosition, except that specialHint sets the scroller's speed factor to
     * 25 for long jumps.
     */
    private void smoothScrollToPositionWithHint(int position, boolean expectScrollFromUser,
                                                boolean specialHint) {
        if (isInvalidPosition(position)) {
            Log.i(LOG_TAG, " invalid target position");
            return;
        }
        PickerSmoothScroller linearSmoothScroller = new PickerSmoothScroller(getContext(), expectScrollFromUser);
        if (specialHint) {
            linearSmoothScroller.setSpeedFactor(25f);
        }
        linearSmoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(linearSmoothScroller);
    }

    /**
     * Negative positions are always invalid. The upper bound is only checked when the adapter list
     * is not null.
     */
    private boolean isInvalidPosition(int position) {
        return position < 0||(materialAdapter.getMaterialList() != null && position >= materialAdapter.getMaterialList().size());
    }

    /**
     * Linear search for the business whose material list contains the material. Returns null when
     * there is no match or when either argument or businessList is null.
     */
    private FilterBusiness findBusinessOf(FilterMaterial material) {
        if (businessList != null && material != null) {
            for (FilterBusiness bussiness : businessList) {
                if (bussiness.getMaterialContentList() != null && bussiness.getMaterialContentList().contains(material)) {
                    return bussiness;
                }
            }
        }
        return null;
    }

    /**
     * Selects the tab at the business's index in businessList. When that tab is already selected,
     * TabLayout fires no onTabSelected, so tabSelectFromUser is set back to true here instead. A
     * business not in the list changes nothing, and the flag stays as it was.
     */
    private void selectTabOf(FilterBusiness business) {
        if (businessList.contains(business)) {
            int idx = businessList.indexOf(business);
            if (idx >= 0 && tabLayout.getSelectedTabPosition() != idx) {
                if (DebugUtils.isDebug()) {
                    Log.i(LOG_TAG, "scrollToTargetTab scroll to pos: " + idx);
                }
                tabLayout.selectTab(tabLayout.getTabAt(idx));
            } else {
                tabSelectFromUser = true;
            }
        }
    }

    /**
     * Returns the FilterBusiness tag of the first visible item view. When that view starts off the
     * left screen edge, the next view is used instead. Returns null if the view is missing or its
     * tag is not a FilterBusiness.
     */
    private FilterBusiness getFirstVisibleFilterBusiness() {
        FilterBusiness business = null;
        int itemPosition = layoutManager.findFirstVisibleItemPosition();
        View curItemView = layoutManager.findViewByPosition(itemPosition);
        if (curItemView == null) {
            return business;
        }

        Rect curViewVisibleRect = new Rect();
        curItemView.getGlobalVisibleRect(curViewVisibleRect);
        if (curViewVisibleRect.left < 0) {
            curItemView = layoutManager.findViewByPosition(itemPosition + 1);
        }

        if (curItemView != null) {
            Log.i(LOG_TAG, " cur view: " + curItemView + " pos: " + itemPosition + " " +
                    "complete visible: " +
                    layoutManager.findLastCompletelyVisibleItemPosition() +
                    " rect: " + curViewVisibleRect);
            Object tag = curItemView.getTag();
            if (tag instanceof FilterBusiness) {
                business = (FilterBusiness) tag;
            }
        }
        return business;
    }

    /**
     * For effects the slider list toggles, so tapping the selected effect again shows or hides it.
     * For filters it is always made visible.
     */
    public void showSeekBar() {
        if("4".equals(materialType)){
            seekBarListView.toggleVisibility();
        }else {
            seekBarListView.setVisibility(View.VISIBLE);
        }
    }

    public void hideSeekBar() {
        seekBarListView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the slider, stores the scene and type, then loads the list. The load returns early if
     * a list is already held.
     */
    public void applyScene(int id, String materialType) {
        hideSeekBar();
        sceneId = id;
        this.materialType = materialType;
        loadMaterials(id, materialType);
    }

    /**
     * The business type lookup sits in a try block, so a business with no BizType still sends the
     * event, just without businessType.
     */
    private void reportBusinessClick(FilterBusiness business) {
        String pageName = UtTracker.getPageName(sceneType);
        Map<String, Object> args = new HashMap<>();
        args.put("sceneType", sceneType);
        try {
            args.put("materialType", materialType);
            BizType type = business.getBizType();
            args.put("businessType", type.getBizTypeId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtTracker.trackEvent(pageName, "clickBussinessItem", args);
    }

    private FilterMaterial selectedMaterial;

    /**
     * Tapping the material that is already selected, with the same effect id and the same index,
     * only shows the slider again. Otherwise it records the new selection, sets up the sliders
     * through applyMaterialValue, and tells the listeners through notifyFilterApplied.
     */
    private void applyMaterialSelection(FilterMaterial material, int index) {
        if (material == null) {
            return;
        }
        if (selectedMaterial != null && selectedMaterial.getEffectId() == material.getEffectId() && selectedIndex == index) {
            showSeekBar();
            return;
        }
        selectedMaterial = material;
        selectedIndex = index;
        int value = applyMaterialValue(selectedMaterial);
        notifyFilterApplied(material, value, getEffectParams(material), index);
    }

    /**
     * One-shot level on the 0 to 100 progress scale, set by restore calls as level times 10.
     * applyMaterialValue uses it once and resets it to -1, so later taps use the stored or default
     * level.
     */
    private int pendingLevel = -1;

    /**
     * Works out the slider value and sets up the sliders for the material without notifying
     * listeners. The stored level, or the default times 100, is used unless pendingLevel overrides
     * it. For example, a default of 0.8 gives 80, and a pending level from restore level 6 gives
     * 60.
     */
    private int applyMaterialValue(FilterMaterial material) {
        if (material == null) {
            return 0;
        }
        //如果本地有，则取本地的level，没有用默认值
        int value = getMaterialLevel(material);
        if (pendingLevel >= 0) {
            value = pendingLevel;
            pendingLevel = -1;
        }
        // For filters, a material with an empty path shows the slider and one with a path hides
        // it. The single slider is then set to the value and the material's default either way.
        if ("1".equals(materialType)) {
            if (TextUtils.isEmpty(material.getPath())) {
                showSeekBar();
            } else {
                hideSeekBar();
            }
            seekBarListView.showSingleSeekBar(value, material.getDefaultValue());
        } else if ("4".equals(materialType)) {
            // Stored per-effect params replace currentParams only when not empty. Otherwise the
            // sliders use whatever currentParams already holds, such as values parsed during a
            // restore.
            HashMap<String, Float> materials = getEffectParams(material);
            if (materials != null && materials.size() > 0) {
                currentParams = materials;
            }
            seekBarListView.setupSeekBars(material.getParameterPath(), currentParams);
            // A restore that asked to expand the panel makes the sliders visible once, then clears
            // the request.
            if(pendingShowPanel) {
                seekBarListView.setVisibility(VISIBLE);
                pendingShowPanel = false;
            }
        }
        return value;
    }

    /**
     * Sends one selection to both sinks. The beauty listener gets a BeautyParams with the optional
     * decoded bitmap, the index, the level divided by 10 and the material's texts, under event
     * code 5. The apply callback gets a filter or effect FilterApplyParams matching materialType.
     * With level 80 both sinks receive 8, because integer division drops any remainder.
     */
    private void notifyFilterApplied(FilterMaterial material, int level, HashMap<String, Float> params,
                                     int index) {
        if ("1".equals(materialType)) {
            showSeekBar();
        }
        if (beautyParamsListener != null) {
            Bitmap bitmap = null;
            if(useFilterBitmap){
                // The bitmap is decoded from the material path on the calling thread, before any
                // listener is called.
                bitmap = decodeMaterialBitmap(material);
            }
            BeautyParams beautyParams = new BeautyParams();
            beautyParams.mFilterBmp = bitmap;
            beautyParams.filterIndex = index;
            beautyParams.mFilterMixLevel = level / 10;
            beautyParams.identifer = String.valueOf(material.getEffectId());
            beautyParams.mBeautyName = material.getTitle();
            beautyParams.mFilterDesc = material.getDesc();
            beautyParams.tablePath = material.getPath();
            beautyParams.title = material.getTitle();
            beautyParams.filterMaterial = material;
            beautyParamsListener.onBeautyParamsChange(beautyParams, 5);
        }
        if (applyCallback != null) {
            if ("1".equals(materialType)) {
                FilterApplyParams applyParams = new FilterApplyParams();
                applyParams.setLevel(level / 10);
                applyParams.setFilterMaterial(material);
                applyParams.setFilterIndex(index);
                applyCallback.applyFilter(applyParams);
            } else if ("4".equals(materialType)) {
                FilterApplyParams applyParams = new FilterApplyParams();
                applyParams.setFilterMaterial(material);
                applyParams.setFilterIndex(index);
                applyParams.setEffectParams(params);
                applyCallback.applyEffect(applyParams);
            }
        }
    }

    /**
     * Slider state kept per effect id for this panel's lifetime. Filters keep one progress value,
     * and effects keep a map of parameter key to a value in the 0 to 1 range.
     */
    private final Map<Long, Integer> progressByEffectId = new HashMap<>();
    private final Map<Long, HashMap<String,Float>> paramsByEffectId = new HashMap<>();

    /**
     * Returns the stored progress for the material's effect id. On first lookup it stores the
     * default, being the FilterMaterial default times 100 or 0 for other types, so getProgressOf
     * sees a value from then on.
     */
    private int getMaterialLevel(Material material) {
        int level = 0;
        if (progressByEffectId.containsKey(material.getEffectId())) {
            level = progressByEffectId.get(material.getEffectId());
        } else {
            if (material instanceof FilterMaterial) {
                FilterMaterial filterMaterial = (FilterMaterial) material;
                level = (int) (filterMaterial.getDefaultValue() * 100);
            }
            progressByEffectId.put(material.getEffectId(), level);
        }
        return level;
    }

    /**
     * Returns the stored map itself, not a copy, or null if this effect has no stored params yet.
     * onProgressChanged writes into the returned map directly.
     */
    private HashMap<String, Float> getEffectParams(Material material){
        HashMap<String, Float> values = null;
        if(paramsByEffectId.containsKey(material.getEffectId())){
            values = paramsByEffectId.get(material.getEffectId());
        }
        return values;
    }

    /**
     * Moves the adapter highlight to the index and smooth-scrolls there if the index is not
     * negative. The hint is enabled for jumps of more than 10 from the previous selection. When
     * the adapter has too few items, the index is kept in pendingPosition instead.
     */
    public void selectIndex(int index) {
        int lastSelectedIndex = selectedIndex;
        selectedIndex = index;
        if (pickerView != null) {
            if (materialAdapter != null && selectedIndex < materialAdapter.getItemCount()) {
                pendingPosition = 0;
                if (materialAdapter != null) {
                    materialAdapter.updateSelectedPosition(selectedIndex);
                }
                boolean specialHint = Math.abs(lastSelectedIndex - selectedIndex) > 10;
                if(index >= 0) {
                    smoothScrollToPositionWithHint(selectedIndex, true, specialHint);
                }
            } else {
                pendingPosition = selectedIndex;
            }
        }
    }

    /**
     * Like selectIndex, but it also stores level times 10 as pendingLevel, so the next
     * applyMaterialValue uses it, and it scrolls without the speed hint. For example, level 7
     * becomes 70, and notifyFilterApplied later sends 70 / 10 = 7.
     */
    private void selectPosition(int index, int level) {
        selectedIndex = index;
        if (pickerView != null) {
            if (materialAdapter != null && selectedIndex < materialAdapter.getItemCount()) {
                pendingPosition = selectedIndex;
                if (materialAdapter != null) {
                    materialAdapter.updateSelectedPosition(selectedIndex);
                    pendingLevel = level * 10;
                }
                if(index >= 0) {
                    smoothScrollToPosition(selectedIndex, true);
                }
            } else {
                pendingPosition = selectedIndex;
                pendingLevel = level * 10;
            }
        }
    }

    /**
     * Parses the params JSON into currentParams when it is not empty, then highlights and scrolls
     * to the index. A JSON object such as {"k":0.5} becomes a map from k to 0.5.
     */
    private void restoreSelection(int index, String params){
        selectedIndex = index;
        if (!TextUtils.isEmpty(params)) {
            HashMap<String, Float> paramsMap;
            paramsMap = JSON.parseObject(params, new TypeReference<HashMap<String, Float>>() {
            });
            currentParams = paramsMap;
        }
        if (pickerView != null) {
            if (materialAdapter != null && selectedIndex < materialAdapter.getItemCount()) {
                pendingPosition = selectedIndex;
                if (materialAdapter != null) {
                    materialAdapter.updateSelectedPosition(selectedIndex);
                }
                if(index >= 0) {
                    smoothScrollToPosition(selectedIndex, true);
                }
            } else {
                pendingPosition = selectedIndex;
            }
        }
    }

    /**
     * Sets the material type and whether the effect sliders should open, then restores the effect
     * selection.
     */
    public void setEffectSelection(long effectId, String params, String type, boolean expand) {
        materialType = type;
        pendingShowPanel = expand;
        selectEffectById(effectId, params);
    }

    private boolean pendingShowPanel = false;

    /**
     * Restores an effect by id, and only while materialType is "4". Before scrolling, the match is
     * highlighted and the sliders are filled from the fetched EffectMaterial detail; listeners are
     * not notified again. If the id is not found in the loaded list it waits in pendingEffectId.
     * Ids of zero or below clear the selection instead.
     */
    public void selectEffectById(long effectId, String params) {
        if (effectId > 0L) {
            if (!"4".equals(materialType)) {
                return;
            }
            if (!TextUtils.isEmpty(params)) {
                HashMap<String, Float> paramsMap;
                paramsMap = JSON.parseObject(params, new TypeReference<HashMap<String, Float>>() {
                });
                currentParams = paramsMap;
            }
            Pair<Integer, FilterMaterial> pair = findMaterialById(effectId);
            if(pair.first > 0) {
                restoreSelection(pair.first, params);
                if (pair.second != null) {
                    MaterialBoxManager.getInstance().getMaterialDetail(materialType,
                            pair.second.getEffectId(), new MaterialResourceCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    // The detail result is cast to EffectMaterial and turned into
                                    // a FilterMaterial, which becomes selectedMaterial.
                                    EffectMaterial effectMaterial = (EffectMaterial) result;
                                    handleEffect(effectMaterial);
                                }

                                private void handleEffect(EffectMaterial effectMaterial) {
                                    selectedMaterial = effectMaterial.toFilterMaterial();
                                    applyMaterialValue(selectedMaterial);
                                }

                                @Override
                                public void onFail(int errorCode, String errorMessage) {
                                }
                            });
                }
            }else {
                pendingEffectId = effectId;
            }
        } else {
            pendingEffectId = -1L;
            hideSeekBar();
            restoreSelection(NO_SELECTION, params);
        }
    }

    /**
     * Sets the material type first, because selectFilterById returns early unless it is "1".
     */
    public void setFilterSelection(long effectId, int level, String materialType) {
        this.materialType = materialType;
        this.selectFilterById(effectId, level);
    }

    /**
     * Restores a filter by id and level, and only while materialType is "1". The found position is
     * highlighted with the level kept pending, and the filter detail is fetched to set up the
     * slider. An id that is not found is kept with its level for after loading, and ids of zero or
     * below clear the selection.
     */
    public void selectFilterById(long effectId, int level) {
        if (effectId > 0L) {
            if (!"1".equals(materialType)) {
                return;
            }
            Pair<Integer, FilterMaterial> pair = findMaterialById(effectId);
            if (pair.first > 0) {
                selectPosition(pair.first, level);
                if (pair.second != null) {
                    MaterialBoxManager.getInstance().getMaterialDetail(materialType,
                            pair.second.getEffectId(), new MaterialResourceCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    FilterMaterial filterMaterial = (FilterMaterial) result;
                                    handleFilter(filterMaterial);
                                }

                                private void handleFilter(FilterMaterial filterMaterial) {
                                    selectedMaterial = filterMaterial;
                                    applyMaterialValue(selectedMaterial);
                                }

                                @Override
                                public void onFail(int errorCode, String errorMessage) {
                                }
                            });
                }
            } else {
                pendingEffectId = effectId;
                pendingLevel = level * 10;
            }
        } else {
            pendingEffectId = -1L;
            hideSeekBar();
            selectPosition(NO_SELECTION, level);
        }
    }

    /**
     * Replays the current selection after 155 ms on a Handler bound to the calling thread's
     * looper. It does nothing when nothing is selected.
     */
    public void restoreSelectionDelayed() {
        if (selectedIndex >= 0) {
            Handler handler = new Handler();
            handler.postDelayed(() -> restorePosition(), 155);
        }
    }

    /**
     * selectIndex scrolls once, then a second scroll with the speed hint follows to the same
     * position.
     */
    private void restorePosition() {
        selectIndex(selectedIndex);
        smoothScrollToPositionWithHint(selectedIndex, true, true);
    }

    /**
     * Walks the businesses in order with a flat counter that starts at -1 and is incremented after
     * each material, including the match. For lists [A, B] and [C], looking up C gives 2. A match
     * within the adapter list also selects that index and its tab. A miss or out-of-range index
     * returns (-1, null).
     */
    public Pair<Integer, FilterMaterial> findMaterialById(long effectId) {
        int index = -1;
        boolean foundMatch = false;
        boolean breakLoop = false;
        FilterBusiness businessMatch = null;
        FilterMaterial materialMatch = null;
        // Holds the requested id during the lookup, and is reset to -1 only when a match is
        // selected.
        lastRequestedEffectId = effectId;
        if (businessList.size() > 0) {
            for (FilterBusiness business : businessList) {
                Log.i(LOG_TAG, " filter ness name: id: " + effectId);
                if (business.getMaterialContentList().size() > 0) {
                    for (FilterMaterial material : business.getMaterialContentList()) {
                        Log.i(LOG_TAG, " current with index material: id: " + material.getEffectId() +
                                " index: " + (index));
                        if (material.getEffectId() == effectId) {
                            breakLoop = true;
                            businessMatch = business;
                            materialMatch = material;
                        }
                        index++;
                        if (breakLoop) {
                            foundMatch = true;
                            break;
                        }
                    }
                    if (foundMatch) {
                        break;
                    }
                }
            }
            // The index is also checked against the adapter's list, so a business list that
            // differs from the adapter content cannot produce a position the adapter lacks.
            if (!foundMatch || index < 0 || index >= materialAdapter.getMaterialList().size()) {
                return new Pair<Integer, FilterMaterial>(-1, null);
            }
            Log.i(LOG_TAG, " current with index: " + index);
            selectIndex(index);
            lastRequestedEffectId = -1L;
            if (businessMatch != null) {
                selectTabOf(businessMatch);
            }
        }
        // When businessList is empty, the result is (-1, null) and nothing is selected.
        return new Pair<Integer, FilterMaterial>(index, materialMatch);
    }

    /**
     * GONE removes the row from the layout, which showTipIfNeeded also checks when it picks the
     * tip margin.
     */
    public void setApplyAllVisible(boolean visible) {
        if (applyAllLayout != null) {
            applyAllLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Stores the listener and installs the same row and checkbox handlers as bindViews. The
     * checkbox reports the materialType current at the moment it changes.
     */
    public void setApplyToAllCheckedListener(FilterMainPanelFragment.ApplyAllListener listener) {
        this.applyToAllListener = listener;
        if(applyAllLayout != null) {
            applyAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    applyAllCheckBox.setChecked(!applyAllCheckBox.isChecked());
                }
            });
        }
        if (applyAllCheckBox != null) {
            applyAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(applyToAllListener != null){
                        applyToAllListener.onApplyToAll(materialType, isChecked);
                    }
                }
            });
        }
    }

    /**
     * Decodes the file at the material's path using the SDK context.
     */
    private Bitmap decodeMaterialBitmap(FilterMaterial material) {
        String filePath = material.getPath();
        return BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), filePath);
    }

    /**
     * Returns the stored progress of the selected material, or 0 when none is selected or none is
     * stored. The result depends only on the selected material, and the position argument is not
     * read.
     */
    public int getProgressOf(int position) {
        Map<Long, Integer> progressMap = progressByEffectId;
        int progress = 0;
        if (progressMap != null && selectedMaterial != null
                && progressMap.containsKey(selectedMaterial.getEffectId())) {
            progress = progressMap.get(selectedMaterial.getEffectId()).intValue();
        }
        return progress;
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        this.clearAnimation();
    }

    /**
     * Jumps without animation to the selected item, only while the panel is visible. A
     * selectedIndex of -1 passes the count check as well.
     */
    private void scrollToSelected() {
        if (getVisibility() != VISIBLE) {
            return;
        } else if (selectedIndex < layoutManager.getItemCount()) {
            layoutManager.scrollToPosition(selectedIndex);
        }
    }

    /**
     * Shows the material name and description in the info box, ignoring an empty name. A fresh
     * call cancels the pending fade-out and restarts the slide-in. The box rises 200 px and fades
     * in over 500 ms, then fades out over 300 ms after 2000 ms.
     */
    private void showMaterialInfo(String name, String desc) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        View container = findViewById(R.id.filter_info);
        container.removeCallbacks(hideTipRunnable);
        TextView nameTv = findViewById(R.id.image_tv_filter_name);
        TextView descTv = findViewById(R.id.image_tv_filter_desc);
        container.setVisibility(VISIBLE);
        String popText = name;
        nameTv.setText(popText);
        descTv.setText(desc);

        container.animate().cancel();
        container.setTranslationY(200);
        container.setAlpha(0);
        container.animate().setDuration(500).translationY(0).alpha(1).start();

        if (container != null) {
            hideTipRunnable = new Runnable() {
                @Override
                public void run() {
                    container.animate().alpha(0).setDuration(300).start();
                }
            };
            container.postDelayed(hideTipRunnable, 2000);
        }
    }

    @Override
    public void onProgressChanged(String key, int progress, boolean isFromUser) {
        if ("1".equals(materialType)) {
            if (selectedMaterial == null) {
                return;
            }
            progressByEffectId.put(selectedMaterial.getEffectId(), progress);
            if (beautyParamsListener != null) {
                BeautyParams beautyParams = new BeautyParams();
                beautyParams.mFilterMixLevel = progress / 10;
                beautyParamsListener.onBeautyParamsChange(beautyParams, 6);
            }
            if (applyCallback != null) {
                FilterApplyParams applyParams = new FilterApplyParams();
                applyParams.setLevel(progress / 10);
                applyCallback.applyFilter(applyParams);
            }
        } else if ("4".equals(materialType)) {
            if (applyCallback != null) {
                long effectId = selectedMaterial.getEffectId();
                HashMap<String,Float> materials = getEffectParams(selectedMaterial);
                if (materials != null) {
                    materials.put(key, progress / 100f);
                } else {
                    materials = new HashMap<>();
                    materials.put(key, progress / 100f);
                    paramsByEffectId.put(effectId, materials);
                }
                float progressFloat = progress / 100f;
                Log.d("<>", "onProgressChanged  "+progress + " " +progressFloat+ " "+ progress / 10);
                FilterApplyParams applyParams = new FilterApplyParams();
                applyParams.setEffectParam(new Pair<String, Float>(key, progressFloat));
                applyCallback.applyEffect(applyParams);
            }
        }
    }


    /**
     * Records the scene and type, shows loading, and asks MaterialBoxManager for the grouped list.
     * If a list is already held, it just shows the content and returns, so later calls with
     * another scene or type keep the first list. On success the list feeds the adapter and tabs
     * and any pending selection is replayed; on failure the retry view is shown.
     */
    public void loadMaterials(int sceneId, String materialType) {
        this.sceneId = sceneId;
        this.materialType = materialType;
        pickerView.showLoading();
        final String sceneTypeName = MaterialNames.getMaterialDisplayName(sceneId);
        sceneType = sceneTypeName;
        //已经加载过
        if(businessList != null && businessList.size() > 0){
            pickerView.showContent();
            return;
        }
        String sceneForRequest = sceneTypeName;
        if(sceneType == SceneType.ALIAS) {
            sceneForRequest = SceneType.ALIAS_TARGET;
        }
        MaterialBoxManager.getInstance().getMaterialListWithUsed(sceneForRequest,
                materialType, new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object result) {
                FilterBizMaterialList data = (FilterBizMaterialList) result;
                handleMaterialList(data);
            }

            private void handleMaterialList(FilterBizMaterialList data) {
                // A null result or null data is treated as failure with code 1001, which shows the
                // retry view and tracks the failed load.
                if (data == null || data.data == null) {
                    onFail(1001, "result is null");
                    return;
                }
                pickerView.showContent();
                businessList.clear();
                businessList.addAll(data.data);
                //移除动态标签
                if(sceneType == SceneType.ALIAS) {
                    for (int i = 0; i < businessList.size(); i++) {
                        BizType bizType = null;
                        bizType = businessList.get(i).getBizType();
                        String tabName = "";
                        if (bizType != null) {
                            tabName = bizType.getBizTypeName();
                        }
                        // Removes the first business with the fixed tab name when sceneType is
                        // "7", matching the tab that setupTabs skips.
                        if (tabName.equals("动态") && sceneType.equals(Integer.toString(7))) {
                            businessList.remove(i);
                            break;
                        }
                    }
                }
                // The scene and material type reach the adapter before updateBusinessList hands it
                // the new list.
                NewFilterPanel.this.materialAdapter.applySceneType(sceneType);
                NewFilterPanel.this.materialAdapter.applyMaterialType(materialType);
                NewFilterPanel.this.materialAdapter.updateBusinessList(businessList);
                NewFilterPanel.this.itemDecoration.setFilterBusinesses(businessList);
                // Tabs are built before the pending lookup, so findMaterialById can select the
                // matching tab.
                setupTabs();

                // Replays a selection asked for before the list loaded. The lookup also highlights
                // the item and selects its tab. The adapter then selects the material with
                // pendingLevel, and the fetched detail sets up the sliders and scrolls to the
                // item. Listeners are not notified from this path.
                if(pendingEffectId > 0) {
                    Pair<Integer, FilterMaterial> pair = findMaterialById(pendingEffectId);
                    pendingPosition = pair.first;
                    if(pendingPosition >= 0) {
                        selectedIndex = pendingPosition;

                        selectedMaterial = materialAdapter.selectMaterial(
                                pendingPosition, pendingLevel);
                        if (selectedMaterial != null) {
                            if ("4".equals(materialType)) {
                                MaterialBoxManager.getInstance().getMaterialDetail(materialType,
                                        selectedMaterial.getEffectId(),
                                        new MaterialResourceCallback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                EffectMaterial effectMaterial =
                                                        (EffectMaterial) result;
                                                handleEffect(effectMaterial);
                                            }

                                            private void handleEffect(EffectMaterial effectMaterial) {
                                                selectedMaterial = effectMaterial.toFilterMaterial();
                                                applyMaterialValue(selectedMaterial);
                                                smoothScrollToPosition(selectedIndex, true);
                                            }

                                            @Override
                                            public void onFail(int errorCode, String errorMessage) {
                                            }
                                        });
                            } else if ("1".equals(materialType)) {
                                MaterialBoxManager.getInstance().getMaterialDetail(materialType,
                                        selectedMaterial.getEffectId(),
                                        new MaterialResourceCallback() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                FilterMaterial filterMaterial =
                                                        (FilterMaterial) result;
                                                handleFilter(filterMaterial);
                                            }

                                            private void handleFilter(FilterMaterial filterMaterial) {
                                                selectedMaterial = filterMaterial;
                                                applyMaterialValue(selectedMaterial);
                                                smoothScrollToPosition(selectedIndex, true);
                                            }

                                            @Override
                                            public void onFail(int errorCode, String errorMessage) {
                                            }
                                        });
                            }
                        }
                    }
                }
                UtTracker.trackDownloadList(true, sceneTypeName, materialType, "", null);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // The retry listener repeats loadMaterials with the stored scene and type, and the
                // failure is tracked with its code and message.
                pickerView.showRetry(retryClickListener);
                Map<String,Object> args= new HashMap<>();
                args.put("errCode", errorCode);
                args.put("errMsg", errorMessage);
                UtTracker.trackDownloadList(false, sceneTypeName, materialType, "", args);
            }
        });
    }

    /**
     * Applies the selection first and then tracks the click, so a repeat tap on the selected
     * material is tracked too.
     */
    public void selectMaterial(FilterMaterial material, int index) {
        applyMaterialSelection(material, index);
        reportEffectClick(material);
    }

    /**
     * Uses the scene's short name for both the page and the sceneType argument. A null material
     * still sends the event, without id or name, because the try block catches the failure.
     */
    private void reportEffectClick(FilterMaterial material) {
        String name = MaterialNames.getMaterialShortName(sceneId);
        String pageName = UtTracker.getPageName(name);
        Map<String, Object> args = new HashMap<>();
        args.put("sceneType", name);
        args.put("materialType", materialType);
        try {
            args.put("id", material.getEffectId());
            args.put("name", material.getTitle());
        } catch (Exception e) {
        }
        UtTracker.trackEvent(pageName, "clickEffectItem", args);
    }

    /**
     * Returns the titles of the adapter's materials in picker order, or an empty array when the
     * adapter list is null.
     */
    public String[] getBeautyFilterArr() {
        List<FilterMaterial> list = materialAdapter.getMaterialList();
        List<String> nameArr = new ArrayList<>();
        if (list != null) {
            for (Material material : list) {
                nameArr.add(material.getTitle());
            }
        }
        return nameArr.toArray(new String[nameArr.size()]);
    }

}
