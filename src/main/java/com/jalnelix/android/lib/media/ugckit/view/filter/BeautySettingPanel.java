/*
 * Shows beauty or filter materials for a business scene in a horizontal picker, lets the user pick
 * one and set its strength, and reports the resulting parameters to a BeautyParamsListener. A
 * selection from the adapter goes to applyMaterial. That method looks up a level in levelCache
 * (keyed by effect style, then effect id), sets the seek bar, and dispatches a full BeautyParams.
 * Seek bar changes write back into the same cache and send a partial BeautyParams chosen by the
 * material's keyword or by filter style. A selection asked for before its list position exists is
 * kept in the pending fields and replayed when loading succeeds.
 */
package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.BeautyFaceList;
import com.jalnelix.android.lib.media.materialbox.model.FaceBeautyMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import melrelor.material.MaterialNames;
import melrelor.util4.UtTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美颜/滤镜选择面板：水平列表加载并切换素材，进度条调节等级。
 */
public class BeautySettingPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "BeautySettingPanel2";

    public @interface STYLE {
    }

    /**
     * 美颜风格
     */
    public static final int STYLE_BEAUTY = 1;

    /**
     * 滤镜风格
     */
    public static final int STYLE_FILTER = 0;

    public @interface TYPE {
    }

    /**
     * Event types passed as the second argument of onBeautyParamsChange; each tells the listener
     * which BeautyParams fields this panel filled in.
     */
    public static final int TYPE_BEAUTY = 1;
    public static final int TYPE_WHITENESS = 2;

    public static final int TYPE_FILTER_MIX = 5;
    public static final int TYPE_FILTER_MIX_LEVEL = 6;
    public static final int TYPE_RUDDY = 10;
    public static final int MODE_EXTRA = 7;

    /**
     * Business type values; getBusinessCode maps them to scene codes.
     */
    public static final int BUSINESS_TYPE_1 = 1;
    public static final int BUSINESS_TYPE_2 = 2;
    public static final int BUSINESS_TYPE_3 = 3;
    public static final int BUSINESS_TYPE_4 = 4;

    private HorizontalPickerView2 materialPicker;
    private MaterialAdapter materialAdapter;
    private BeautyParamsListener beautyParamsListener;
    private SeekBar levelSeekBar;
    private ViewGroup applyAllLayout;
    private CheckBox applyAllCheckBox;
    private TextView addFilterButton;
    /**
     * Remembered by loadMaterials so the retry listener reloads exactly the list that failed.
     */
    private int lastBusinessType;
    private int lastEffectStyle;

    /**
     * These are final and initialised with literals, so they count as constants and can serve as
     * case labels in onProgressChanged, where they are matched against
     * FaceBeautyMaterial.getKeyword().
     */
    final String KEYWORD_NONE = "none";

    final String KEYWORD_BEAUTY = "beauty";

    final String KEYWORD_WHITENESS = "whiteness";

    final String KEYWORD_RUDDY = "ruddy";

    /**
     * When true, updateLevelBarVisibility hides the bar for every index, not just index 0.
     */
    private boolean levelBarForcedHidden = false;
    /**
     * 业务场景
     */
    private int businessType = 1;
    /**
     * 滤镜/美颜
     */
    private int effectStyle = 1;

    /**
     * 当前选中页签位置
     */
    private int selectedIndex = 0;

    /**
     * 按效果风格缓存各素材的等级
     */
    private final Map<Integer, Map<Long, Integer>> levelCache = new HashMap<>();
    /**
     * Material last applied. The seek bar stores its progress under this material's effect id, and
     * progress changes are not saved or dispatched while it is null.
     */
    private Material currentMaterial;
    /**
     * Created in setupRecycler; selectPosition and scrollToSelected use it to scroll and to read
     * the item count.
     */
    private RecyclerView.LayoutManager layoutManager;
    /**
     * When false, dispatchFilterParams sends a null bitmap instead of decoding the filter file.
     */
    private boolean loadFilterBitmap = true;
    /**
     * Position that was not yet in the list when requested. 0 means nothing is pending, so a
     * request for position 0 is never replayed.
     */
    private int pendingPosition;
    /**
     * -1 means none. Otherwise the next applyMaterial uses this value instead of the cached level,
     * then resets it to -1.
     */
    private int pendingLevelOverride = -1;
    /**
     * Level handed to the adapter when the pending position is replayed.
     */
    private int pendingLevel;
    private String addFilterText = "添加滤镜";

    public BeautySettingPanel(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and reads the XML attributes; both default to 1, which is
     * STYLE_BEAUTY and business type 1. bindViews must run before setupRecycler because the
     * recycler setup uses materialPicker. No list is requested here; the picker stays empty until
     * setBusinessAndStyle or loadMaterials runs.
     */
    public BeautySettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = LayoutInflater.from(context).inflate(R.layout.wdv_beauty_pannel, this);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BeautySettingPanel);
            businessType = array.getInt(R.styleable.BeautySettingPanel_business_type, 1);
            effectStyle = array.getInt(R.styleable.BeautySettingPanel_effect_style, 1);
            array.recycle();
        }
        bindViews(rootView);
        setupRecycler();
    }

    public void setBeautyParamsChangeListener(BeautyParamsListener listener) {
        this.beautyParamsListener = listener;
    }

    /**
     * Also chooses whether filter selections decode the filter file into a Bitmap before
     * dispatching.
     */
    public void setBeautyListenerWithBitmap(BeautyParamsListener listener, boolean loadBitmap) {
        this.beautyParamsListener = listener;
        this.loadFilterBitmap = loadBitmap;
    }

    /**
     * bind view
     */
    private void bindViews(View view) {
        // The panel itself listens to the bar. The bar starts hidden until a material with a
        // non-zero index is applied.
        levelSeekBar = view.findViewById(R.id.ThirdGradle_seekbar);
        levelSeekBar.setOnSeekBarChangeListener(this);
        hideLevelBar();
        materialPicker = view.findViewById(R.id.secondGradePicker);
        applyAllLayout = view.findViewById(R.id.filter_panel_apply_all_layout);
        applyAllCheckBox = view.findViewById(R.id.filter_panel_apply_all_cb);
        addFilterButton = findViewById(R.id.add_filter_btn);
        addFilterButton.setText(addFilterText);
    }

    private void showLevelBar() {
        levelSeekBar.setVisibility(VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the bar keeps its space and the picker does not move when it
     * toggles.
     */
    private void hideLevelBar() {
        levelSeekBar.setVisibility(INVISIBLE);
    }

    /**
     * Keeps the current business type and changes only the style.
     */
    public void setSecondPickerList(int styleType) {
        setBusinessAndStyle(businessType, styleType);
    }

    /**
     * The bar is hidden because the new list has no selection yet. The button label follows the
     * style; any style other than 0 or 1 keeps the old label. It then reloads the material list
     * for the pair.
     */
    public void setBusinessAndStyle(int businessType, int style) {
        hideLevelBar();
        this.businessType = businessType;
        this.effectStyle = style;
        if (style == 1) {
            addFilterButton.setText("添加美颜");
        } else if (style == 0) {
            addFilterButton.setText("添加滤镜");
        }
        loadMaterials(businessType, style);
    }

    /**
     * Select a material and dispatch its level to the listener.
     */
    private void applyMaterial(Material material, int index) {
        // Ignores a null material. currentMaterial is set before setProgress because setProgress
        // calls onProgressChanged whenever the value changes, and that callback saves the level
        // under currentMaterial's id and sends a level-only event before the full dispatch below.
        // Example: cached level 5 with pendingLevelOverride 8 sets the bar to 8, dispatches 8 and
        // resets the override to -1.
        if (material == null) {
            return;
        }
        currentMaterial = material;
        selectedIndex = index;
        updateLevelBarVisibility(index);
        int level = resolveLevel(material);
        if (pendingLevelOverride >= 0) {
            level = pendingLevelOverride;
            pendingLevelOverride = -1;
        }
        levelSeekBar.setProgress(level);
        // The material type must match the style. For example, a FilterMaterial applied while
        // effectStyle is STYLE_BEAUTY sets the bar but sends nothing.
        switch (effectStyle) {

            case STYLE_BEAUTY:
                if (material instanceof FaceBeautyMaterial) {
                    dispatchBeautyParams((FaceBeautyMaterial) material, level, true);
                }
                break;
            case STYLE_FILTER:
                if (material instanceof FilterMaterial) {
                    dispatchFilterParams((FilterMaterial) material, level, index, true);
                }
                break;
        }
    }

    /**
     * Resolve per-effect level and cache defaults when needed.
     */
    private int resolveLevel(Material material) {
        // Returns the cached level for this material under the current style. Otherwise it uses a
        // default: FaceBeautyMaterial.getLevel(), or FilterMaterial's default value times ten
        // truncated to int (0.75 gives 7), or 0 for any other type. It records that default so
        // later lookups hit the cache.
        if (levelCache.containsKey(effectStyle)) {
            Map<Long, Integer> tmpMap = levelCache.get(effectStyle);
            if (tmpMap != null && tmpMap.containsKey(material.getEffectId())) {
                return tmpMap.get(material.getEffectId());
            }
            if (tmpMap == null) {
                tmpMap = new HashMap<>();
            }
            int defValue = 0;
            if (material instanceof FaceBeautyMaterial) {
                defValue = ((FaceBeautyMaterial) material).getLevel();
            } else if (material instanceof FilterMaterial) {
                defValue = (int) (((FilterMaterial) material).getDefaultValue() * 10);
            }
            tmpMap.put(material.getEffectId(), defValue);
            return defValue;
        }
        // First material seen for this style: a new per-style map is created and registered with
        // the default.
        Map<Long, Integer> tmpMap = new HashMap<>();
        int defValue = 0;
        if (material instanceof FaceBeautyMaterial) {
            defValue = ((FaceBeautyMaterial) material).getLevel();
        } else if (material instanceof FilterMaterial) {
            defValue = (int) (((FilterMaterial) material).getDefaultValue() * 10);
        }
        tmpMap.put(material.getEffectId(), defValue);
        levelCache.put(effectStyle, tmpMap);
        return defValue;
    }

    public boolean isFilterStyle() {
        return effectStyle == STYLE_FILTER;
    }

    /**
     * Re-apply the current material at the given index and scroll to it.
     */
    public void setCurrentFilterIndex(int index) {
        if (currentMaterial == null) {
            return;
        }
        applyMaterial(currentMaterial, index);
        scrollToSelected();
    }

    /**
     * 选择列表 index
     */
    public void selectPosition(int pos, int level) {
        selectedIndex = pos;
        if (materialPicker != null) {
            if (materialAdapter != null && pos < materialAdapter.getItemCount()) {
                pendingPosition = 0;
                if (materialAdapter != null) {
                    materialAdapter.applySelection(pos, level);
                    materialAdapter.notifyDataSetChanged();
                }
                layoutManager.scrollToPosition(pos);
            } else {
                pendingPosition = pos;
                pendingLevel = level;
            }
        }
    }

    /**
     * 选择列表 index
     */
    public void selectPositionWithLevel(int pos, int level, int progress) {
        selectedIndex = pos;
        if (materialPicker != null) {
            if (materialAdapter != null && pos < materialAdapter.getItemCount()) {
                pendingPosition = 0;
                if (materialAdapter != null) {
                    materialAdapter.applySelection(pos, level);
                    materialAdapter.notifyDataSetChanged();
                    pendingLevelOverride = progress;
                }
                layoutManager.scrollToPosition(pos);
            } else {
                pendingPosition = pos;
                pendingLevelOverride = progress;
                pendingLevel = level;
            }
        }
    }

    /**
     * Index 0 always hides the bar, as does the forced-hidden flag. Any other index shows it.
     */
    private void updateLevelBarVisibility(int index) {
        boolean hidden = index == 0 || levelBarForcedHidden;
        if (hidden) {
            hideLevelBar();
        } else {
            showLevelBar();
        }
    }

    /**
     * GONE removes the row from layout entirely, unlike the INVISIBLE used for the level bar.
     */
    public void setApplyAllVisible(boolean visible) {
        if (applyAllLayout != null) {
            applyAllLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Tapping the row toggles the checkbox. The checkbox's change listener is the single place the
     * new state is forwarded, so row taps and direct checkbox taps both reach the listener once.
     * Calling this again replaces both listeners.
     */
    public void setApplyToAllCheckedListener(final ApplyToAllListener listener) {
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
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (listener != null) {
                        listener.onApplyToAllChanged(checked);
                    }
                }
            });
        }
    }

    /**
     * Returns null unless the current material is a filter; otherwise it decodes that material's
     * file.
     */
    public Bitmap getFilterBitmap(int position) {
        if (!(currentMaterial instanceof FilterMaterial)) {
            return null;
        }
        FilterMaterial filterMaterial = (FilterMaterial) currentMaterial;
        return decodeFilterBitmap(filterMaterial);
    }

    /**
     * Decodes the image at the material's path, using the SDK-wide context rather than this
     * view's.
     */
    private Bitmap decodeFilterBitmap(FilterMaterial filterMaterial) {
        return BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), filterMaterial.getPath());
    }

    /**
     * Cached level of the current material under the current style, or 0 when nothing is cached
     * for it.
     */
    public int getSavedLevel(int position) {
        if (levelCache.containsKey(effectStyle)) {
            Map<Long, Integer> integerMap = levelCache.get(effectStyle);
            if (integerMap != null && integerMap.containsKey(currentMaterial.getEffectId())) {
                return integerMap.get(currentMaterial.getEffectId());
            }
        }
        return 0;
    }

    @Override
    protected void dispatchVisibilityChanged(@NonNull View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE) {
            materialPicker.postDelayed(new Runnable() {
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
        // The index is compared with the adapter's item count.
        if (selectedIndex < layoutManager.getItemCount()) {
            layoutManager.scrollToPosition(selectedIndex);
        }
    }

    /**
     * Builds the full beauty event: style, level, title and effect id as a string. Nothing is
     * built when no listener is set.
     */
    private void dispatchBeautyParams(FaceBeautyMaterial beauty, int level, boolean isClick) {
        if (beautyParamsListener != null) {
            BeautyParams params = new BeautyParams();
            params.mBeautyStyle = beauty.getBeautyStyle();
            params.mBeautyLevel = level;
            params.mBeautyName = beauty.getTitle();
            params.identifer = String.valueOf(beauty.getEffectId());
            params.isClick = isClick;
            params.title = beauty.getTitle();
            beautyParamsListener.onBeautyParamsChange(params, TYPE_BEAUTY);
        }
    }

    /**
     * Full filter event carrying the bitmap (or null), list index, level, id, title and the file
     * path as tablePath, sent as TYPE_FILTER_MIX.
     */
    private void dispatchFilterParams(FilterMaterial material, int level, int index, boolean isClick) {
        Bitmap filterBmp = loadFilterBitmap ? decodeFilterBitmap(material) : null;
        if (beautyParamsListener != null) {
            BeautyParams params = new BeautyParams();
            params.mFilterBmp = filterBmp;
            params.filterIndex = index;
            params.isClick = isClick;
            params.mFilterMixLevel = level;
            params.identifer = String.valueOf(material.getEffectId());
            params.mBeautyName = material.getTitle();
            params.tablePath = material.getPath();
            params.title = material.getTitle();
            beautyParamsListener.onBeautyParamsChange(params, TYPE_FILTER_MIX);
        }
    }

    /**
     * Runs for both drags and the programmatic setProgress in applyMaterial, since fromUser is not
     * checked. It saves the value, then sends one partial event. Example: style 1, material id 42
     * with keyword "whiteness", progress 6 gives levelCache {1: {42: 6}} and an event with
     * mWhiteLevel 6 and TYPE_WHITENESS.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Creates the style's map on first use so the put below has a map to write into.
        if (!levelCache.containsKey(effectStyle)) {
            Map<Long, Integer> tmpMap = new HashMap<>();
            levelCache.put(effectStyle, tmpMap);
        }
        Map<Long, Integer> tmpMap = levelCache.get(effectStyle);
        if (currentMaterial == null) {
            return;
        }
        tmpMap.put(currentMaterial.getEffectId(), progress);
        levelCache.put(effectStyle, tmpMap);
        if (currentMaterial instanceof FaceBeautyMaterial) {
            String keyword = ((FaceBeautyMaterial) currentMaterial).getKeyword();
            // A beauty material with an empty or unrecognised keyword only has its level saved;
            // nothing is dispatched.
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            switch (keyword) {
                case KEYWORD_WHITENESS:
                    if (beautyParamsListener != null) {
                        BeautyParams params = new BeautyParams();
                        params.mWhiteLevel = progress;
                        beautyParamsListener.onBeautyParamsChange(params, TYPE_WHITENESS);
                    }
                    break;
                case KEYWORD_RUDDY:
                    if (beautyParamsListener != null) {
                        BeautyParams params = new BeautyParams();
                        params.mRuddyLevel = progress;
                        beautyParamsListener.onBeautyParamsChange(params, TYPE_RUDDY);
                    }
                    break;
                case KEYWORD_NONE:
                    if (beautyParamsListener != null) {
                        BeautyParams params = new BeautyParams();
                        params.mBeautyLevel = 0;
                        params.mBeautyStyle = -1;
                        beautyParamsListener.onBeautyParamsChange(params, TYPE_BEAUTY);
                    }
                    // falls through: the level is then applied with the material's beauty style
                case KEYWORD_BEAUTY:
                    if (beautyParamsListener != null) {
                        BeautyParams params = new BeautyParams();
                        params.mBeautyLevel = progress;
                        params.mBeautyStyle = ((FaceBeautyMaterial) currentMaterial).getBeautyStyle();
                        beautyParamsListener.onBeautyParamsChange(params, TYPE_BEAUTY);
                    }
                    break;
            }

        } else if (effectStyle == STYLE_FILTER) {
            if (beautyParamsListener != null) {
                BeautyParams params = new BeautyParams();
                params.mFilterMixLevel = progress;
                beautyParamsListener.onBeautyParamsChange(params, TYPE_FILTER_MIX_LEVEL);
            }
        }
    }

    /**
     * Only progress values matter, so touch start and stop need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Receives the checkbox's new checked state.
     */
    public interface ApplyToAllListener {
        void onApplyToAllChanged(boolean checked);
    }

    /**
     * 初始化二级挡位列表控件
     */
    void setupRecycler() {
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        materialPicker.setLayoutManager(layoutManager);
        materialPicker.addItemDecoration(new ItemOffsetDecoration(R.dimen.ugckit_beauty_panel_first_item_gap, R.dimen.ugckit_beauty_panel_item_gap));
        materialAdapter = new MaterialAdapter(businessType);
        materialPicker.setAdapter(materialAdapter);
        materialAdapter.updateItemClickListener(this::onMaterialSelected);
        materialAdapter.updateSelectListener(this::onMaterialClicked);
    }

    /**
     * 点击二级挡位回调
     */
    private void onMaterialSelected(Material param, int index) {
        if (param instanceof FaceBeautyMaterial) {
            FaceBeautyMaterial beauty = (FaceBeautyMaterial) param;
            this.applyBeautyLevel(beauty, index);
        } else if (param instanceof FilterMaterial) {
            FilterMaterial filter = (FilterMaterial) param;
            this.applyFilterLevel(filter, index);
        }
    }

    /**
     * Applies the material without reporting a click event.
     */
    private void onMaterialClicked(Material material, int index) {
        if (material instanceof FaceBeautyMaterial) {
            FaceBeautyMaterial beauty = (FaceBeautyMaterial) material;
            applyMaterial(beauty, index);
        } else if (material instanceof FilterMaterial) {
            FilterMaterial filter = (FilterMaterial) material;
            applyMaterial(filter, index);
        }
    }

    /**
     * 获取美颜/滤镜资源
     */
    public void loadMaterials(int businessType, int styleType) {
        if (materialAdapter != null) {
            materialAdapter.changeSelectMode(styleType);
        }
        lastEffectStyle = styleType;
        lastBusinessType = businessType;
        materialPicker.showLoading();
        final String businessCode = getBusinessCode(businessType, styleType);
        MaterialBoxManager.getInstance().getMaterialByBusiness(businessCode, "2", null, new MaterialResourceCallback() {
            @Override
            public void onSuccess(Object result) {
                onLoaded((BeautyFaceList) result);
            }

            public void onLoaded(BeautyFaceList result) {
                Log.i(" onSuccess", "HorizontalPickerView>>>  result: " + result);
                List<Material> data = new ArrayList<>();
                data.addAll(result.data);
                materialAdapter.updateMaterials(data);
                materialPicker.showContent();
                if (pendingPosition > 0) {
                    selectPosition(pendingPosition, pendingLevel);
                }
                UtTracker.trackDownloadList(true, businessCode, "2", "", null);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                materialPicker.showError(retryClickListener);
                Map<String, Object> map = new HashMap<>();
                map.put("errCode", errorCode);
                map.put("errMsg", errorMsg);
                UtTracker.trackDownloadList(false, businessCode, "2", "", map);
            }
        });
    }

    /**
     * Reloads with the arguments of the last loadMaterials call.
     */
    private View.OnClickListener retryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            loadMaterials(lastBusinessType, lastEffectStyle);
        }
    };

    /**
     * Filter style maps business types 1 to 4 to SCENE_1 to SCENE_4. Any other style maps only 1
     * and 3; every other case falls back to SCENE_1. Example: beauty style with business type 2
     * gives SCENE_1.
     */
    private String getBusinessCode(int businessType, int styleType) {
        String businessCode = SceneType.SCENE_1;
        if (styleType == STYLE_FILTER) {
            switch (businessType) {
                case 1:
                    businessCode = SceneType.SCENE_1;
                    break;
                case 2:
                    businessCode = SceneType.SCENE_2;
                    break;
                case 3:
                    businessCode = SceneType.SCENE_3;
                    break;
                case 4:
                    businessCode = SceneType.SCENE_4;
                    break;
            }
        } else {
            switch (businessType) {
                case 1:
                    businessCode = SceneType.SCENE_1;
                    break;
                case 3:
                    businessCode = SceneType.SCENE_3;
                    break;
            }
        }
        return businessCode;
    }

    /**
     * Applies first, then reports a click event for the filter.
     */
    public void applyFilterLevel(FilterMaterial material, int pos) {
        applyMaterial(material, pos);
        reportFilterClick(material);
    }

    public void applyBeautyLevel(FaceBeautyMaterial beauty, int pos) {
        applyMaterial(beauty, pos);
        reportBeautyClick(beauty);
    }

    /**
     * Sends a click event with material type "1" and the scene name derived from the business
     * type. Exceptions from reading the id or title are swallowed, so the event still goes out
     * with the scene fields.
     */
    private void reportFilterClick(FilterMaterial material) {
        String sceneType = MaterialNames.getMaterialName(businessType);
        String page = UtTracker.getPageName(sceneType);
        Map<String, Object> clickMap = new HashMap<>();
        clickMap.put("sceneType", sceneType);
        clickMap.put("materialType", "1");
        try {
            clickMap.put("id", material.getEffectId());
            clickMap.put("name", material.getTitle());
        } catch (Exception e) {
        }
        UtTracker.trackEvent(page, "clickEffectItem", clickMap);
    }

    /**
     * Same event as for filters, but with material type "2".
     */
    private void reportBeautyClick(FaceBeautyMaterial beauty) {
        String sceneType = MaterialNames.getMaterialName(businessType);
        String page = UtTracker.getPageName(sceneType);
        Map<String, Object> clickMap = new HashMap<>();
        clickMap.put("sceneType", sceneType);
        clickMap.put("materialType", "2");
        try {
            clickMap.put("id", beauty.getEffectId());
            clickMap.put("name", beauty.getTitle());
        } catch (Exception e) {
        }
        UtTracker.trackEvent(page, "clickEffectItem", clickMap);
    }

    /**
     * 获取美颜滤镜列表
     */
    public String[] getBeautyFilterArr() {
        List<Material> data = materialAdapter.getMaterials();
        List<String> dataMap = new ArrayList<>();
        if (data != null) {
            for (Material filterInfo : data) {
                dataMap.add(filterInfo.getTitle());
            }
        }
        return dataMap.toArray(new String[dataMap.size()]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
