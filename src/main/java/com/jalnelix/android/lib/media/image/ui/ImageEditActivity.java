/*
 * Runs a multi-photo editor: a ViewPager2 shows one edit page per asset from the launching intent
 * (or from the last saved edit session), and bottom panels for text, stickers, filters, picture
 * templates and music act on whichever page is current. Panel fragments are created lazily and
 * share one container. showFragmentPanel opens them and hideFragment closes them, and both also
 * toggle the tool panel, paging and the crop button. Filter, effect and template choices are
 * tracked per page, so on Next only materials still applied are recorded as used. Next copies each
 * page's edited result back into the asset list on a background thread, reports telemetry and
 * returns the list through a ResultReceiver, while back or cancel sends RESULT_CANCELED instead.
 */
package com.jalnelix.android.lib.media.image.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import android.graphics.Color;
import com.jalnelix.android.lib.components.popWindow.PopWindowBuilder;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.base.IBubbles;
import com.jalnelix.android.lib.media.base.IFilterContext;
import com.jalnelix.android.lib.media.base.IPasterContext;
import com.jalnelix.android.lib.media.base.IPasters;
import com.jalnelix.android.lib.media.base.ImageAssetInfo;
import com.jalnelix.android.lib.media.base.editcontext.IPictureTemplateInfo;
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity;
import com.jalnelix.android.lib.media.base.ui.widget.CreateTopToolBar;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.MemoryUtils;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.base.util.WdFontUtils;
import com.jalnelix.android.lib.media.image.ImageEditConfig;
import com.jalnelix.android.lib.media.image.ImageEditService;
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset;
import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.image.ui.widget.NewFeaturePopWindow;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.BizPicTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.Material;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.MaterialLoader;
import com.jalnelix.android.lib.media.ugckit.StoryCallback;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.template.TemplateLoader;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.FontFragment;
import com.jalnelix.android.lib.media.ugckit.view.NewMaterialTips;
import com.jalnelix.android.lib.media.ugckit.view.OperateCategoryListPanel;
import com.jalnelix.android.lib.media.ugckit.view.WaitingDialogManager;
import com.jalnelix.android.lib.media.ugckit.view.bubble.ImageFontBubbleFragment;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewParams;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;
import com.jalnelix.android.lib.media.ugckit.view.filter.frag.FilterMainPanelFragment;
import com.jalnelix.android.lib.media.ugckit.view.music.MusicFragment;
import com.jalnelix.android.lib.media.ugckit.view.music.MusicPlayerPanel;
import com.jalnelix.android.lib.media.ugckit.view.music.data.MusicInfo;
import com.jalnelix.android.lib.media.ugckit.view.paster.PasterFragment;
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.PicTemplateFragment;
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.PicTemplateViewModel;
import com.jalnelix.android.lib.media.ugckit.view.pictemplate.data.PicTemplateInfo;
import com.jalnelix.android.lib.media.ugckit.video.player.MusicPlayer2;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.bitmap2.EditTracker;
import melrelor.bitmap2.NewFeatureStore;
import melrelor.bitmap2.PanelAnimator;
import melrelor.bitmap2.PreloadManager2;
import melrelor.imagepreview.ImageEditPagerAdapter;
import melrelor.photoedit.PhotoViewModel;
import melrelor.util4.MaterialStore;
import melrelor.util4.UtTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EffectListener so the filter panel's filter and effect callbacks arrive at
 * applyFilter and applyEffect, which forward them to the edit fragment under the pager's current
 * item.
 */
public class ImageEditActivity extends CreateBaseActivity implements FilterMainPanelFragment.EffectListener {

    private static final String TAG = "ImageEditActivity";
    /**
     * 图片编辑内容
     */
    public static final String EXTRA_ASSET_LIST = "com.jalnelix.android.lib.media.image.ImageEditActivity_assetlist";
    /**
     * 生成结果的接收方式
     */
    public static final String EXTRA_RESULT_RECEIVER = "com.jalnelix.android.lib.media.image.ImageEditActivity_result_receiver";
    /**
     * Page to open first; it is honoured only when above 0 and below the asset count, otherwise
     * the pager stays on page 0.
     */
    public static final String EXTRA_START_INDEX = "assetlist_start_index";
    /**
     * Boolean, default true: shows the tag operation on the tool panel and lets the pager adapter
     * add tags automatically.
     */
    public static final String EXTRA_SHOW_TAG = "show_tag_operate";
    /**
     * Read once in trackPageAppear and sent as businessScope with the pageAppear event.
     */
    public static final String EXTRA_SCOPE = "business_scope";
    /**
     * 最大像素
     */
    public static final String EXTRA_OUTPUT_MAX_PIXEL = "output_max_pixel";
    /**
     * 是否压缩，默认为false
     */
    public static final String EXTRA_OUTPUT_MAKE_COMPRESS = "output_make_compress";
    /**
     * 默认为false
     */
    public static final String EXTRA_PRE_LOAD = "will_pre_load";
    /**
     * Replaces the right-hand toolbar text when present and non-empty.
     */
    public static final String EXTRA_NEXT_TEXT = "next_text";
    /**
     * Type handed with the id below to TemplateLoader.create; type "7" is loaded as music straight
     * away in initFromIntent, while other types wait for onLoadCreateSameMaterial.
     */
    public static final String EXTRA_CREATE_SAME_MATERIAL_TYPE = "create_same_mt";
    public static final String EXTRA_CREATE_SAME_MATERIAL_ID = "create_same_id";
    /**
     * When true, cancelling clears the cache of every asset in the pager adapter's snapshot on a
     * background thread.
     */
    public static final String EXTRA_IS_EDIT = "is_edit";

    private CreateTopToolBar topToolBar;
    private View indicatorView;
    private View previousButton;
    private View previousButtonLayout;
    private View nextButton;
    private View nextButtonLayout;
    /**
     * Never below ImageEditConfig.loadMaxPhotoPixel(): initFromIntent raises a smaller requested
     * value to that floor before handing it to the adapter.
     */
    private int outputMaxPixel;
    private boolean outputMakeCompress;
    private TextView countIndicator;
    private ViewPager2 viewPager;
    private ImageEditPagerAdapter pagerAdapter;
    private OperateCategoryListPanel operatePanel;
    private NewMaterialTips newMaterialTips;
    /**
     * Dismissed in releaseResources when it is showing.
     */
    private NewFeaturePopWindow progressDialog;
    private ImageFontBubbleFragment bubbleFragment;
    private PasterFragment pasterFragment;
    private PicTemplateFragment picTemplateFragment;
    private FilterMainPanelFragment filterPanelFragment;
    private MusicFragment musicFragment;
    private MusicPlayerPanel musicPlayerPanel;
    /**
     * Panel fragment last passed to showFragmentPanel; hideCurrentPanel and onBackPressed act on
     * it.
     */
    private Fragment currentFragment;
    /** 初始编辑内容 */
    private ArrayList<EditPhotoAsset> editPhotoAssets;
    /** 生成内容返回 */
    private ResultReceiver resultReceiver;
    /** 应用到当前的选择参数 */
    private FilterApplyParams currentFilter;
    /**
     * Last effect selection that carried a material; applyEffectToAll spreads it to every page.
     */
    private FilterApplyParams currentEffect;
    /** 每页的滤镜参数 */
    private Map<Integer, FilterApplyParams> filterByPage = new HashMap<>();
    /**
     * Page index to the id of the last non-original picture template applied there;
     * reportUsedMaterials reports a used template only while its id is still in this map.
     */
    private Map<Integer, Long> templateIdByPage = new HashMap<>();
    /**
     * Filters chosen in this session, oldest first; re-applying a material whose id compares equal
     * removes the earlier entry before appending, so the latest use sits last.
     */
    private LinkedList<Material> usedFilterMaterials = new LinkedList<>();
    /**
     * Picture templates chosen in this session, kept in the same move-to-end order as
     * usedFilterMaterials.
     */
    private LinkedList<Material> usedTemplateMaterials = new LinkedList<>();
    /**
     * Elapsed-realtime stamp from trackPageAppear; reportPageDisappear subtracts it to get the
     * time spent on the page.
     */
    private long startElapsedTime = -1L;
    /**
     * Set by the filter panel's apply-to-all switch for type "1"; while true, a new filter goes to
     * every page instead of only the current one.
     */
    private boolean filterApplyToAll;
    /**
     * Set by the same switch for type "4"; while true, a new effect goes to every page.
     */
    private boolean effectApplyToAll;
    /**
     * Serialized as the assets property of the loadAssets event.
     */
    private final List<Map> assetInfoList = new ArrayList<>();
    private long totalLoadTime = 0;
    /**
     * Counts onLoadFinish calls; created fresh in initFromIntent, and the loadAssets report fires
     * when it reaches the asset count.
     */
    private AtomicInteger loadedCount;
    /**
     * Its asset list and fragment tag list supply previewCount and editCount for the clickDone
     * event.
     */
    private PhotoViewModel assetViewModel;
    private PicTemplateViewModel picTemplateViewModel = null;
    /**
     * Built from the create-same extras in initFromIntent; needCreateSame and
     * onLoadCreateSameMaterial check it before loading.
     */
    private MaterialLoader createSameHelper = null;
    /**
     * Music the shared player already had as current when initFromIntent ran; when null,
     * finishWithCancel releases the player, otherwise playback is left running.
     */
    private MusicMaterial appliedMusic;
    /**
     * 页面是否处于暂停状态
     * @see #sendResultOrFinish()
     */
    private boolean paused;
    /**
     * Wall-clock time of onCreate; hiding the text panel within the first 1000 ms skips the pager
     * scale reset.
     */
    private long openTimeMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLogger.logWithTag(TAG, "Activity onCreate =" + System.currentTimeMillis());
        // Start times are stamped before any setup so the pageDisappear duration covers all of it.
        trackPageAppear();

        // View models must exist before initViews, because bindListeners observes the template
        // view model's LiveData.
        initViewModels();

        initImmersionBar();
        adjustSoftInput();
        setContentView(R.layout.take_activity_edit_image);
        initViews();
        // Runs after initViews because it configures the pager, tool panel and music panel that
        // initViews looked up.
        initFromIntent();
        DebugLogger.logWithTag(TAG, "Activity onCreate end = " + System.currentTimeMillis());
    }

    private void adjustSoftInput() {
        // Panning instead of resizing keeps the pager from being squeezed when the keyboard opens
        // for text editing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    private void initImmersionBar() {
        // Lays content out behind a transparent status bar; bindListeners pads the root view by
        // the status bar height so the controls are not covered.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void initViewModels() {
        assetViewModel = new ViewModelProvider(this).get(PhotoViewModel.class);
        picTemplateViewModel = new ViewModelProvider(this).get(PicTemplateViewModel.class);
    }

    private void trackPageAppear() {
        startElapsedTime = SystemClock.elapsedRealtime();
        openTimeMillis = System.currentTimeMillis();
        Map<String, Object> props = new HashMap<>();
        // If reading the scope extra throws, the event is still sent, with businessScope set to
        // "unKnow".
        try {
            props.put("businessScope", getIntent().getStringExtra(EXTRA_SCOPE));
        } catch (Exception e) {
            props.put("businessScope", "unKnow");
        }
        logEvent("pageAppear", props);
    }

    private void logEvent(String eventName) {
        EditTracker.trackWithPage(eventName, "photo_edit");
    }

    private void logEvent(String eventName, Map all) {
        // A null property map is replaced with an empty one before tracking.
        if (all == null) {
            all = new HashMap();
        }
        EditTracker.trackEvent(eventName, "photo_edit", all);
    }

    private void initViews() {
        topToolBar = findViewById(R.id.image_edit_top_layout);
        // The title indicator holds the page counter and the previous and next arrows; it is
        // inflated without a parent and placed in the toolbar's centre slot.
        indicatorView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.take_edit_title_indicator, null);
        countIndicator = indicatorView.findViewById(R.id.image_edit_count_indicator);
        countIndicator.setTypeface(WdFontUtils.getNormalNumberFontTypeFace(getApplicationContext()));
        previousButton = indicatorView.findViewById(R.id.take_image_edit_previous_btn);
        previousButtonLayout = indicatorView.findViewById(R.id.take_image_edit_previous_btn_layout);
        nextButton = indicatorView.findViewById(R.id.take_image_edit_next_btn);
        nextButtonLayout = indicatorView.findViewById(R.id.take_image_edit_next_btn_layout);
        topToolBar.addCenterView(indicatorView);

        viewPager = findViewById(R.id.image_edit_view_pager);
        // pageChangeCallback is an instance field set at construction, so it is already non-null
        // here even though it is declared at the end of the class.
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        operatePanel = findViewById(R.id.image_op_panel);
        newMaterialTips = findViewById(R.id.image_edit_new_material_view);
        musicPlayerPanel = findViewById(R.id.music_player_panel);
        bindListeners();
    }

    /**
     * Shows the multi-image switch hint at most once: it is skipped when the feature flag is on,
     * and otherwise needs a visible indicator and more than one asset, after which the store is
     * marked so later launches skip it.
     */
    private void showSwitchHint(View indicatorView) {
        boolean isNewFeatureOn = NewFeatureStore.isNewFeatureOn();
        if (isNewFeatureOn) {
            return;
        }
        if (indicatorView.getVisibility() == View.VISIBLE && editPhotoAssets.size() > 1) {
            // Posted so the pop window anchors to the indicator after the indicator has been laid
            // out.
            indicatorView.post(() -> showSwitchPopWindow(indicatorView));
            NewFeatureStore.markNewFeatureShown();
        }
    }

    private void showSwitchPopWindow(View indicatorView) {
        new PopWindowBuilder(this,
                PopWindowBuilder.PopParams.Companion.buildWhitBg("多图支持点击切换哦", true, 10000L))
                .build(indicatorView).showWithAnchor(Gravity.BOTTOM);
    }

    private void bindListeners() {
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        // Offsets the full-screen layout flags set in initImmersionBar.
        findViewById(R.id.image_edit_root_view).setPadding(0, statusBarHeight, 0, 0);
        findViewById(R.id.take_image_edit_crop).setOnClickListener(this::onCropClick);
        // Points the new-material tip at the category view that reported new stickers and loads
        // that type; the tip is hidden once the panel reports ready.
        operatePanel.setNewMaterialCallback(new StoryCallback() {
            @Override
            public void onStickerChanged(String type, View attach) {
                newMaterialTips.setAttach(attach);
                newMaterialTips.load(type);
            }

            @Override
            public void onReady() {
                hideNewMaterialTips();
            }
        });
        operatePanel.setOnBubbleClickListener(this::onTextClick);
        operatePanel.setOnPasterClickListener(this::onPasterClick);
        operatePanel.setOnFilterClickListener(this::onFilterClick);
        operatePanel.setOnTemplateListener(this::onTemplateClick);
        operatePanel.setOnMusicClickListener(new OperateCategoryListPanel.MusicClickListener() {
            @Override
            public void onMusicClick(View view) {
                showMusicPanel();
                logEvent("clickMusic");
            }
        });
        topToolBar.setLeftViewClickListener(this::onBackClick);
        topToolBar.setRightViewClickListener(this::onNextClick);
        // Each arrow icon and its larger surrounding layout share one listener, so a tap on either
        // one pages.
        View.OnClickListener previousClickListener = this::onPreviousClick;
        previousButton.setOnClickListener(previousClickListener);
        previousButtonLayout.setOnClickListener(previousClickListener);
        View.OnClickListener nextClickListener = this::onNextPageClick;
        nextButtonLayout.setOnClickListener(nextClickListener);
        nextButton.setOnClickListener(nextClickListener);
        // Any template pushed into the view model's LiveData is applied to the current page with
        // undo enabled.
        picTemplateViewModel.getMaterialLiveData().observe(this, this::onTemplateMaterialSelected);
    }

    private void onCropClick(View view) {
        // Forwards to the current page fragment's onBackPressed; nothing happens when the current
        // item has no fragment.
        if (getCurrentEditFragment() != null) {
            getCurrentEditFragment().onBackPressed();
        }
    }

    private void onTextClick(View v) {
        showBubbleFragment();
        logEvent("clickText");
    }

    private void onPasterClick(View v) {
        showPasterPanel();
        logEvent("clickPaster");
    }


    private void onFilterClick(View v) {
        showFilterPanel();
        logEvent("clickFilter");
    }

    private void onTemplateClick(View v) {
        showTemplatePanel();
        logEvent("clickTemplate");
    }

    private void onBackClick(View v) {
        // The cancel result is sent before the activity is asked to close.
        finishWithCancel();
        finish();
    }

    private void onNextClick(View v) {
        // Disabling Next stops repeated taps from starting a second collection; collectAssetsSync
        // re-enables it on the UI thread when done. Music and material usage are recorded here on
        // the UI thread while collection runs in the background.
        topToolBar.setRightViewClickable(false);
        collectAssetsLegacy();
        recordAppliedMusic();
        reportUsedMaterials();
    }

    private void onPreviousClick(View v) {
        // Keeps the pager within page 0 and the last page; with three pages, previous on page 0
        // and next on page 2 do nothing.
        int currentItem = viewPager.getCurrentItem();
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1);
        }
    }

    private void onNextPageClick(View v) {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem < pagerAdapter.getItemCount() - 1) {
            viewPager.setCurrentItem(currentItem + 1);
        }
    }

    private void onTemplateMaterialSelected(BizPicTemplateMaterial material) {
        // Observer target for the template view model; undo is always allowed on this path.
        applyTemplateMaterial(material, true);
    }

    /**
     * 上报当前播放的音乐，并记录为已使用素材
     */
    private long recordAppliedMusic() {
        final MusicMaterial music = MusicPlayer2.getInstance().getCurrentMaterial();
        long musicId = 0L;
        // With no current music nothing is tracked or recorded, and 0 is returned.
        if (music == null) {
            return 0L;
        }
        try {
            String pageName = UtTracker.getPageName(SceneType.SCENE_PHOTO);
            Map<String, Object> props = new HashMap<>();
            props.put("sceneType", SceneType.SCENE_PHOTO);
            props.put("id", music.getEffectId());
            props.put("name", music.getTitle());
            UtTracker.trackEvent(pageName, "appliedMusic", props);
            try {
                // A non-numeric id leaves musicId at 0, but the tracking event has already been
                // sent.
                musicId = Long.valueOf(music.getEffectId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when tracking throws, so non-null music is added to the used list under
            // type "7" in every case.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MaterialBoxManager.getInstance().addUsedMaterial("7", music);
                }
            });
        }
        return musicId;
    }

    private void initFromIntent() {
        // Reads the launch options, builds the pager, restores music and starts any create-same
        // music load, writing into views that initViews found.
        Intent activityIntent = getIntent();
        if (null == activityIntent) {
            finish();
            return;
        }
        editPhotoAssets = activityIntent.getParcelableArrayListExtra(EXTRA_ASSET_LIST);
        // The default and the floor are the same configured value: a requested 2000 against a
        // configured 4000 becomes 4000, while 6000 stays 6000.
        outputMaxPixel = activityIntent.getIntExtra(EXTRA_OUTPUT_MAX_PIXEL, ImageEditConfig.loadMaxPhotoPixel());
        if (outputMaxPixel < ImageEditConfig.loadMaxPhotoPixel()) {
            outputMaxPixel = ImageEditConfig.loadMaxPhotoPixel();
        }
        boolean willPreload = getIntent().getBooleanExtra(EXTRA_PRE_LOAD, false);
        // When several assets carry music, the loops below keep the last one found, so the final
        // asset's music wins.
        MusicInfo lastMusicInfo = null;
        // 读取上次编辑内容
        if (editPhotoAssets == null) {
            editPhotoAssets = new ArrayList<>();
            ArrayList<EditPhotoAsset> assets = ImageEditService.getLastEditAssets();
            if (assets != null && assets.size() > 0) {
                for (EditPhotoAsset asset : assets) {
                    editPhotoAssets.add(asset);
                    if (asset.getEditContext() != null && asset.getEditContext().getImageInfo() != null
                            && asset.getEditContext().getImageInfo().getMusicInfo() != null) {
                        lastMusicInfo = (MusicInfo) asset.getEditContext().getImageInfo().getMusicInfo();
                    }
                }
            }
        } else {
            for (EditPhotoAsset asset : editPhotoAssets) {
                if (asset.getEditContext() != null && asset.getEditContext().getImageInfo() != null
                        && asset.getEditContext().getImageInfo().getMusicInfo() != null) {
                    lastMusicInfo = (MusicInfo) asset.getEditContext().getImageInfo().getMusicInfo();
                }
            }
        }
        if (editPhotoAssets == null) {
            finish();
            return;
        }
        if (lastMusicInfo != null && lastMusicInfo.getMusicMaterial() != null) {
            // Draft music is handed to the player here, before appliedMusic is read below.
            MusicPlayer2.getInstance().playMaterial(lastMusicInfo.getMusicMaterial());
        }
        int assetCount = editPhotoAssets.size();
        // Reset for every intent so onLoadFinish counts loads for this asset list only.
        loadedCount = new AtomicInteger(0);
        boolean showTagOperate = activityIntent.getBooleanExtra(EXTRA_SHOW_TAG, true);
        operatePanel.setTagVisible(showTagOperate);
        resultReceiver = activityIntent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
        int startIndex = activityIntent.getIntExtra(EXTRA_START_INDEX, 0);
        pagerAdapter = new ImageEditPagerAdapter(this);
        DebugLogger.logWithTag(TAG, "preloading = " + willPreload);
        pagerAdapter.setPreLoadFragment(willPreload);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setAutoAddTag(showTagOperate);
        // ViewPager2 rejects an offscreen limit of 0, so an empty list uses 1; otherwise every
        // page stays alive so each edit fragment keeps its state while off screen.
        int offscreenPageLimitCount = assetCount > 0 ? assetCount : 1;
        viewPager.setOffscreenPageLimit(offscreenPageLimitCount);
        pagerAdapter.setImages(editPhotoAssets);
        // Posted so the switch hint runs after the pager and toolbar have been laid out.
        viewPager.post(this::showHintAfterLayout);
        pagerAdapter.setMaxPhotoPixel(outputMaxPixel);
        outputMakeCompress = activityIntent.getBooleanExtra(EXTRA_OUTPUT_MAKE_COMPRESS, false);
        pagerAdapter.setMaxMakeCompress(outputMakeCompress);
        // Posted so the jump happens after the adapter has its pages; the check skips index 0,
        // which is already current, and any index past the end, so a start of 3 with three assets
        // is ignored.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (startIndex < assetCount && startIndex > 0) {
                    viewPager.setCurrentItem(startIndex, false);
                }
            }
        });
        String nextText = activityIntent.getStringExtra(EXTRA_NEXT_TEXT);
        if (!TextUtils.isEmpty(nextText)) {
            topToolBar.setRightText(nextText);
        }
        String createSameMaterialType = activityIntent.getStringExtra(EXTRA_CREATE_SAME_MATERIAL_TYPE);
        long createSameMaterialId = activityIntent.getLongExtra(EXTRA_CREATE_SAME_MATERIAL_ID, 0);
        // Captured once; finishWithCancel and showMusicPanel treat it as the music in effect when
        // the page opened.
        appliedMusic = MusicPlayer2.getInstance().getCurrentMaterial();
        if (appliedMusic != null) {
            MusicPlayer2.getInstance().startIfAllowed();
            musicPlayerPanel.setVisibility(View.VISIBLE);
            musicPlayerPanel.setMusic(appliedMusic);
        }
        // Create-same music (type "7") is loaded at once; other material types wait until
        // onLoadCreateSameMaterial is called.
        createSameHelper = TemplateLoader.create(createSameMaterialType, createSameMaterialId);
        if (needCreateSame() && TextUtils.equals(createSameHelper.getMaterialType(), "7")) {
            createSameHelper.load(this::onCreateSameMusic);
        }
    }

    private void showHintAfterLayout() {
        showSwitchHint(indicatorView);
    }

    private Object onCreateSameMusic(Object data) {
        // Dismisses the waiting dialog, then applies a MusicMaterial result without undo; null and
        // other result types are ignored.
        dismissWaitingProgress();
        if (data == null) {
            return null;
        }
        if (data instanceof MusicMaterial) {
            applyMusicMaterial((MusicMaterial) data, false);
        }
        return null;
    }

    private void showWaitingProgress() {
        DebugLogger.logWithTag(TAG, "<> ImageEdit showWaitingProgressbar");
        WaitingDialogManager.showForActivity(ImageEditActivity.this);
    }

    private void dismissWaitingProgress() {
        DebugLogger.logWithTag(TAG, "<> ImageEdit dismissWaitingProgressbar");
        WaitingDialogManager.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // paused is cleared on start and resume and set on pause and stop; sendResultOrFinish
        // reads it to choose between a result and a cancel.
        paused = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLogger.logWithTag(TAG, "activity onResume = " + System.currentTimeMillis());
        if (operatePanel != null) {
            operatePanel.checkNewMaterials(SceneType.SCENE_TYPE_PHOTO_EDIT);
        }
        paused = false;
        // Music pauses with the page in onPause and resumes here only if the player allows it.
        MusicPlayer2.getInstance().resumeIfAllowed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        MusicPlayer2.getInstance().pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
        DebugLogger.logWithTag(TAG, "onStop==>" + System.currentTimeMillis());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the page under the pager's current item receives the result.
        ImageEditFragment currentFragment = getCurrentEditFragment();
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void collectAssetsAsync(int waitTime) {
        // Flushes pending edits, then observes the view model's asset list and acts only when its
        // size equals the asset count. It removes its own observer at that point, so the
        // completion steps run once.
        DebugLogger.logWithTag(TAG, "collectAssetsAsync");
        pagerAdapter.flushEdits();
        logEvent("startCollect");
        final long startCollectTime = SystemClock.elapsedRealtime();
        final int assetCount = editPhotoAssets.size();
        assetViewModel.getAssets().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onAssetsChanged((List<EditPhotoAsset>) o);
            }

            public void onAssetsChanged(final List<EditPhotoAsset> photoAssets) {
                DebugLogger.logWithTag(TAG, "editPhotoAssets==changed");
                try {
                    if (photoAssets.size() == assetCount) {
                        assetViewModel.getAssets().removeObserver(this);
                        for (EditPhotoAsset asset : photoAssets) {
                            // State 2 is the same value collectAssetsSync sets on assets it copies
                            // results into.
                            asset.setAssetState(2);
                        }
                        DebugLogger.logWithTag(TAG, "结束合成===>" + System.currentTimeMillis());
                        reportCollectDone(startCollectTime, waitTime);
                        reportAppliedMaterials();
                        topToolBar.setRightViewClickable(true);
                        sendResultOrFinish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void collectAssetsLegacy() {
        // The waiting dialog is shown on the UI thread before the copy step is handed to
        // AsyncRunner.
        showWaitingProgress();
        DebugLogger.logWithTag(TAG, "collectAssetsOldLogic");
        AsyncRunner.execute(this::collectAssetsSync);
    }

    private void collectAssetsSync() {
        // Runs off the UI thread: merges each page's edited result into editPhotoAssets and
        // reports clickDone and applied materials. It then posts back to re-enable Next, dismiss
        // the dialog and deliver the result.
        logEvent("startCollect");
        Map<String, Object> clickDoneProps = new HashMap<>();
        JSONArray samplePhoto = new JSONArray();
        long consume = 0;
        long startTime = SystemClock.elapsedRealtime();
        // Maps page index to that page's edited asset; pages with no entry keep their asset
        // untouched.
        final Map<Integer, EditPhotoAsset> editedAssets = pagerAdapter.getEditedAssets();
        for (int i = 0; i < editPhotoAssets.size(); i++) {
            EditPhotoAsset asset = editPhotoAssets.get(i);
            // Only assets with bitmap info add a size sample, so photoList can be shorter than
            // count.
            if (asset != null && asset.getEditBitmapInfo() != null) {
                JSONObject photoJson = new JSONObject();
                try {
                    photoJson.put("width", asset.getEditBitmapInfo().width);
                    photoJson.put("height", asset.getEditBitmapInfo().height);
                    photoJson.put("outWidth", asset.getEditBitmapInfo().outWidth);
                    photoJson.put("outHeight", asset.getEditBitmapInfo().outHeight);
                    photoJson.put("rotation", asset.getEditBitmapInfo().rotation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                samplePhoto.put(photoJson);
            }
            // Copies path, edit context and new local path into the existing asset rather than
            // replacing it, so the list handed back keeps its objects and order.
            if (editedAssets.containsKey(i)) {
                EditPhotoAsset editedAsset = editedAssets.get(i);
                if (editedAsset != null) {
                    asset.setRawPath(editedAsset.getRawPath());
                    asset.setAssetState(2);
                    asset.setNewLocalPath(editedAsset.getNewLocalPath());
                    asset.setEditContext(editedAsset.getEditContext());
                }
            }
        }
        consume = SystemClock.elapsedRealtime() - startTime;
        DebugLogger.logWithTag(TAG, "consume==" + consume);
        // previewCount and editCount are the sizes of the view model's asset list and fragment tag
        // list, both cast to List and read once.
        int previewCount = ((List) assetViewModel.getAssets().getValue()).size();
        int editCount = ((List) assetViewModel.getFragmentTags().getValue()).size();
        try {
            clickDoneProps.put("duration", consume);
            clickDoneProps.put("count", editPhotoAssets.size());
            clickDoneProps.put("photoList", samplePhoto);
            clickDoneProps.put("memoryInfo", MemoryUtils.getProcessMemoryJson(getApplicationContext()).toString());
            clickDoneProps.put("previewCount", previewCount);
            clickDoneProps.put("editCount", editCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent("clickDone", clickDoneProps);
        reportAppliedMaterials();
        // Views and the result receiver are touched on the main thread, so the final steps are
        // posted back to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                topToolBar.setRightViewClickable(true);
                dismissWaitingProgress();
                sendResultOrFinish();
            }
        });
    }

    private void reportCollectDone(long startCollectTime, int waitTime) {
        // Builds the same clickDone payload as collectAssetsSync, adding waitTime and timing from
        // startCollectTime.
        Map<String, Object> clickDoneProps = new HashMap<>();
        JSONArray samplePhoto = new JSONArray();
        long consume = 0;
        for (int i = 0, photosSize = editPhotoAssets.size(); i < photosSize; i++) {
            EditPhotoAsset asset = editPhotoAssets.get(i);
            if (asset != null && asset.getEditBitmapInfo() != null) {
                JSONObject photoJson = new JSONObject();
                try {
                    photoJson.put("width", asset.getEditBitmapInfo().width);
                    photoJson.put("height", asset.getEditBitmapInfo().height);
                    photoJson.put("outWidth", asset.getEditBitmapInfo().outWidth);
                    photoJson.put("outHeight", asset.getEditBitmapInfo().outHeight);
                    photoJson.put("rotation", asset.getEditBitmapInfo().rotation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                samplePhoto.put(photoJson);
            }
        }
        consume = SystemClock.elapsedRealtime() - startCollectTime;
        DebugLogger.logWithTag(TAG, "结束合成..." + consume);
        int previewCount = ((List) assetViewModel.getAssets().getValue()).size();
        int editCount = ((List) assetViewModel.getFragmentTags().getValue()).size();
        try {
            clickDoneProps.put("duration", consume);
            clickDoneProps.put("waitTime", waitTime);
            clickDoneProps.put("count", editPhotoAssets.size());
            clickDoneProps.put("photoList", samplePhoto);
            clickDoneProps.put("memoryInfo", MemoryUtils.getProcessMemoryJson(getApplicationContext()).toString());
            clickDoneProps.put("previewCount", previewCount);
            clickDoneProps.put("editCount", editCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEvent("clickDone", clickDoneProps);
    }

    private void reportAppliedMaterials() {
        // Collects, per asset, the ids of text bubbles, the filter, stickers and the picture
        // template, in that order, skipping any id that fails to parse. If the first of two assets
        // has filter 34 and sticker 12 and the second has none, the event list is [[34,12]] while
        // the stored string is [[34,12],[]].
        if (null == editPhotoAssets) {
            return;
        }
        List<List<Long>> materialIdList = new ArrayList<>();
        List<List<Long>> imageLayerMaterialIds = new ArrayList<>();
        for (EditPhotoAsset photoAsset : editPhotoAssets) {
            ImageAssetInfo imageAssetInfo = photoAsset.getEditContext().getImageInfo();
            // An asset without image info is skipped and adds no entry to either list.
            if (null == imageAssetInfo) {
                continue;
            }
            List<Long> imageLayerMaterialIdList = new ArrayList<>();
            IBubbles bubbles = imageAssetInfo.getBubbles();
            if (bubbles != null) {
                ArrayList<IBubbleInfo> bubbleInfoList = bubbles.getBubbles();
                if (bubbleInfoList != null) {
                    for (IBubbleInfo bubbleInfo : bubbleInfoList) {
                        if (bubbleInfo instanceof TCBubbleViewInfo) {
                            TCBubbleViewInfo bubbleViewInfo = (TCBubbleViewInfo) bubbleInfo;
                            try {
                                imageLayerMaterialIdList.add(Long.valueOf(bubbleViewInfo.getViewParams().wordParamsInfo.getBubbleInfo().getEffectId()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }

            IFilterContext filterInfo = imageAssetInfo.getFilterInfo();
            if (filterInfo instanceof FilterContext) {
                String identifer = filterInfo.getIdentifer();
                String name = filterInfo.getName();
                try {
                    boolean fromPictureTemplate = ((FilterContext) filterInfo).isFromPictureTemplate();
                    // Filters named "原图" and filters that came from a picture template are left
                    // out; the template itself is counted further down.
                    if (!TextUtils.equals("原图", name) && !fromPictureTemplate) {
                        imageLayerMaterialIdList.add(Long.valueOf(identifer));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            IPasters pasters = imageAssetInfo.getPasters();
            if (pasters != null) {
                ArrayList<IPasterContext> pasterList = pasters.getPasters();
                if (pasterList != null) {
                    for (IPasterContext iPasterContext : pasterList) {
                        if (iPasterContext instanceof TCPasterViewInfo) {
                            try {
                                imageLayerMaterialIdList.add(Long.valueOf(((TCPasterViewInfo) iPasterContext).getTcPasterInfo().getEffectId()));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            IPictureTemplateInfo pictureTemplateInfo = imageAssetInfo.getPictureTemplateInfo();
            if (pictureTemplateInfo instanceof PicTemplateInfo) {
                try {
                    imageLayerMaterialIdList.add(Long.valueOf(((PicTemplateInfo) pictureTemplateInfo).getMaterial().getEffectId()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // materialIdList keeps only non-empty per-asset lists for the event, while
            // imageLayerMaterialIds keeps every list, empty ones included, for storage.
            if (imageLayerMaterialIdList.size() != 0) {
                materialIdList.add(imageLayerMaterialIdList);
            }
            imageLayerMaterialIds.add(imageLayerMaterialIdList);
        }

        // With no material on any asset, neither the event nor the stored record is written.
        if (materialIdList.size() == 0) {
            return;
        }
        String pageName = UtTracker.getPageName(SceneType.SCENE_PHOTO);
        HashMap<String, Object> props = new HashMap<>();
        String json = JSON.toJSON(materialIdList).toString();
        props.put("sceneType", SceneType.SCENE_PHOTO);
        props.put("list", json);
        UtTracker.trackEvent(pageName, "creativeApplied", props);
        String materialStr = JSON.toJSON(imageLayerMaterialIds).toString();
        // Stored under the current session id.
        MaterialStore.save(SessionUTUtil.getSessionId(), materialStr);
    }

    private void sendResultOrFinish() {
        // On Android 10 (API 29) and later, a collection that ends while the page is paused
        // cancels instead of delivering. Otherwise the list goes to the receiver with RESULT_OK
        // under "result_data" and the activity finishes; with no receiver nothing is sent and the
        // page stays open.
        if (paused && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            finishWithCancel();
            finish();
            return;
        }
        DebugLogger.logWithTag(TAG, "发送结果===>" + System.currentTimeMillis());
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            ArrayList<EditPhotoAsset> data = editPhotoAssets;
            // A new list that holds the same asset objects; a null or empty asset list sends an
            // empty list.
            ArrayList<EditPhotoAsset> sendData = new ArrayList<>();
            if (data != null && data.size() > 0) {
                for (EditPhotoAsset asset : data) {
                    sendData.add(asset);
                }
            }
            bundle.putParcelableArrayList("result_data", sendData);
            resultReceiver.send(RESULT_OK, bundle);
            finish();
        }
    }

    private void finishWithCancel() {
        // Clears caches in edit mode, logs clickBack and sends RESULT_CANCELED with an empty
        // bundle. It releases the shared player only when no music was in effect at launch.
        clearCacheIfEdit();
        logEvent("clickBack");
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            resultReceiver.send(RESULT_CANCELED, bundle);
        }
        if (appliedMusic == null) {
            MusicPlayer2.getInstance().release();
        }
    }

    public void showBubbleFragment() {
        // The text panel is created on first use and reused afterwards.
        if (bubbleFragment == null) {
            bubbleFragment = ImageFontBubbleFragment.newInstance("photo_edit");
        }
        showFragmentPanel(bubbleFragment);
    }

    public void showBubbleFragment(TCBubbleViewParams bubbleViewParams) {
        if (bubbleFragment == null) {
            bubbleFragment = ImageFontBubbleFragment.newInstance("photo_edit");
        }
        showFragmentPanel(bubbleFragment);
        // The bubble parameters are handed over after the show transaction has been queued.
        bubbleFragment.applyBubbleParams(bubbleViewParams);
    }

    public void hideBubbleFragment() {
        hideFragment(bubbleFragment);
        // The pager scale reset is skipped within the first 1000 ms after onCreate.
        if (System.currentTimeMillis() - openTimeMillis > 1000) {
            PanelAnimator.resetScale(this, viewPager);
        }
    }

    /**
     * Hides the text panel and the soft keyboard
     */
    public void hideBubbleFragmentAndSoftKey() {
        hideFragment(bubbleFragment);
        if (System.currentTimeMillis() - openTimeMillis > 1000) {
            PanelAnimator.resetScale(this, viewPager);
        }
        hideSoftKey();
    }

    /**
     * Hide Panels
     */
    public boolean hidePanelFragment() {
        // Hides the first open panel among text, sticker and music, in that order, and returns
        // true; returns false when none of them is showing. Only the text check also requires the
        // fragment to be added.
        if (bubbleFragment != null && bubbleFragment.isAdded() && !bubbleFragment.isHidden()) {
            hideBubbleFragmentAndSoftKey();
            return true;
        }

        if (pasterFragment != null && !pasterFragment.isHidden()) {
            hideFragment(pasterFragment);
            return true;
        }

        if (musicFragment != null && !musicFragment.isHidden()) {
            hideFragment(musicFragment);
            return true;
        }
        return false;
    }

    public void hideSoftKey() {
        bubbleFragment.randomizeBubble();
    }

    public void setFilterEffectBundle(Bundle bundle) {
        // No-op until the filter panel has been created.
        if (filterPanelFragment != null) {
            filterPanelFragment.setExtras(bundle);
        }
    }

    /**
     * 显示滤镜
     */
    private void showSameFilterPanel() {
        prepareFilterPanel(true);
        showFragmentPanel(filterPanelFragment);
    }

    /**
     * 显示滤镜
     */
    private void showFilterPanel() {
        prepareFilterPanel(false);
        showFragmentPanel(filterPanelFragment);
    }

    private void prepareFilterPanel(boolean isSameAsFun) {
        // The first call builds the panel and wires its listeners together with the arguments.
        // Later calls refresh the existing panel through applyArguments, so each opening reflects
        // the current page's filter state.
        if (filterPanelFragment == null) {
            filterPanelFragment = new FilterMainPanelFragment();
            filterPanelFragment.setEffectListener(this);
            filterPanelFragment.setTapListener(this::hideFilterPanel);
            filterPanelFragment.setApplyAllListener(this::onApplyAllChanged);
            filterPanelFragment.setArguments(buildFilterArgs(isSameAsFun));
        } else {
            filterPanelFragment.applyArguments(buildFilterArgs(isSameAsFun));
        }
    }

    private void hideFilterPanel() {
        hideFragment(filterPanelFragment);
    }

    private void onApplyAllChanged(String type, boolean change) {
        // Type "1" drives the filter switch and "4" the effect switch. Turning a switch on applies
        // the current selection to every page at once; turning it off only clears the flag and
        // leaves the pages as they are.
        if ("1".equals(type)) {
            filterApplyToAll = change;
            if (change) {
                applyFilterToAll();
            }
        } else if ("4".equals(type)) {
            effectApplyToAll = change;
            if (change) {
                applyEffectToAll();
            }
        }
    }

    private Bundle buildFilterArgs(boolean isSameAsFun) {
        // Starts from the current page's filter bundle, where filter_applyToAll is true only with
        // two or more assets; with no page fragment, a fresh bundle carries just filter_from_same.
        Bundle args = new Bundle();
        ImageEditFragment editFragment = getCurrentEditFragment();
        if (editFragment != null) {
            args = editFragment.getFilterEffectBundle();
            args.putBoolean("filter_applyToAll", editPhotoAssets.size() > 1);
        }
        args.putBoolean("filter_from_same", isSameAsFun);
        return args;
    }

    public void resetFilterEffect() {
        // The original filter material is fetched on a background thread and then applied on the
        // UI thread.
        AsyncRunner.execute(this::resetFilterInBackground);
    }

    private void resetFilterInBackground() {
        final FilterMaterial originMaterial = FilterBizMaterialList.getOriginFilterMaterial();
        runOnUiThread(() -> applyOriginalFilter(originMaterial));
    }

    private void applyOriginalFilter(@NonNull FilterMaterial originMaterial) {
        // The same parameters reset both the filter layer and the effect layer of the current
        // page.
        FilterApplyParams param = new FilterApplyParams();
        param.setMaterial(originMaterial);
        applyFilter(param);
        applyEffect(param);
    }

    private void showTemplatePanel() {
        showPictureTemplatePanel(null);
    }

    private void showMusicPanel() {
        // The panel's callbacks fetch the decoration view of whichever page is current when they
        // are called, and toggling the panel hides the current panel.
        if (musicFragment == null) {
            musicFragment = new MusicFragment(true);
            musicFragment.setListener(new MusicFragment.PanelCallback() {
                @Override
                public DecorationElementContainerView getDecorationContainer() {
                    return pagerAdapter.getDecorationView(viewPager.getCurrentItem());
                }

                @Override
                public void onPanelToggled(boolean visible) {
                    hideCurrentPanel();
                }
            });
        }
        // Launch-time music, when present, is passed as the panel argument so the panel opens on
        // it.
        if (appliedMusic != null) {
            Bundle arg = new Bundle();
            arg.putSerializable("material_serializable_data", appliedMusic);
            musicFragment.setArguments(arg);
        }
        showFragmentPanel(musicFragment);
    }

    private void showPictureTemplatePanel(PictureTemplateMaterial material) {
        // A null material opens the template panel without a preset, while a non-null one is
        // passed as its argument. After showing, the current page's template is pushed into the
        // view model.
        if (picTemplateFragment == null) {
            picTemplateFragment = new PicTemplateFragment();
        }
        picTemplateFragment.setTapListener(this::hideTemplatePanel);
        if (material != null) {
            Bundle arg = new Bundle();
            arg.putSerializable("material_serializable_data", material);
            picTemplateFragment.setArguments(arg);
        }
        showFragmentPanel(picTemplateFragment);
        syncTemplateToEditor();
    }

    private void hideTemplatePanel() {
        hideFragment(picTemplateFragment);
    }

    private void syncTemplateToEditor() {
        // Nothing happens when the current item has no edit fragment.
        ImageEditFragment editFragment = getCurrentEditFragment();
        if (editFragment != null) {
            BizPicTemplateMaterial picTemplateMaterial = editFragment.getTemplateMaterial();
            picTemplateViewModel.setMaterial(picTemplateMaterial);
        }
    }

    public void applyTemplateMaterial(BizPicTemplateMaterial material, boolean canUndo) {
        // Applies to the current page only. An original template is applied but not recorded;
        // others record their id for this page, move to the end of the used templates, add a
        // non-original filter to the used filters, and start any music they carry.
        if (material == null) {
            return;
        }
        ImageEditFragment editFragment = getCurrentEditFragment();
        if (editFragment != null) {
            editFragment.applyPicTemplate(material, canUndo);
            PictureTemplateMaterial pictureTemplateMaterial = material.getPictureTemplateMaterial();
            if (!pictureTemplateMaterial.isOriginal()) {
                Long id = pictureTemplateMaterial.getEffectId();
                templateIdByPage.put(viewPager.getCurrentItem(), id);
                if (containsMaterial(usedTemplateMaterials, pictureTemplateMaterial)) {
                    removeMaterialById(usedTemplateMaterials, pictureTemplateMaterial);
                }
                usedTemplateMaterials.addLast(pictureTemplateMaterial);
                if (pictureTemplateMaterial.getFilter() != null) {
                    FilterMaterial filter = pictureTemplateMaterial.getFilter();
                    if (filter.getEffectId() != FilterMaterial.ORIGINAL_FILTER_EFFECT_ID) {
                        if (containsMaterial(usedFilterMaterials, filter)) {
                            removeMaterialById(usedFilterMaterials, filter);
                        }
                        usedFilterMaterials.addLast(filter);
                    }
                }
                if (material.getPictureTemplateMaterial() != null
                    && material.getPictureTemplateMaterial().getMusic() != null) {
                    MusicMaterial music = material.getPictureTemplateMaterial().getMusic();
                    MusicPlayer2.getInstance().playMaterial(music);
                }
            }
        }
    }

    private void reportUsedMaterials() {
        // Reports as used only the materials still applied on Next: a filter counts when its id is
        // the final filter of some page, and a template when its id is still in templateIdByPage.
        // With filter A then B on page 0, only B is recorded under type "1"; templates go under
        // "15".
        boolean empty = usedFilterMaterials.isEmpty();
        if (!empty) {
            Collection<FilterApplyParams> filterMaterials = filterByPage.values();
            List<Long> finalFilterIds = new ArrayList<>();
            for (FilterApplyParams params : filterMaterials) {
                finalFilterIds.add(params.getMaterial().getEffectId());
            }
            Log.i(TAG, "add used material" + usedFilterMaterials + " collect: " + finalFilterIds);
            for (int i = 0; i < usedFilterMaterials.size(); i++) {
                Material used = usedFilterMaterials.get(i);
                if (finalFilterIds.contains(used.getEffectId())) {
                    MaterialBoxManager.getInstance().addUsedMaterial("1", used);
                }
            }
        }

        if (!usedTemplateMaterials.isEmpty()) {
            Collection<Long> templateMaterials = templateIdByPage.values();
            for (int i = 0; i < usedTemplateMaterials.size(); i++) {
                Material used = usedTemplateMaterials.get(i);
                if (templateMaterials.contains(used.getEffectId())) {
                    MaterialBoxManager.getInstance().addUsedMaterial("15", used);
                }
            }
        }
    }

    public void applyMusicMaterial(MusicMaterial music, boolean canUndo) {
        // Builds the music panel if needed, with the same callbacks as showMusicPanel, stores the
        // music as its argument and starts playback without opening the panel; null music is
        // ignored.
        if (music == null) {
            return;
        }
        if (musicFragment == null) {
            musicFragment = new MusicFragment(true);
            musicFragment.setListener(new MusicFragment.PanelCallback() {
                @Override
                public DecorationElementContainerView getDecorationContainer() {
                    return pagerAdapter.getDecorationView(viewPager.getCurrentItem());
                }

                @Override
                public void onPanelToggled(boolean visible) {
                    hideCurrentPanel();
                }
            });
        }
        if (music != null) {
            Bundle arg = new Bundle();
            arg.putSerializable("material_serializable_data", music);
            musicFragment.setArguments(arg);
        }
        MusicPlayer2.getInstance().playMaterial(music);
    }

    private void hideNewMaterialTips() {
        if (newMaterialTips != null) {
            newMaterialTips.hide();
        }
    }

    /**
     * 显示贴纸
     */
    private void showPasterPanel() {
        // The host hands the sticker panel the decoration view of the page that is current at the
        // time of each call.
        if (pasterFragment == null) {
            pasterFragment = new PasterFragment(true);
            pasterFragment.setStickerHost(new PasterFragment.StickerHost() {
                @Override
                public DecorationElementContainerView getStickerContainer() {
                    return pagerAdapter.getDecorationView(viewPager.getCurrentItem());
                }

                @Override
                public void setStickerHostVisible(boolean visible) {
                    hideCurrentPanel();
                }
            });
        }
        showFragmentPanel(pasterFragment);
    }

    private void showFragmentPanel(Fragment fragment) {
        // Adds the fragment to the shared container on first use and shows it afterwards, with
        // slide-in animations; an already visible fragment returns early and leaves
        // currentFragment unchanged. commitAllowingStateLoss avoids an exception when the commit
        // comes after state has been saved.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom,
                R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom);
        if (fragment != null && fragment.isVisible()) {
            return;
        }
        currentFragment = fragment;
        try {
            if (!fragment.isAdded()) {

                transaction.add(R.id.image_fragment_content_panel, fragment);

            } else {
                transaction.show(fragment);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Opening a panel hides the tool panel and crop button, locks paging and slides the
        // toolbar via PanelAnimator.
        hidePanelLayout();
        hideCropButton();
    }

    public void hideFragment(Fragment fragment) {
        // The layout is restored before the null check, so even a null fragment resets the tool
        // panel, paging and crop button.
        restorePanelLayout();
        showCropButton();
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    private void hideCurrentPanel() {
        // The text panel goes through hideBubbleFragment so that its pager scale reset also runs.
        if (currentFragment instanceof ImageFontBubbleFragment) {
            hideBubbleFragment();
        } else {
            hideFragment(currentFragment);
        }
    }

    private void restorePanelLayout() {
        // The tool panel must be visible before enableHorizonScroll runs, because that method
        // refuses to unlock paging while the panel is hidden.
        operatePanel.setVisibility(View.VISIBLE);
        enableHorizonScroll();
        PanelAnimator.slideDown(topToolBar);
    }

    private void showCropButton() {
        findViewById(R.id.take_image_edit_crop).setVisibility(View.VISIBLE);
    }

    private boolean isFragmentBusy() {
        // True while the current page has a selected element, and paging stays locked while it is.
        ImageEditFragment fragment = getCurrentEditFragment();
        if (fragment != null) {
            return fragment.hasSelectedElement();
        }
        return false;
    }

    private void hidePanelLayout() {
        disEnableHorizonScroll();
        operatePanel.setVisibility(View.INVISIBLE);
        PanelAnimator.slideUp(topToolBar);
    }

    private void hideCropButton() {
        findViewById(R.id.take_image_edit_crop).setVisibility(View.INVISIBLE);
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while any effect fragment reports a selectable effect. Otherwise it
        // closes the current panel if one is visible, and only with no panel open does it cancel
        // and leave.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseEffectFragment) {
                boolean effectSelectable = ((BaseEffectFragment) fragment).isEffectSelectable();
                if (effectSelectable) {
                    return;
                }
            }
        }
        if (currentFragment != null && currentFragment.isVisible()) {
            hideCurrentPanel();
        } else {
            finishWithCancel();
            super.onBackPressed();
        }
    }

    private void clearCacheIfEdit() {
        // The snapshot is taken on the calling thread and each asset's cache is cleared on a
        // background thread; an exception stops the remaining clears and is caught.
        if (getIntent().getBooleanExtra(EXTRA_IS_EDIT, false)) {
            final Collection<EditPhotoAsset> assets = pagerAdapter.getAssetsSnapshot().values();
            if (assets == null) {
                return;
            }
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (EditPhotoAsset asset : assets) {
                            asset.clearCache();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // Resources are released right after the finish request instead of waiting for onDestroy,
        // which calls releaseResources again.
        super.finish();
        releaseResources();
        DebugLogger.logWithTag(TAG, "finish===>" + System.currentTimeMillis());
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected void onDestroy() {
        DebugLogger.logWithTag(TAG, "页面结束===>" + System.currentTimeMillis());
        super.onDestroy();
        dismissWaitingProgress();
        reportPageDisappear();
        releaseResources();
    }

    private void releaseResources() {
        // Called from both finish and onDestroy; the music panel is nulled after stopping, so the
        // second call skips it.
        dismissFilterDialog();
        if (musicPlayerPanel != null) {
            musicPlayerPanel.stopMusic();
            musicPlayerPanel = null;
        }
        if (pageChangeCallback != null && viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        if (currentFilter != null) {
            currentFilter = null;
        }
        if (filterByPage != null) {
            filterByPage.clear();
        }
        assetInfoList.clear();
        readyFragments.clear();
        if (viewPager != null) {
            pagerAdapter.release();
        }
        PreloadManager2.getInstance().release();
    }

    private void dismissFilterDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void reportPageDisappear() {
        // Measured on the elapsed-realtime clock, so changes to the wall clock do not affect the
        // duration.
        long duration = SystemClock.elapsedRealtime() - startElapsedTime;
        Map<String, Object> props = new HashMap<>();
        props.put("duration", duration);
        logEvent("pageDisappear", props);
    }

    public void disEnableHorizonScroll() {
        if (viewPager != null) {
            viewPager.setUserInputEnabled(false);
        }
    }

    public void enableHorizonScroll() {
        // Paging is unlocked only when the tool panel is visible and the current page has no
        // selected element; either condition on its own keeps it locked.
        if (operatePanel != null) {
            if (operatePanel.getVisibility() != View.VISIBLE) {
                return;
            }
        }
        if (isFragmentBusy()) {
            return;
        }
        if (viewPager != null) {
            viewPager.setUserInputEnabled(true);
        }
    }

    public float getViewPagerScale() {
        return PanelAnimator.getScale();
    }

    public boolean needCreateSame() {
        // True when a create-same helper exists and reports itself valid.
        return createSameHelper != null && createSameHelper.isValid();
    }

    public void onLoadCreateSameMaterial() {
        // Entry point for loading create-same material; the waiting dialog stays up until
        // onCreateSameMaterialLoaded runs.
        if (createSameHelper == null || !createSameHelper.isValid()) {
            return;
        }
        hideNewMaterialTips();
        showWaitingProgress();
        DebugLogger.logWithTag(TAG, "<> onLoadCreateSameMaterial showWaitingProgressbar ");
        createSameHelper.load(this::onCreateSameMaterialLoaded);
    }

    private Object onCreateSameMaterialLoaded(Object data) {
        // Dispatches on the loaded type. A filter is applied and the filter panel opened; a
        // template is applied without undo and its panel opened on it; an effect is applied and
        // the filter panel opened in create-same mode.
        DebugLogger.logWithTag(TAG, "<> onLoadCreateSameMaterial dismissWaitingProgressbar ");
        dismissWaitingProgress();
        if (data == null) {
            return null;
        }
        if (data instanceof FilterMaterial) {
            FilterMaterial filterMaterial = (FilterMaterial) data;
            FilterApplyParams filterApplyParams = new FilterApplyParams();
            filterApplyParams.setMaterial(filterMaterial);
            // The default value is multiplied by 10 and truncated to an int, the inverse of
            // applyFilter's divide by 10, so a default of 0.75 gives 7.
            filterApplyParams.setIntensity((int) (filterMaterial.getDefaultValue() * 10));
            applyFilter(filterApplyParams);
            showFilterPanel();
        } else if (data instanceof PictureTemplateMaterial) {
            PictureTemplateMaterial picTemplateMaterial = (PictureTemplateMaterial) data;
            applyTemplateMaterial(new BizPicTemplateMaterial(picTemplateMaterial, ""), false);
            showPictureTemplatePanel(picTemplateMaterial);
        } else if (data instanceof EffectMaterial) {
            EffectMaterial filterMaterial = (EffectMaterial) data;
            FilterApplyParams filterApplyParams = new FilterApplyParams();
            // The effect is rebuilt as a FilterMaterial by parsing its toString output with
            // fastjson.
            filterApplyParams.setMaterial(JSON.parseObject(filterMaterial.toString(), FilterMaterial.class));
            filterApplyParams.setIntensity((int) (filterMaterial.getDefaultValue() * 10));
            applyEffect(filterApplyParams);
            showSameFilterPanel();
        }
        return null;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Every launch from this page is recorded in ActivityStore.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // Recorded before the call here, unlike the two overrides above.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    private ImageEditFragment getCurrentEditFragment() {
        // Callers treat a null result as the current item having no edit fragment yet.
        return pagerAdapter.getFragment(viewPager.getCurrentItem());
    }

    public void onLoadFinish(long loadTime) {
        // Called as each page finishes loading; it adds that page's load time to the total. When
        // the count reaches exactly the asset count, it waits 100 ms on an IO thread, samples
        // process memory and sends loadAssets, so with three assets the report fires on the third
        // call only.
        this.totalLoadTime += loadTime;
        loadedCount.getAndAdd(1);
        if (loadedCount.get() == editPhotoAssets.size()) {
            VExecutorManager.INSTANCE.io().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String memoryInfo = MemoryUtils.getProcessMemoryJson(getApplicationContext()).toString();
                    reportLoadAssets(memoryInfo);
                }
            });
        }
    }

    private void reportLoadAssets(String memoryInfo) {
        Map<String, Object> props = new HashMap<>();
        props.put("count", editPhotoAssets.size());
        props.put("assets", JSON.toJSONString(assetInfoList));
        props.put("memoryInfo", memoryInfo);
        props.put("loadTime", totalLoadTime);
        EditTracker.trackEvent("loadAssets", "photo_edit", props);
    }

    /**
     * Holds fragment toString values, so a fragment that calls fragmentReady twice counts once.
     */
    private volatile List<String> readyFragments = new ArrayList<>(6);

    public void fragmentReady(Fragment fragment) {
        // Only logs, once the number of distinct ready fragments equals the asset count.
        if (!readyFragments.contains(fragment.toString())) {
            readyFragments.add(fragment.toString());
        }
        if (readyFragments.size() == editPhotoAssets.size()) {
            DebugLogger.logWithTag(TAG, "allReady");
        }
    }

    @Override
    public void applyFilter(FilterApplyParams params) {
        // With no pager the call targets page 0; with no fragment for that page nothing happens.
        final int currentItem = viewPager != null ? viewPager.getCurrentItem() : 0;
        ImageEditFragment currentFragment = null;
        if (pagerAdapter != null) {
            currentFragment = pagerAdapter.getFragment(currentItem);
        }

        if (currentFragment == null) {
            return;
        }

        // Params with a material are a new filter choice: stored as current and as this page's
        // filter, and added to the used list unless it is the original filter. The filter then
        // goes to every page when apply-to-all is on, or to this page otherwise.
        if (params.getMaterial() != null) {
            currentFilter = params;
            filterByPage.put(currentItem, params);
            FilterMaterial material = params.getMaterial();
            if (material.getEffectId() != FilterMaterial.ORIGINAL_FILTER_EFFECT_ID) {
                if (containsMaterial(usedFilterMaterials, material)) {
                    removeMaterialById(usedFilterMaterials, material);
                }
                usedFilterMaterials.addLast(material);
            }

            if (filterApplyToAll) {
                applyFilterToAll();
            } else {
                currentFragment.onFilterSelected(params);
            }
        } else {
            // Params without a material only change intensity, scaled down by 10, so 8 becomes
            // 0.8.
            currentFragment.onFilterIntensityChanged(params.getIntensity() / 10f);
        }
    }

    private void removeMaterialById(List<Material> materials, Material current) {
        // Removes only the first entry whose id matches, which under the move-to-end rule is the
        // only one.
        for (int i = 0; i < materials.size(); i++) {
            Material item = materials.get(i);
            if (current.getEffectId() == item.getEffectId()) {
                materials.remove(item);
                break;
            }
        }
    }

    private boolean containsMaterial(List<Material> materials, Material current) {
        // Linear scan by effect id.
        for (Material item : materials) {
            if (item.getEffectId() == current.getEffectId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void applyEffect(FilterApplyParams params) {
        // Follows applyFilter's pattern for the effect layer. A material makes a new selection,
        // spread to every page while effectApplyToAll is set. Without a material, the effect pair,
        // if present, changes one named parameter on the current page. Effects are not tracked per
        // page or as used.
        int currentItem = viewPager != null ? viewPager.getCurrentItem() : 0;
        ImageEditFragment currentFragment = null;
        if (pagerAdapter != null) {
            currentFragment = pagerAdapter.getFragment(currentItem);
        }

        if (currentFragment == null) {
            return;
        }

        if (params.getMaterial() != null) {
            currentEffect = params;
            if (effectApplyToAll) {
                applyEffectToAll();
            } else {
                currentFragment.onEffectSelected(params);
            }
        } else {
            Pair<String, Float> pair = params.getEffectPair();
            if (pair != null) {
                currentFragment.onEffectParamChanged(pair.first, pair.second);
            }
        }
    }

    private boolean applyFilterToAll() {
        // Spreads the current filter to all pages only when a selection exists with index 0 or
        // above, and then tracks the page count; the warning check runs either way.
        boolean applied = false;
        if (currentFilter != null && currentFilter.getIndex() >= 0) {
            pagerAdapter.setFilter(currentFilter);
            applied = true;
            Map<String, Object> props = new HashMap<>();
            props.put("count", pagerAdapter.getItemCount());
            EditTracker.trackCapture("applyFilterToAll", props);
        }
        showApplyToAllWarning(applied);
        return applied;
    }

    private boolean applyEffectToAll() {
        // Applies the same rule to the effect selection, without a tracking event.
        boolean applied = false;
        if (currentEffect != null && currentEffect.getIndex() >= 0) {
            pagerAdapter.setEffect(currentEffect);
            applied = true;
        }
        showApplyToAllWarning(applied);
        return applied;
    }

    private void showApplyToAllWarning(boolean applied) {
        // The dialog is shown only when something was applied and the adapter reports unsaved
        // changes; its button handler is empty, so the button only dismisses it.
        if (pagerAdapter.hasUnsavedChanges() && applied) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("应用到全部后，滤镜对包含的gif图不会生效");
            builder.setPositiveButton("我知道了", ImageEditActivity::onApplyDialogConfirm);
            builder.show();
        }
    }

    public boolean isCurrentShowing(ImageEditFragment fragment) {
        // Lets a page fragment check whether it is the one under the pager's current item.
        return getCurrentEditFragment() == fragment;
    }

    private static void onApplyDialogConfirm(DialogInterface dialogInterface, int which) {
    }

    private void initBubbleFragment() {
        // Creates the text panel once and binds it to the decoration view of whichever page is
        // current when the panel asks; the editing callback hides the current panel.
        if (bubbleFragment == null) {
            bubbleFragment = ImageFontBubbleFragment.newInstance("photo_edit");
            bubbleFragment.bindContainer(new FontFragment.ContainerProvider() {
                @Override
                public DecorationElementContainerView getContainerView() {
                    return pagerAdapter.getDecorationView(viewPager.getCurrentItem());
                }

                @Override
                public void setEditing(boolean editing) {
                    hideCurrentPanel();
                }
            });
        }
    }

    private void postPageIndicatorUpdate(int position) {
        // Posted to the toolbar so the indicator reads the pager's settled current item.
        topToolBar.post(() -> updatePageIndicator(position));
    }

    private void updatePageIndicator(int position) {
        // With one page the counter is hidden. With more, it shows position + 1 over the count:
        // index 2 of 5 shows 3/5 with both arrows enabled, index 0 disables previous and the last
        // index disables next.
        if (pagerAdapter.getItemCount() > 1) {
            topToolBar.showCenterView();
            countIndicator.setText((position + 1) + "/" + pagerAdapter.getItemCount());
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == 0) {
                previousButton.setEnabled(false);
                nextButton.setEnabled(true);
            } else if (currentItem == pagerAdapter.getItemCount() - 1) {
                previousButton.setEnabled(true);
                nextButton.setEnabled(false);
            } else {
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
        } else {
            topToolBar.hideCenterView();
        }
    }


    /**
     * On each page change, the indicator is refreshed and the text panel is created if missing.
     * The tool panel's front-click, tag-click and tap-touch listeners are then pointed at the new
     * page's fragment, so panel actions reach the visible page. A page without a fragment yet
     * leaves the old listeners in place.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            postPageIndicatorUpdate(position);
            ImageEditFragment fragment = pagerAdapter.getFragment(position);
            if (fragment != null) {
                initBubbleFragment();
                if (fragment != null && operatePanel != null) {
                    operatePanel.setPanelFrontClickListener(fragment);
                    operatePanel.setOnTagClickListener(fragment);
                    operatePanel.setOnTapTouchListener(fragment);
                }
            }
        }
    };

}
