/*
 * Bottom panel with two tabs, filter and face beauty, each listing effects loaded through
 * EffectManager from a JSON config into a horizontal picker with thumbnails, plus one seek bar for
 * the selected item's level. Loading runs in the constructor before the views are built, because
 * the picker is filled from those lists. Picking an item goes through selectItem, whether it was
 * tapped or replayed by setSecondPickerType from the saved position. selectItem updates the
 * highlight, the per-tab saved position and the seek bar, then reports the choice to the listener
 * as a BeautyParams tagged with one of the TYPE constants. Seek bar moves store the level per tab
 * and position in levels and report it the same way.
 */
package com.jalnelix.android.lib.media.image.take.view;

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
import com.jalnelix.android.lib.filter.gpuimage.GPUImageView;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.video.base.util.DisplayUtils;

import framework.effect.Effect;
import framework.effect.EffectConfig;
import framework.effect.FaceBeautyEffect;
import framework.effect.FilterEffect;
import framework.filter.FilterItem;
import framework.manager.EffectManager;
import framework.util.DensityUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BeautySettingPanel extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * TYPE_ values are the second argument to onBeautyParamsChanged and tell the listener which
     * BeautyParams fields were filled: beauty style and level, whiteness, filter bitmap and index,
     * filter mix level, or ruddy level.
     */
    public static final int TYPE_BEAUTY = 1;
    /**
     * TAB_ values are tab positions and also index the rows of levels and savedPositions.
     */
    public static final int TAB_FILTER = 0;
    public static final int TAB_BEAUTY = 1;
    public static final int TYPE_WHITENESS = 2;
    public static final int TYPE_FILTER_SELECT = 5;
    public static final int TYPE_FILTER_MIX = 6;
    public static final int TYPE_RUDDY = 10;
    private BeautyParamsListener beautyChangeListener;
    TabLayout tabLayout;
    TXHorizontalPickerView2 secondPicker;
    ArrayAdapter<String> pickerAdapter;
    private Context context;
    private SeekBar seekBar;
    /**
     * Matched against FaceBeautyEffect.getType() in onProgressChanged to choose which parameter
     * the seek bar drives; being constant strings lets them serve as switch case labels.
     */
    final String noneKey = "none";
    final String beautyKey = "beauty";
    final String whitenessKey = "whiteness";
    final String ruddyKey = "ruddy";
    private final int cellSpacing = 8;
    private final int cellPadding = 8;
    LinearLayout seekBarLayout = null;
    /**
     * Filter index used by applyCurrent and seeded into both saved positions at startup;
     * setCurrentFilterIndex changes it.
     */
    private int currentFilterIndex = 0;

    /**
     * Tab whose items are in the picker; set in setSecondPickerType, it also decides which list
     * loadBitmap reads and which levels row onProgressChanged writes.
     */
    private int tabType = 1;

    private ArrayList<String> pickerItems = new ArrayList<>();

    /**
     * Position last selected on the current tab; onProgressChanged writes the level for it and
     * scrollToSelected centers it.
     */
    private int selectedPosition = 0;

    /**
     * Seek bar value per tab and item position, built lazily by initLevels; only the TAB_FILTER
     * and TAB_BEAUTY rows are filled, with up to 100 positions each.
     */
    private int[][] levels = null;
    /**
     * Last selected position per tab, replayed by setSecondPickerType when that tab is shown
     * again.
     */
    private int[] savedPositions = new int[16];

    private String[] tabTitles = {"滤镜", "美颜"};
    private List<FilterEffect> filterEffects = new ArrayList<>();
    private List<FilterItem> filterItems = new ArrayList<>();
    /**
     * Config entries for beauty items, kept index-aligned with faceBeautyEffects: names and
     * thumbnails come from here, while style, type and level ranges come from the loaded effects.
     */
    private List<Effect> faceBeautyConfigs = new ArrayList<>();
    private List<FaceBeautyEffect> faceBeautyEffects = new ArrayList<>();

    public BeautySettingPanel(Context context) {
        this(context, null);
    }

    public BeautySettingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(context).inflate(R.layout.take_beauty_pannel, this);

        this.context = context;

        // Both effect lists must be loaded before initViews, which builds the first tab's picker
        // from them and clicks its saved item.
        loadFilters();

        loadFaceBeauty();

        initViews(root);
    }

    private void loadFilters() {
        EffectConfig config = EffectManager.getInstance().loadConfig(getContext(), "image_camera_filter.json");
        if (config == null || config.getCount() <= 0) {
            return;
        }
        // Each config entry is loaded by id, and entries that don't load as a FilterEffect are
        // dropped; filterEffects and filterItems grow together, so an index means the same filter
        // in both.
        for (Effect configEffect : config.getEffects()) {
            Effect effect = EffectManager.getInstance().loadEffect(getContext(), configEffect.getId());
            if (effect instanceof FilterEffect) {
                filterEffects.add((FilterEffect) effect);
                filterItems.add(new FilterItem((FilterEffect) effect));
            }
        }
    }

    private void loadFaceBeauty() {
        EffectConfig config = EffectManager.getInstance().loadConfig(getContext(), "image_camera_facebeauty.json");
        if (config == null || config.getCount() <= 0) {
            return;
        }
        // Only entries that load as a FaceBeautyEffect are kept, and the config entry and the
        // effect are added in the same step so faceBeautyConfigs and faceBeautyEffects stay
        // index-aligned.
        for (Effect configEffect : config.getEffects()) {
            Effect effect = EffectManager.getInstance().loadEffect(getContext(), configEffect.getId());
            if (effect instanceof FaceBeautyEffect) {
                if (faceBeautyConfigs == null) {
                    faceBeautyConfigs = new ArrayList<>();
                }
                faceBeautyConfigs.add(configEffect);
                if (faceBeautyEffects == null) {
                    faceBeautyEffects = new ArrayList<>();
                }
                faceBeautyEffects.add((FaceBeautyEffect) effect);
            }
        }
    }

    public BeautyParamsListener getBeautyChangeListener() {
        return beautyChangeListener;
    }

    public void setBeautyParamsChangeListener(BeautyParamsListener beautyChangeListener) {
        this.beautyChangeListener = beautyChangeListener;
        // Pushes the current filter and a beauty level to the new listener at once, so it starts
        // in step with the panel.
        applyCurrent();
    }

    private void initViews(View parent) {
        seekBar = parent.findViewById(R.id.ThirdGradle_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        tabLayout = parent.findViewById(R.id.first_title_picker);
        secondPicker = parent.findViewById(R.id.take_second_Grade_Picker);
        seekBarLayout = (LinearLayout) parent.findViewById(R.id.layoutSeekBar);
        // Both tabs start on currentFilterIndex, which is 0 unless changed, so the first
        // setSecondPickerType call in initTabs clicks that item.
        savedPositions[0] = savedPositions[1] = currentFilterIndex;
        initTabs();
    }

    private void applyCurrent() {
        applyFilter(currentFilterIndex, false);
        // levels is read here after being built by the selectItem that construction triggers
        // through the click in setSecondPickerType.
        notifyBeautyLevel(currentFilterIndex, levels[1][currentFilterIndex]);
    }

    private void initTabs() {

        // Clearing tabs and listeners first keeps a repeat call from doubling either.
        tabLayout.removeAllTabs();

        for (int index = 0; index < tabTitles.length; index++) {
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.take_beauty_tab_layout, null);
            TextView tvItem = tabView.findViewById(R.id.tab_item_text);
            tvItem.setText(tabTitles[index]);
            // Only the first tab's indicator starts visible, matching the setSecondPickerType(0)
            // call at the end.
            if (index == 0) {
                tabView.findViewById(R.id.tab_item_indicator).setVisibility(View.VISIBLE);
            }
            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
        }

        tabLayout.clearOnTabSelectedListeners();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Rebuilds the picker for the chosen tab and replays its saved item, then shows
                // the indicator only under the chosen tab.
                setSecondPickerType(tab.getPosition());
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                    View customView = tabItem.getCustomView();
                    // A tab without a custom view ends the whole loop, leaving later indicators
                    // unchanged.
                    if (customView == null) {
                        return;
                    }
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

        setSecondPickerType(0);
    }

    private void showSeekBar() {
        seekBar.setVisibility(View.VISIBLE);
    }


    private void hideSeekBar() {
        seekBar.setVisibility(View.INVISIBLE);
    }


    private void setSecondPickerType(int type) {
        // Cleared and refilled in place, since the adapter built below wraps this same list.
        pickerItems.clear();

        tabType = type;

        String[] typeArray = null;
        switch (type) {
            case TAB_FILTER:
                typeArray = getBeautyFilterArr();
                break;
            case TAB_BEAUTY:
                typeArray = getBeautyFaceArray();
                break;
        }

        for (int i = 0; i < typeArray.length; i++) {
            pickerItems.add(typeArray[i]);
        }

        // One placeholder bitmap, shared by every item whose thumbnail can't be loaded.
        final Bitmap bubble = BitmapFactory.decodeResource(getResources(), R.drawable.take_photo_beauty_bubble);
        pickerAdapter = new ArrayAdapter<String>(context, 0, pickerItems) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String str = getItem(position);
                if (null == convertView) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.take_beauty_item_view, null);
                }
                TextView textView = convertView.findViewById(R.id.beauty_text);
                textView.setText(str);
                GPUImageView gpuImageView = convertView.findViewById(R.id.beauty_image);
                ImageView imageView = convertView.findViewById(R.id.beauty_image_lower);
                // loadBitmap reads tabType, which equals type here because setAdapter calls
                // getView for each item right after tabType is set.
                Bitmap bitmap = loadBitmap(position);
                if (bitmap == null) {
                    bitmap = bubble;
                }
                // From API 21 the GPUImageView shows the thumbnail, and on the filter tab the
                // item's own filter is set first; older versions show the plain bitmap in the
                // ImageView.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    gpuImageView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    if (type == TAB_FILTER) gpuImageView.setFilter(filterItems.get(position).getFilter());
                    gpuImageView.a(bitmap, false);
                } else {
                    gpuImageView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                }
                // The position travels in the tag, so the click handler reads it back from the
                // view it was set on.
                convertView.setTag(position);

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int) v.getTag();

                        // Uses tabType rather than type, so the click acts on whichever tab is
                        // current.
                        selectItem(tabType, position);
                        // Scrolling runs 80 ms after the selection rather than inside the click.
                        secondPicker.postDelayed(new Runnable() {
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

        secondPicker.setAdapter(pickerAdapter);
        // Clicking the saved item replays a full selection, so every tab switch re-sends that
        // item's filter or level to the listener and moves the seek bar.
        secondPicker.setClicked(savedPositions[tabType]);
    }


    private void selectItem(int type, int position) {
        // The picker's first child is the row holding one view per adapter item, in adapter order.
        ViewGroup layout = (ViewGroup) secondPicker.getChildAt(0);
        for (int i = 0; i < pickerAdapter.getCount(); i++) {
            View view = layout.getChildAt(i);
            // Always true for a non-null child, so this only skips missing children.
            if (view instanceof View) {
                View cover = view.findViewById(R.id.beauty_image_cover);

                if (i == position) {
                    cover.setSelected(true);
                } else {
                    cover.setSelected(false);
                }
            }
        }



        updateSeekBarVisibility(position);

        // Must run before the reads of levels below.
        initLevels();


        // Saved so that the next setSecondPickerType for this tab clicks the same item.
        savedPositions[type] = position;

        selectedPosition = position;

        switch (type) {
            case TAB_FILTER:
                applyFilter(position, true);
                // setProgress fires onProgressChanged when the value changes, which reports the
                // mix level; on the beauty tab that callback may report too, and notifyBeautyLevel
                // then sends the level explicitly.
                seekBar.setProgress(levels[type][position]);
                break;
            case TAB_BEAUTY:
                seekBar.setProgress(levels[type][position]);
                notifyBeautyLevel(position, levels[type][position]);
                break;
        }
    }

    private Bitmap loadBitmap(int position) {
        Bitmap bitmap = null;
        InputStream inputstream = null;
        Effect imageSource = null;

        // Beauty thumbnails come from the config entries and filter thumbnails from the loaded
        // effects; a position past the end of the list yields null, and getView then shows the
        // bubble.
        if (tabType == TAB_BEAUTY) {
            imageSource = position < faceBeautyConfigs.size()? faceBeautyConfigs.get(position): null;
        } else if (tabType == TAB_FILTER) {
            imageSource = position < filterEffects.size()? filterEffects.get(position): null;
        }
        if (imageSource == null) {
            return null;
        }
        // Thumbnail path has the form effect/<id>/<thumbnail> and is opened through
        // EffectManager.openStream.
        String path = "effect/" + imageSource.getId() + "/" + imageSource.getThumbnail();

        try {
            inputstream = EffectManager.getInstance().openStream(getContext().getApplicationContext(), path);
            bitmap = BitmapFactory.decodeStream(inputstream);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                inputstream.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return bitmap;
    }


    public boolean isFilterTab() {
        return tabType == TAB_FILTER;
    }



    /**
     * On the filter tab, same effect as tapping the filter item, plus scrolling it into view. On
     * another tab the filter is applied and reselected when the filter tab is shown again.
     */
    public void setCurrentFilterIndex(int currentFilterIndex) {
        this.currentFilterIndex = currentFilterIndex;
        if (tabType != TAB_FILTER) {
            savedPositions[TAB_FILTER] = currentFilterIndex;
            applyFilter(currentFilterIndex, true);
            return;
        }
        // selectItem updates selectedPosition, so the scroll that follows targets this filter.
        selectItem(TAB_FILTER, currentFilterIndex);
        scrollToSelected();
    }

    private void updateSeekBarVisibility(int position) {
        // Item 0 hides the seek bar; every other item shows it.
        if (position == 0) {
            hideSeekBar();
        } else {
            showSeekBar();
        }
    }

    public Bitmap getFilterBitmap(int position) {
        // position must be below the number of loaded filters, or List.get throws.
        return filterItems.get(position).getFilterBitmap();
    }

    public int getFilterLevel(int index) {
        // Requires levels to have been built by initLevels; index must be below 100.
        return levels[TAB_FILTER][index];
    }

    private void applyFilter(int position, boolean isClick) {
        Bitmap bitmapFilter = getFilterBitmap(position);
        if (beautyChangeListener != null) {
            BeautyParams beautyParams = new BeautyParams();
            beautyParams.mFilterBmp = bitmapFilter;
            beautyParams.filterIndex = position;
            // isClick is false only when called from applyCurrent; selections and
            // setCurrentFilterIndex pass true.
            beautyParams.isClick = isClick;
            beautyChangeListener.onBeautyParamsChanged(beautyParams, TYPE_FILTER_SELECT);
        }
    }

    @Override
    protected void dispatchVisibilityChanged(View changedView, int visibility) {
        super.dispatchVisibilityChanged(changedView, visibility);
        // Only this panel's own change to visible schedules the scroll, not an ancestor's, and the
        // scroll runs 80 ms later on the picker's queue.
        if (changedView == this && visibility == VISIBLE) {
            secondPicker.postDelayed(this::onPickerVisible, 80);
        }
    }

    private void onPickerVisible() {
        scrollToSelected();
    }

    private void scrollToSelected() {
        // Does nothing while hidden; dispatchVisibilityChanged schedules it again when the panel
        // is shown.
        if (getVisibility() != VISIBLE) {
            return;
        }
        float padding = secondPicker.getPaddingLeft();
        float itemSize = DensityUtil.dpToPx(getContext(), 72f);
        int screenWidth = DisplayUtils.getScreenWidth(getContext());

        // Centers the selected item on screen, taking each item as 72 dp wide: left padding plus
        // the item's left edge plus half an item, minus half the screen width. For example,
        // padding 0, items of 216 px, position 3 and a 1080 px screen give 0 + 648 + 108 - 540 =
        // 216; smoothScrollTo clamps to the scroll range, so early items give 0.
        float scrollTo = padding + itemSize * selectedPosition + itemSize / 2 - screenWidth / 2;

        secondPicker.smoothScrollTo(Math.round(scrollTo), 0);
    }

    private void notifyBeautyLevel(int position, int level) {
        // Positions without a loaded beauty effect send nothing.
        if (position >= faceBeautyEffects.size()) {
            return;
        }
        int beautyStyle = faceBeautyEffects.get(position).getBeautyStyle();
        if (beautyChangeListener != null) {
            BeautyParams beautyParams = new BeautyParams();
            beautyParams.mBeautyStyle = beautyStyle;
            beautyParams.mBeautyLevel = level;
            beautyChangeListener.onBeautyParamsChanged(beautyParams, TYPE_BEAUTY);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // levels may not exist yet; the new value is stored for the current tab and item before it
        // is reported.
        initLevels();
        levels[tabType][selectedPosition] = progress;
        if (seekBar.getId() == R.id.ThirdGradle_seekbar) {
            switch (tabType) {
                case TAB_BEAUTY:
                    FaceBeautyEffect item = faceBeautyEffects.get(selectedPosition);
                    switch (item.getType()) {
                        // The none item sends style -1 and level 0, whatever the progress is.
                        case noneKey:
                            // resets the beauty style with level 0
                            if (beautyChangeListener != null) {
                                BeautyParams beautyParams = new BeautyParams();
                                beautyParams.mBeautyLevel = 0;
                                beautyParams.mBeautyStyle = -1;
                                beautyChangeListener.onBeautyParamsChanged(beautyParams, TYPE_BEAUTY);
                            }
                            break;
                        case beautyKey:

                            if (beautyChangeListener != null) {
                                BeautyParams beautyParams = new BeautyParams();
                                beautyParams.mBeautyLevel = progress;
                                beautyParams.mBeautyStyle = item.getBeautyStyle();
                                beautyChangeListener.onBeautyParamsChanged(beautyParams, TYPE_BEAUTY);
                            }
                            break;
                        // Whiteness and ruddy carry only their own level, tagged TYPE_WHITENESS or
                        // TYPE_RUDDY; item types matching no key are stored in levels but not
                        // reported.
                        case whitenessKey:

                            if (beautyChangeListener != null) {
                                BeautyParams beautyParams = new BeautyParams();
                                beautyParams.mWhiteLevel = progress;
                                beautyChangeListener.onBeautyParamsChanged(beautyParams, TYPE_WHITENESS);
                            }
                            break;
                        case ruddyKey:
                            if (beautyChangeListener != null) {
                                BeautyParams beautyParams = new BeautyParams();
                                beautyParams.mRuddyLevel = progress;
                                beautyChangeListener.onBeautyParamsChanged(beautyParams, TYPE_RUDDY);
                            }
                            break;
                    }
                    break;
                case TAB_FILTER:
                    if (beautyChangeListener != null) {
                        BeautyParams beautyParams = new BeautyParams();
                        // On the filter tab the value is sent as the mix level, tagged
                        // TYPE_FILTER_MIX.
                        beautyParams.mFilterMixLevel = progress;
                        beautyChangeListener.onBeautyParamsChanged(beautyParams, TYPE_FILTER_MIX);
                    }
                    break;
            }
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void initLevels() {
        if (levels == null) {
            // Built once; later calls leave it as is, so changes to the effect lists afterwards
            // don't reach it.
            levels = new int[16][100];

            // Index 0 of the filter row stays 0, as do positions past the loaded filters; each
            // other level is the default intensity minus the minimum, divided by max minus min,
            // times ten, cast to int.
            for (int i = 1; i < levels[TAB_FILTER].length; i++) {
                if (i >= filterEffects.size()) {
                    continue;
                }
                FilterEffect effect = filterEffects.get(i);
                int level = (int) ((effect.getDefaultIntensity() - effect.getMinIntensity()) / (effect.getMaxIntensity() - effect.getMinIntensity()) * 10.0);
                levels[TAB_FILTER][i] = level;
            }

            // Each beauty level is max level minus bias/rate minus bias, truncated; for example,
            // max 10, bias 1 and rate 0.5 give 10 - 2 - 1 = 7. A zero rate leaves the level at 0
            // instead of dividing by it.
            for (int i = 0; i < levels[TAB_BEAUTY].length && i < faceBeautyEffects.size(); i++) {
                int max = faceBeautyEffects.get(i).getMaxLevel();
                double intensityRate = faceBeautyEffects.get(i).getIntensityRate();
                double intensityBias = faceBeautyEffects.get(i).getIntensityBias();

                int level = 0;
                if (intensityRate != 0.0) {
                    level = (int) (max - (intensityBias / intensityRate) - intensityBias);
                }
                levels[TAB_BEAUTY][i] = level;
            }
        }
    }

    /**
     * Names are in filterEffects order, so picker positions match filter indexes.
     */
    public String[] getBeautyFilterArr() {
        List<String> result = new ArrayList<>();
        for (FilterEffect filterEffect : filterEffects) {
            result.add(filterEffect.getName());
        }
        return result.toArray(new String[result.size()]);
    }

    private String[] getBeautyFaceArray() {
        List<String> result = new ArrayList<>();
        // Reloads the beauty configs when the list is empty; if that still loads nothing, the
        // result is an empty array.
        if (faceBeautyConfigs==null||faceBeautyConfigs.size()==0) {
            loadFaceBeauty();
        }
        for (Effect faceBeautyConfig : faceBeautyConfigs) {
            result.add(faceBeautyConfig.getName());
        }
        return result.toArray(new String[result.size()]);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
