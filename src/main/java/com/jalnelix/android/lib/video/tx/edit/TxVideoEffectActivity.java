/*
 * The video edit screen: it checks that a video editor and video info exist, then lets the user
 * switch between a default mode and filter, sticker or subtitle-bubble edit modes, each backed by
 * a lazily created fragment. The editMode and currentFragment fields are the shared state that the
 * click handlers, back handling, playback callbacks and tracking all read. Tapping next hands the
 * sticker overlay views and bubble subtitles to the Tencent editor as paster and subtitle lists,
 * then opens TxCoverActivity with request code 1000. onActivityResult either finishes with the
 * cover page's result or restores the editable preview. Page appear and disappear events, with the
 * time spent in each mode, are reported through EventTracker.
 */
package com.jalnelix.android.lib.video.tx.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.ugc.TXVideoEditConstants;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.video.base.util.EventTracker;
import com.jalnelix.android.lib.video.base.util.VideoCoreLogUtil;
import com.jalnelix.android.lib.video.tx.R;
import com.jalnelix.android.lib.video.tx.common.bean.BeautyParams;
import com.jalnelix.android.lib.video.tx.common.bean.BeautyParamsListener;
import com.jalnelix.android.lib.video.tx.common.ugccommon.DialogUtils;
import com.jalnelix.android.lib.video.tx.common.utils.DensityUtil;
import com.jalnelix.android.lib.video.tx.common.utils.DraftEditer;
import com.jalnelix.android.lib.video.tx.common.view.BeautySettingPanel;
import com.jalnelix.android.lib.video.tx.cover.CoverManager;
import com.jalnelix.android.lib.video.tx.cover.TxCoverActivity;
import com.jalnelix.android.lib.video.tx.edit.bubble.SubtitleManager;
import com.jalnelix.android.lib.video.tx.edit.bubble.TxBubbleFragment;
import com.jalnelix.android.lib.video.tx.edit.bubble.utils.BubbleLayerHelper;
import com.jalnelix.android.lib.video.tx.edit.common.widget.layer.TCLayerViewGroup;
import com.jalnelix.android.lib.video.tx.edit.filter.FilterAnimationSwitchView;
import com.jalnelix.android.lib.video.tx.edit.filter.FilterController;
import com.jalnelix.android.lib.video.tx.edit.filter.TxStaticFilterFragment;
import com.jalnelix.android.lib.video.tx.edit.paster.TCPasterFragment;
import com.jalnelix.android.lib.video.tx.edit.paster.PasterInfo;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.configcenter.ConfigCenter;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import framework.paster.AnimatedPasterElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短视频编辑页
 */
public class TxVideoEffectActivity extends TxVideoPreviewActivity
        implements View.OnClickListener {

    /**
     * Created in initViews from the top bar, video area and editor container; setEditMode calls
     * applyLayout with the mode being entered and restoreLayout with the mode being left.
     */
    public BubbleLayerHelper bubbleLayerHelper;
    /**
     * Shown only when the config center returns non-empty text; switchFragment hides it while an
     * edit fragment is open, and reportDisappear shows it again.
     */
    private TextView textIconView;
    private FrameLayout textContainer;

    /**
     * Values used are -1 (default), 4 (filter), 5 (sticker) and 6 (bubble), as set by onClick and
     * openBubbleEditor; back handling and disappear tracking branch on it.
     */
    private int editMode = -1; // 当前编辑模式
    private View topBarLayout;   // 顶部导航
    private View videoContentView;   // 视频区域
    private View editerContainer; // 滤镜和气泡控件
    private View editerBackLayout;   // 返回
    private View completeButton; // 下一步
    private ViewGroup pasterContainer; //  贴纸
    /**
     * Its element list drives sticker visibility, the material ids sent with the next-step event,
     * and the paster lists handed to the editor in collectPasterData.
     */
    private RuleLineElementContainerView stickerContainerView;
    private View filterButton; // 滤镜
    private BeautySettingPanel beautyPanel;
    private FilterAnimationSwitchView filterSwitchView;
    private FilterController filterController;
    /**
     * Keeps the last filter bitmap and mix level reported by the beauty panel callbacks.
     */
    private BeautyParams beautyParams = new BeautyParams();
    private View subtitleButton; // 文字贴纸
    private View pasterButton;   // 贴纸
    /**
     * The fragment now shown, or null in default mode; it receives preview-time and play-state
     * callbacks, and reportDisappear clears it.
     */
    private BaseEffectFragment currentFragment;
    /**
     * The three effect fragments are each created once on first use and reused, with later
     * switches only hiding and showing them.
     */
    private BaseEffectFragment filterFragment;
    private BaseEffectFragment pasterFragment;
    private BaseEffectFragment bubbleFragment;
    /**
     * Reset by buildEventName whenever a fragment is switched to; logPageDisappear measures the
     * time spent in a mode from it.
     */
    private long pageStartTime;   // 当前页面展示的开始时间
    private TCLayerViewGroup bubbleContainer;

    /**
     * Config key whose text, when non-empty, becomes the label of textIconView.
     */
    private static final String textIconConfigKey = "wdbVideoCreatorTextIcon";
    private String textIconValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature are set before super.onCreate and setContentView,
        // because the platform requires window features to be requested before content is added.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_effect);
        // videoEditer and editManager come from the superclass; if either is missing, the page
        // shows a toast and finishes before any view is looked up.
        if (videoEditer == null || editManager.getVideoInfo() == null) {
            Toast.makeText(this, getResources().getString(R.string.tc_video_effect_activity_status_is_abnormal_finish_editing), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // initViews must run first, because initTextIcon and initBubbleLayers use the fields it
        // assigns.
        initViews();
        initTextIcon();
        initBubbleLayers();
        startPreview();
    }

    private void initTextIcon() {
        // A synchronous config read; null or empty text hides the icon.
        String text = ConfigCenter.getInstance().getConfigSync(this, textIconConfigKey, String.class);
        if (!TextUtils.isEmpty(text)) {
            textIconValue = text;
            textIconView.setVisibility(View.VISIBLE);
            textIconView.setText(text);
            // Posting defers the margin math until after layout, when both views have real widths
            // instead of 0.
            textIconView.post(new Runnable() {
                @Override
                public void run() {
                    int containWidth = textContainer.getWidth();
                    int txtWidth = textIconView.getWidth();
                    boolean flag = (containWidth > txtWidth);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textIconView.getLayoutParams();
                    int dp40 = DensityUtil.dip2px(TxVideoEffectActivity.this, 40);
                    // Both branches set leftMargin to dp40 + (containWidth - txtWidth) / 2, which
                    // puts the text's center 40dp plus half the container width from the left
                    // edge. For example, with containWidth 300 and txtWidth 200 the margin is dp40
                    // + 50; with 300 and 400 it is dp40 - 50.
                    if (flag) {
                        int right = (containWidth - txtWidth) / 2;
                        params.leftMargin = dp40 + right;
                    } else {
                        int right = (txtWidth - containWidth) / 2;
                        params.leftMargin = dp40 - right;
                    }
                    textIconView.setLayoutParams(params);
                }
            });
        } else {
            textIconView.setVisibility(View.GONE);
        }
    }

    private void initBubbleLayers() {
        // Sizes the bubble layer from the video dimensions held by VideoEditManager, passing
        // height first and then width.
        bubbleContainer.initLayerSize(VideoEditManager.getInstance().getVideoHeight(), VideoEditManager.getInstance().getVideoWidth());
    }

    @Override
    public FrameLayout getVideoContainer() {
        // The frame that the base preview class renders the video into.
        return (FrameLayout) findViewById(R.id.editer_fl_video);
    }

    private void initViews() {
        textIconView = findViewById(R.id.tv_icon);
        textContainer = findViewById(R.id.text_container);
        topBarLayout = findViewById(R.id.top_bar_layout);
        videoContentView = findViewById(R.id.video_content);
        editerContainer = findViewById(R.id.editer_fl_container);
        // Built here because it needs the three views looked up just above.
        bubbleLayerHelper = new BubbleLayerHelper(topBarLayout, videoContentView, editerContainer);
        editerBackLayout = findViewById(R.id.editer_back_ll);
        editerBackLayout.setOnClickListener(this);
        completeButton = findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);
        filterButton = findViewById(R.id.tv_filter);
        filterButton.setOnClickListener(this);
        subtitleButton = findViewById(R.id.tv_subtitle);
        subtitleButton.setOnClickListener(this);
        bubbleContainer = findViewById(R.id.bubble_container);
        pasterButton = findViewById(R.id.tv_paster);
        pasterButton.setOnClickListener(this);
        pasterContainer = findViewById(R.id.editer_paster_container);
        stickerContainerView = findViewById(R.id.paster_container);
        beautyPanel = findViewById(R.id.beauty_panel_layout);
        filterSwitchView = findViewById(R.id.filter_switch_view);
    }

    private void initFilterPanel() {
        // On every swipe, a non-null left filter sets the filter state to 1 and a null one sets it
        // to 0. Both filters, their levels and the split ratio then go to the editor for a blended
        // preview.
        filterSwitchView.setFilterSwitchListener(new FilterAnimationSwitchView.FilterSwitchListener() {
            @Override
            public void onFilterSwitch(Bitmap leftFilter, float leftLevel, Bitmap rightFilter, float rightLevel, float ratio) {
                if (leftFilter != null) {
                    VideoEditManager.getInstance().setFilterState(1);
                } else {
                    VideoEditManager.getInstance().setFilterState(0);
                }
                videoEditer.setFilter(leftFilter, leftLevel, rightFilter, rightLevel, ratio);
            }
        }).setBeautyPanel(beautyPanel);
        // Starts the panel on its filter tab with index 0 selected, in both the panel and the
        // switch view, so the two agree.
        beautyPanel.showFilterPanel();
        beautyPanel.setCurrentFilterIndex(0);
        filterSwitchView.selectFilter(0);
        beautyPanel.setBeautyParamsChangeListener(new BeautyParamsListener() {
            @Override
            public void onBeautyParamsChange(BeautyParams beautyParams, int actionType) {
                // Action 5 means a filter was chosen. It syncs the switch view, stores the bitmap,
                // applies it, and sets the ratio as level / 10, so a level of 5 gives 0.5f.
                if (actionType == 5) {
                    filterSwitchView.selectFilter(beautyParams.filterIndex);
                    TxVideoEffectActivity.this.beautyParams.mFilterBmp = beautyParams.mFilterBmp;
                    if (beautyParams != null && beautyParams.mFilterBmp != null) {
                        VideoEditManager.getInstance().setFilterState(1);
                    } else {
                        VideoEditManager.getInstance().setFilterState(0);
                    }
                    VideoEditManager.getInstance().getVideoEditer().setFilter(beautyParams.mFilterBmp);
                    VideoEditManager.getInstance().getVideoEditer().setSpecialRatio(beautyPanel.getFilterLevel(filterSwitchView.getCurrentIndex()) / 10.0f);
                    if (beautyParams.isClick) {
                        filterSwitchView.onFilterClick();
                    }
                    // 上报
                    HashMap<String, Object> params = new HashMap<>(1);
                    // The tracked material is the filter name at the chosen index of the panel's
                    // filter array.
                    params.put("material", beautyPanel.getBeautyFilterArr()[beautyParams.filterIndex]);
                    WDUT.trackClickEvent("add_filter", params);
                } else if (actionType == 6) { // 调节滤镜程度
                    TxVideoEffectActivity.this.beautyParams.mFilterMixLevel = beautyParams.mFilterMixLevel;
                    VideoEditManager.getInstance().getVideoEditer().setSpecialRatio(beautyParams.mFilterMixLevel / 10.0f);
                }
            }
        });
        filterSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the switch view leaves every edit mode except bubble mode (6); in
                // default mode it does nothing.
                if (editMode != -1 && editMode != 6) {
                    exitEditMode();
                }
            }
        });
        // The controller drives the filter apply callback set in showFilterFragment and the
        // onExitFilterMode call made when leaving filter mode.
        filterController = new FilterController(beautyPanel, filterSwitchView);
    }

    @Override
    public void previewAtTime(long timestamp) {
        super.previewAtTime(timestamp);
        // Forwards the preview time to the open fragment so its own timeline can follow.
        if (currentFragment != null) {
            currentFragment.previewAtTime(timestamp);
        }
    }

    @Override
    public void onPlayStateChanged(int state) {
        // State 1 (start) is posted to the UI thread; states 2 (pause) and 3 (stop) call the
        // fragment directly on the calling thread.
        if (state == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null) {
                        currentFragment.onPlayStart();
                    }
                }
            });
        } else if (state == 2) {
            if (currentFragment != null) {
                currentFragment.onPlayPause();
            }
        } else if (state == 3) {
            if (currentFragment != null) {
                currentFragment.onPlayStop();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, and a null listener shows that
        // initFilterPanel has not run yet, so the panel is set up only once.
        if (beautyPanel.getBeautyChangeListener() == null) {
            initFilterPanel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases animated sticker elements after the base class has torn down.
        releaseAnimatedPasters();
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
        // Only while playState is 1 or 2. The bubble fragment gets progress relative to the cut
        // start, so progress 5000 with cutStartTime 2000 gives 3000.
        if (playState == 2 || playState == 1) {
            if (bubbleFragment != null) {
                ((TxBubbleFragment) bubbleFragment).updateProgress(progress - cutStartTime);
            }
        }
    }

    private void showFilterFragment() {
        if (filterFragment == null) {
            filterFragment = new TxStaticFilterFragment();
        }
        switchFragment(filterFragment, "filter_fragment");
        // A new apply callback replaces the previous one each time the filter fragment is shown.
        filterController.setApplyCallback(new FilterController.FilterApplyCallback() {
            @Override
            public void onApply() {
                filterSwitchView.applyCurrentFilter();
            }
        });
    }

    private void showBubbleFragment() {
        if (bubbleFragment == null) {
            bubbleFragment = new TxBubbleFragment();
        }
        switchFragment(bubbleFragment, "bubble_fragment");
    }

    private void switchFragment(BaseEffectFragment fragment, String tag) {
        // Hides the config text icon while any edit fragment is open; reportDisappear restores it.
        if (textIconView != null && textIconView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(textIconValue)) {
            textIconView.setVisibility(View.GONE);
        }
        // The appear event is logged and pageStartTime reset before the same-fragment check, so
        // re-selecting the open fragment still logs an appear event.
        buildEventName(tag);   // 打点

        // Re-selecting the open fragment builds no transaction.
        if (fragment == currentFragment) { // 如果已经存在，则返回
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The sticker fragment slides in from the bottom into its own container; the other
        // fragments go into editer_fl_container and make the video area visible.
        final boolean isPaster = fragment instanceof TCPasterFragment; // 贴纸做特殊处理
        if (isPaster) {
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        }
        if (currentFragment != null) {
            // Hiding the previous fragment instead of removing it keeps its state for the next
            // time it is shown.
            transaction.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            if (!isPaster) {
                transaction.add(R.id.editer_fl_container, fragment, tag);
                videoContentView.setVisibility(View.VISIBLE);
            } else {
                transaction.add(R.id.editer_paster_container, fragment, tag);
            }
        } else {
            transaction.show(fragment);
        }
        currentFragment = fragment;
        // commitAllowingStateLoss avoids the exception a commit after state saving would throw;
        // the commit is applied asynchronously.
        transaction.commitAllowingStateLoss();
        // When the bubble fragment opens with no subtitle material chosen yet, it is asked to
        // create a default bubble.
        if (currentFragment instanceof TxBubbleFragment && TextUtils.isEmpty(SubtitleManager.getInstance().getSubtitleMaterial())) {
            ((TxBubbleFragment) currentFragment).initDefaultBubble();
        }
    }

    public void reportDisappear() {
        // Shows the text icon again, logs the disappear event for the current editMode, hides the
        // open fragment and clears currentFragment; editMode itself is not changed here.
        if (textIconView != null && textIconView.getVisibility() == View.GONE && !TextUtils.isEmpty(textIconValue)) {
            textIconView.setVisibility(View.VISIBLE);
        }
        logPageDisappear(editMode);
        // In default mode no fragment is open, so only the icon and tracking steps run.
        if (currentFragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        currentFragment = null;
        transaction.commitAllowingStateLoss();
    }

    /**
     * Public exit path that hides the fragment, restores the layout for the current editMode and
     * shows the bottom bar again. It does not reset editMode, and it makes stickers visible only
     * when isDelete is true.
     */
    public void exitToDefaultMode(boolean isDelete) {
        reportDisappear();
        bubbleLayerHelper.restoreLayout(editMode);
        findViewById(R.id.text_filter_layout).setVisibility(View.VISIBLE);
        if (isDelete) {
            updatePasterVisibility(true);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editer_back_ll) {
            handleBackAction();
        } else if (id == R.id.btn_complete) {
            // 打点
            HashMap<String, Object> params = new HashMap<>(3);
            // Tracking payload: joined sticker ids, the filter name at the switch view's current
            // index, and the subtitle material and its ids.
            params.put("sticker_material", getStickerMaterialIds());
            params.put("filter_material", beautyPanel.getBeautyFilterArr()[filterSwitchView.getCurrentIndex()]);
            params.put("subtitle_material", SubtitleManager.getInstance().getSubtitleMaterial());
            params.put("subtitle_material_ids", SubtitleManager.getInstance().getSubtitleMaterialIds());
            WDUT.trackClickEvent("nextStep", params);
            // 编辑保存
            EventTracker.track("editSave");

            // Stickers must be collected while their overlay views still hold them;
            // collectPasterData then hides those views because the editor draws the stickers from
            // that point on.
            collectPasterData();   // 收集贴纸数据
            stopPlayback();  // 停止预览
            goToCoverPage();
        } else if (id == R.id.tv_filter) {
            WDUT.trackClickEvent("filter");
            showFilterFragment();
            // Filter mode sets editerContainer to GONE after the fragment is added to it, leaving
            // the switch view and beauty panel visible.
            setEditMode(4);
        } else if (id == R.id.tv_paster) {
            WDUT.trackClickEvent("sticker");
            // Sticker mode is set before the fragment is shown; showPasterFragment makes the
            // paster container visible.
            setEditMode(5);
            showPasterFragment();
        } else if (id == R.id.tv_subtitle) {
            WDUT.trackClickEvent("subtitle");
            openBubbleEditor();
        }
    }

    public void openBubbleEditor() {
        // Passes the cut start time, cast to int, to the base class's convertCode before entering
        // bubble mode.
        convertCode((int) cutStartTime);
        setEditMode(6);
        showBubbleFragment();
    }

    private void goToCoverPage() {
        // Builds the subtitle list from the bubble layer. The subtitle count is stored as 0 for a
        // null or empty list, and the list is set on the editor before the cover page opens.
        setPageType("push");
        // 合成编辑页面气泡数据
        List<TXVideoEditConstants.TXSubtitle> subtitles = SubtitleManager.getInstance().buildSubtitleList(bubbleContainer);
        if (subtitles != null && subtitles.size() > 0) {
            VideoEditManager.getInstance().setSubtitleCount(subtitles.size());
        } else {
            VideoEditManager.getInstance().setSubtitleCount(0);
        }
        videoEditer.setSubtitleList(subtitles);
        // 封面模块刷新数据
        CoverManager.getInstance().refreshData();
        VideoCoreLogUtil.d("edit to cover Activity");
        Intent intent = new Intent(this, TxCoverActivity.class);
        // Forwards resolution (default -1), type (default 4) and the editor path from this page's
        // own intent; the result comes back under request code 1000.
        intent.putExtra("resolution", getIntent().getIntExtra("resolution", -1));
        intent.putExtra("type", getIntent().getIntExtra("type", 4));
        intent.putExtra("key_video_editer_path", getIntent().getStringExtra("key_video_editer_path"));
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 only restarts the preview. From the cover page (1000), a cancel or OK
        // result is passed on and this page finishes.
        if (requestCode == 1001) {
            initPreview();
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_CANCELED) { // 返回
                setResult(resultCode);
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode, data);
                finish();
            } else if (resultCode == 1002) {
                initPreview();
                updatePasterVisibility(true);
                videoEditer.setSubtitleList(null);
                videoEditer.setPasterList(null);
                videoEditer.setAnimatedPasterList(null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    private void handleBackAction() {
        setPageType("back");
        // In bubble mode the back press goes to the bubble fragment, which relies on
        // currentFragment being that fragment. Default mode asks whether to cancel, and any other
        // mode returns to default.
        if (editMode == 6) {
            ((TxBubbleFragment) currentFragment).handleBack();
        } else if (editMode == -1) {
            showCancelDialog();
        } else {
            exitEditMode();
        }
    }

    private void showCancelDialog() {
        // The dialog has an empty title. The left button's listener does nothing, while the
        // confirm button stops playback, clears the filter and draft, returns RESULT_CANCELED and
        // finishes.
        DialogUtils.showDialog(this,
                "",
                getResources().getString(R.string.confirm_cancel_edit_content),
                getResources().getString(R.string.btn_cancel),
                getResources().getString(R.string.btn_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        stopPlayback();
                        resetBeautyFilter();
                        DraftEditer.getInstance().clear();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                },
                false);
    }

    private void resetBeautyFilter() {
        // Removes the filter bitmap and sets its ratio to 0, so the editor stops applying any
        // filter.
        VideoEditManager.getInstance().getVideoEditer().setFilter(null);
        VideoEditManager.getInstance().getVideoEditer().setSpecialRatio(0f);
    }

    private void setBeautyVisible(boolean flag) {
        beautyPanel.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void exitEditMode() {
        // Hides the fragment and logs its disappearance, switches to default mode, and then
        // replays the preview.
        reportDisappear();
        setEditMode(-1);
        replay();
    }

    private void setEditMode(int mode) {
        // lastMode is kept so that restoreLayout and the filter-exit call know which mode is being
        // left.
        int lastMode = editMode;
        editMode = mode;
        // Default mode returns early, so applyLayout runs only for the edit modes; modes other
        // than -1, 4, 5 and 6 reach only applyLayout.
        if (editMode == -1) { // 默认
            pasterContainer.setVisibility(View.GONE);
            bubbleLayerHelper.restoreLayout(lastMode);
            filterSwitchView.setVisibility(View.GONE);
            // Only leaving filter mode notifies the filter controller.
            if (lastMode == 4) {
                filterController.onExitFilterMode();
            }
            findViewById(R.id.text_filter_layout).setVisibility(View.VISIBLE);
            bubbleContainer.setEnableTouch(true);
            updatePasterVisibility(true);
            setPasterTouchEnabled(true);
            return;
        } else if (editMode == 4) { // 滤镜
            // Filter mode blocks touches on bubbles and stickers, clears sticker selection,
            // refreshes the bubble fragment and keeps playback running.
            filterSwitchView.setVisibility(View.VISIBLE);
            editerContainer.setVisibility(View.GONE);
            pasterContainer.setVisibility(View.GONE);
            bubbleContainer.setEnableTouch(false);
            notifyBubbleRefresh();
            clearPasterSelection();
            updatePasterVisibility(true);
            setPasterTouchEnabled(false);
            resumePlayback();
        } else if (editMode == 6) {  // 气泡
            // Bubble mode shows the editor container and hides the beauty panel and bottom bar;
            // sticker touch is left as it was.
            setBeautyVisible(false);
            editerContainer.setVisibility(View.VISIBLE);
            pasterContainer.setVisibility(View.GONE);
            filterSwitchView.setVisibility(View.GONE);
            updatePasterVisibility(true);
            clearPasterSelection();
            findViewById(R.id.text_filter_layout).setVisibility(View.GONE);
        } else if (editMode == 5) { // 贴纸
            // Sticker mode keeps stickers visible and touchable while hiding the editor container
            // and bottom bar.
            editerContainer.setVisibility(View.GONE);
            setBeautyVisible(false);
            filterSwitchView.setVisibility(View.GONE);
            updatePasterVisibility(true);
            setPasterTouchEnabled(true);
            findViewById(R.id.text_filter_layout).setVisibility(View.GONE);
        }
        bubbleLayerHelper.applyLayout(editMode);
    }

    private void updatePasterVisibility(boolean state) {
        // 没有贴纸时不处理
        if (stickerContainerView.getElementList().isEmpty()) {
            return;
        }
        // false would give INVISIBLE, which keeps the view's size; every call shown passes true.
        stickerContainerView.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
        adjustPasterLayout();
    }

    private void setPasterTouchEnabled(boolean state) {
        stickerContainerView.setEnableTouch(state);
    }

    private void showPasterFragment() {
        pasterContainer.setVisibility(View.VISIBLE);
        if (pasterFragment == null) {
            pasterFragment = new TCPasterFragment();
            // The element listener is attached once, together with the first creation of the
            // fragment.
            setupPasterListener();
        }
        stickerContainerView.unselectAll();
        switchFragment(pasterFragment, "paster_fragment");
    }

    private void setupPasterListener() {
        // 设置为false后不会自动取消贴纸选中状态
        stickerContainerView.setNeedAutoUnSelect(false);
        adjustPasterLayout();
        stickerContainerView.addElementListener(new DecorationElementContainerView.ElementListener() {
            @Override
            public void onElementTouch(StickerElement element, MotionEvent motionEvent) {
                // Touching any sticker clears all selections, because auto-unselect was turned off
                // just above.
                stickerContainerView.unselectAll();
            }

            @Override
            public void onSingleFingerMoveStart(StickerElement stickElement) {
                if (currentFragment != bubbleFragment) {  // 气泡不暂停播放
                    pausePlayback();
                }
            }

            @Override
            public void onSingleFingerMoveEnd(StickerElement stickElement) {
                if (currentFragment != bubbleFragment) {
                    resumePlayback();
                }
            }

            @Override
            public void onMultiFingerMoveStart(StickerElement stickElement) {
                if (currentFragment != bubbleFragment) {
                    pausePlayback();
                }
            }

            @Override
            public void onMultiFingerMoveEnd(StickerElement stickElement) {
                if (currentFragment != bubbleFragment) {
                    resumePlayback();
                }
            }

            @Override
            public void onElementUpdate(StickerElement stickElement) {
                // After a sticker changes, one editor frame is redrawn and the bubble fragment
                // refreshed.
                videoEditer.refreshOneFrame();
                notifyBubbleRefresh();
            }
        });
    }

    /**
     * Limits sticker editing to the area the video covers inside the view. For example, a
     * 1080x1600 view with 720x1280 video gives scaleX 1.5 and scaleY 1.25, so refWidth is 900, the
     * side margin is 90, and the edit area is 90, 0, 990, 1600.
     */
    private void adjustPasterLayout() {
        int videoHeigh = VideoEditManager.getInstance().getVideoHeight();
        int videoWidth = VideoEditManager.getInstance().getVideoWidth();
        // With unknown video size there is nothing to fit to; before layout the view size is 0, so
        // both scales are 0, they compare equal, and the method returns.
        if (videoHeigh == 0 || videoWidth == 0) {
            return;
        }
        int viewHeight = stickerContainerView.getHeight();
        int viewWidth = stickerContainerView.getWidth();

        float scaleX = (float) viewWidth / (float) videoWidth;
        float scaleY = (float) viewHeight / (float) videoHeigh;

        // With equal scales the video fills the view, and the existing edit area is kept.
        if (scaleX == scaleY)
            return;

        int left = 0;
        int top = 0;
        int right = viewWidth;
        int bottom = viewHeight;
        if (scaleX > scaleY) {
            int refWidth = (int) ((float) videoWidth * scaleY);
            int _left = (viewWidth - refWidth) / 2;
            left = _left;
            right = viewWidth - _left;
        } else {
            int refHeight = (int) ((float) videoHeigh * scaleX);
            int _top = (viewHeight - refHeight) / 2;
            top = _top;
            bottom = viewHeight - _top;
        }
        stickerContainerView.setEditArea(left, top, right, bottom);
    }

    public void clearPasterSelection() {
        if (stickerContainerView != null) {
            stickerContainerView.unselectAll();
        }
    }

    private void notifyBubbleRefresh() {
        if (bubbleFragment != null) {
            ((TxBubbleFragment) bubbleFragment).refresh();
        }
    }

    private void collectPasterData() {
        List<TXVideoEditConstants.TXAnimatedPaster> animatedPasterList = new ArrayList<>();
        List<TXVideoEditConstants.TXPaster> pasterList = new ArrayList<>();
        // 贴纸时间与视频区间对齐
        long endAndStartInterval = VideoEditManager.getInstance().getCutEndTime() - VideoEditManager.getInstance().getCutStartTime();
        for (StickerElement stickElement : stickerContainerView.getElementList()) {
            Rect rect = stickElement.getEditRect();
            // Only x, y and width are copied from the element's edit rect; height is not set.
            TXVideoEditConstants.TXRect txRect = new TXVideoEditConstants.TXRect();
            txRect.x = rect.left;
            txRect.y = rect.top;
            txRect.width = rect.width();

            if (stickElement instanceof AnimatedPasterElement) {
                TXVideoEditConstants.TXAnimatedPaster animatedPaster = new TXVideoEditConstants.TXAnimatedPaster();
                AnimatedPasterElement animatedPasterElement = (AnimatedPasterElement) stickElement;
                // The animated paster folder is the element's base folder plus its folder name
                // plus a path separator.
                animatedPaster.animatedPasterPathFolder = animatedPasterElement.pasterFolder + animatedPasterElement.pasterInfo.folderName + File.separator;
                animatedPaster.startTime = 0;
                animatedPaster.endTime = endAndStartInterval;
                animatedPaster.frame = txRect;
                animatedPaster.rotation = stickElement.getRotation();
                // Inserting at index 0 puts both output lists in reverse order of the element
                // list.
                animatedPasterList.add(0, animatedPaster);
            } else {
                TXVideoEditConstants.TXPaster txPaster = new TXVideoEditConstants.TXPaster();
                txPaster.pasterImage = stickElement.getElementBitmap();
                // A missing bitmap shows a toast, but the paster is still added to the list.
                if (null == txPaster.pasterImage) {
                    Toast.makeText(TxVideoEffectActivity.this, "合成贴纸异常", Toast.LENGTH_SHORT).show();
                }
                txPaster.startTime = 0;
                txPaster.endTime = endAndStartInterval;
                txPaster.frame = txRect;
                pasterList.add(0, txPaster);
            }
        }
        videoEditer.setAnimatedPasterList(animatedPasterList);
        if (animatedPasterList.size() > 0) {
            VideoEditManager.getInstance().setAnimatedPasterCount(animatedPasterList.size());
        } else {
            VideoEditManager.getInstance().setAnimatedPasterCount(0);
        }


        videoEditer.setPasterList(pasterList);
        // Once the editor holds the stickers, the overlay view is hidden.
        stickerContainerView.setVisibility(View.GONE);// 隐藏贴纸
    }

    /**
     * Joins material ids with "_", adding a separator before each element once the builder is
     * non-empty. Ids A, a null tag, then B give "A__B", while a null tag first and then B gives
     * just "B".
     */
    private String getStickerMaterialIds() {
        StringBuilder builder = new StringBuilder();
        for (StickerElement element : stickerContainerView.getElementList()) {
            if (!TextUtils.isEmpty(builder.toString())) {
                builder.append("_");
            }
            PasterInfo info = (PasterInfo) element.contentView.getTag();
            if (info != null) {
                builder.append(info.materialId);
            }
        }
        return builder.toString();
    }

    /**
     * stickerContainerView stays null when onCreate finished before initViews, so these helpers
     * return early in that case.
     */
    private void startAnimatedPasters() {
        if (stickerContainerView == null) {
            return;
        }
        for (StickerElement element : stickerContainerView.getElementList()) {
            if (element instanceof AnimatedPasterElement) {
                ((AnimatedPasterElement) element).start();
            }
        }
    }

    private void pauseAnimatedPasters() {
        if (stickerContainerView == null) {
            return;
        }
        for (StickerElement element : stickerContainerView.getElementList()) {
            if (element instanceof AnimatedPasterElement) {
                ((AnimatedPasterElement) element).pause();
            }
        }
    }

    private void releaseAnimatedPasters() {
        if (stickerContainerView == null) {
            return;
        }
        for (StickerElement element : stickerContainerView.getElementList()) {
            if (element instanceof AnimatedPasterElement) {
                ((AnimatedPasterElement) element).release();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the keyguard restricts input, neither the subtitle clearing nor the replay runs;
        // otherwise any subtitle list handed over by goToCoverPage is cleared from the editor.
        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
            videoEditer.setSubtitleList(null);
            boolean flag = currentFragment == null || currentFragment == bubbleFragment;
            // When the filter or sticker fragment is current, replay is skipped.
            if (flag) {
                replay();
            }
        }
        // Animated stickers are restarted on every resume and paused in onPause.
        startAnimatedPasters();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseAnimatedPasters();
    }

    private void buildEventName(String tag) {
        // Gives an event such as "editStickerPageAppear"; an unknown tag gives just "PageAppear".
        pageStartTime = System.currentTimeMillis();
        String pageName = "";
        if ("paster_fragment".equals(tag)) {
            pageName = "editSticker";
        } else if ("filter_fragment".equals(tag)) {
            pageName = "editFilter";
        } else if ("bubble_fragment".equals(tag)) {
            pageName = "editBubble";
        }
        EventTracker.track(buildPageName(pageName, "PageAppear"));
    }

    private void logPageDisappear(int mode) {
        // The duration is measured from the last buildEventName. Mode 4 reports
        // "editFilterPageDisappear", and default mode reports a bare "PageDisappear".
        long duration = System.currentTimeMillis() - pageStartTime;
        String tag = "";
        if (mode == 5) {// 贴纸
            tag = "editSticker";
        } else if (mode == 4) { // 滤镜
            tag = "editFilter";
        } else if (mode == 6) { // 气泡
            tag = "editBubble";
        }

        Map<String, Object> params = new HashMap<>();
        params.put("duration", duration);
        EventTracker.trackWithParams(buildPageName(tag, "PageDisappear"), params);
    }

    private String buildPageName(String pageName, String eventName) {
        // Plain concatenation of page name and event suffix.
        return String.format("%s%s", pageName, eventName);
    }

    @Override
    public String getPageName() {
        return "edit";
    }

    @Override
    public void finish() {
        super.finish();
        // ActivityStore is notified after each finish.
        ActivityStore.detectAppTask(this);
    }

    public boolean isSwitchAllowed() {
        // Always false.
        return false;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // ActivityStore is notified after each multi-activity start.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The two-argument startActivityForResult used by goToCoverPage passes through this
        // three-argument override, so opening the cover page is recorded too.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the two overrides above, this one records the start before calling super.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
