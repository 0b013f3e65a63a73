/*
 * Runs the video edit page: it shows the preview, opens the filter, sticker, subtitle, effect,
 * music and crop panels as fragments, and exports the result back to the caller. On creation it
 * either resumes state from the shared VideoEditor2 singleton, or prepares that singleton from the
 * intent (a template path or a VideoAssetImpl). It then restores stickers, subtitles and music on
 * a posted runnable. Operate-panel buttons go through setPageState and switchFragment, which track
 * one currentFragment and the matching view visibility. Edits live in VideoEditor2,
 * MediaStoryBoard and the view model's cut range. saveAndExit writes them out in order before
 * export, and the exit dialog rolls them back.
 */
package com.jalnelix.android.lib.media.video.ui.edit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.IBubbleInfo;
import com.jalnelix.android.lib.media.base.IPasterContext;
import com.jalnelix.android.lib.media.base.Pasters;
import com.jalnelix.android.lib.media.base.VideoAssetInfo;
import com.jalnelix.android.lib.media.base.flow.EditContext;
import com.jalnelix.android.lib.media.base.helper.DialogHelper;
import com.jalnelix.android.lib.media.base.helper.ViewSlideHelper;
import com.jalnelix.android.lib.media.base.ui.widget.CreateTopToolBar;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.effect.paster.TCPasterViewInfo;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.ugckit.MaterialLoader;
import com.jalnelix.android.lib.media.ugckit.EditTime;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.StoryCallback;
import com.jalnelix.android.lib.media.ugckit.VideoEditViewModel;
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.BubbleEditViewModel;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.ElementGesture;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerHelper;
import com.jalnelix.android.lib.media.ugckit.template.TemplateLoader;
import com.jalnelix.android.lib.media.ugckit.utils.PasterViewFactory;
import com.jalnelix.android.lib.media.ugckit.utils.VideoReportUtil;
import com.jalnelix.android.lib.media.ugckit.video.bean.MediaGenerateResult;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.FontFragment;
import com.jalnelix.android.lib.media.ugckit.view.NewMaterialTips;
import com.jalnelix.android.lib.media.ugckit.view.OperateCategoryListPanel;
import com.jalnelix.android.lib.media.ugckit.view.WaitingDialogManager;
import com.jalnelix.android.lib.media.ugckit.view.bubble.TCBubbleViewInfo;
import com.jalnelix.android.lib.media.ugckit.view.bubble.VideoFontBubbleFragment;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterPanel;
import com.jalnelix.android.lib.media.ugckit.view.music.MusicFragment;
import com.jalnelix.android.lib.media.ugckit.view.music.MusicPlayerPanel;
import com.jalnelix.android.lib.media.ugckit.view.paster.PasterFragment;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.StickerCanvas;
import com.jalnelix.android.lib.media.video.StickerViewInfoConverter;
import com.jalnelix.android.lib.media.video.common.ugccommon.UgcDialogs;
import com.jalnelix.android.lib.media.video.ui.edit.cutter.VideoCutterFragment;
import com.jalnelix.android.lib.media.video.ui.edit.filter.FilterFragment;
import com.jalnelix.android.lib.media.video.ui.edit.wdeffect.EffectPanelAnimator;
import com.jalnelix.android.lib.media.video.ui.edit.wdeffect.WdEffectFragment;
import com.jalnelix.android.lib.ut.WDUT;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.bubble.BubbleAnimator;
import melrelor.editor.EditSession;
import melrelor.editor.VideoEditor2;
import melrelor.overlay.BaseStickerElement;
import melrelor.overlay.CutoutStickerElement;
import melrelor.overlay.FontBubbleSticker;
import melrelor.overlay.GifStickerElement;

/**
 * 视频编辑特效界面
 */
public class VideoEffectActivity extends BaseVideoShowActivity
        implements FilterPanel.OnFilterApplyCallback {
    /**
     * Log tag, also used by DebugLogger calls in the preview callbacks.
     */
    public static final String TAG = "VideoEffectActivity";
    /**
     * Intent extra read as a boolean in onCreate; when true, previous filter and effects are
     * reloaded and prepareEditAgain is called.
     */
    public static final String EDIT_AGAIN = "edit_again";
    /**
     * Intent extra whose string value is reported as businessScope in the page-appear event.
     */
    public static final String EXTRA_SCOPE = "business_scope";
    /**
     * Only the presence of this extra is checked, not its value; it makes cancel reapply the saved
     * music instead of clearing the storyboard.
     */
    public static final String FROM_ONEFILM = "from_onefilm";

    /**
     * Turns sticker views in elementContainer into StickerModel lists when saving.
     */
    private StickerViewInfoConverter stickerHelper;
    /**
     * Shared editor singleton; the same instance is also reached through
     * VideoEditor2.getInstance() throughout, so state survives across visits to this page.
     */
    private final VideoEditor2 player = VideoEditor2.getInstance();

    /**
     * Holds the cut range (EditTime) and the preview progress. It is created only once the editor
     * is ready, so methods that read it assume preparation has finished.
     */
    private VideoEditViewModel editViewModel;
    private BubbleEditViewModel bubbleViewModel;
    /**
     * Bottom bar of tool buttons; hidden while a panel is open and shown again by
     * hideCurrentFragment.
     */
    private OperateCategoryListPanel operatePanel;
    private NewMaterialTips newMaterialTips;
    private CreateTopToolBar topToolBar;

    /**
     * Listener currently registered on elementContainer; kept so bindElementListener can remove it
     * before adding a new one.
     */
    private DecorationElementContainerView.OnElementListener elementListener;

    private View containerView;
    /**
     * Host view for PasterFragment; shown by showPasterFragment and hidden by most page states.
     */
    private ViewGroup pasterContainer;
    /**
     * Container holding every sticker and subtitle element on top of the preview; its element list
     * is the source for saving, reporting and restoring.
     */
    private RuleLineElementContainerView elementContainer;
    private FilterPanel filterPanel = null;
    //当前页面状态
    private int pageState = -1;

    public BubbleAnimator bubbleAnimatorHelper;
    private MusicPlayerPanel musicPlayerPanel;
    //onStart 时的时间
    long resumeTime;
    /**
     * Start of the 100 ms window played to grab the cover frame in exportVideo.
     */
    private long coverStartTime;
    private long coverEndTime;
    /**
     * Loader for a shared template material; null when the intent carries none, otherwise applied
     * once the editor is ready.
     */
    private MaterialLoader createSameMaterial = null;

    /**
     * Last filter applied with a material; a level-only change edits this object in place, so it
     * must keep its material.
     */
    private FilterApplyParams appliedFilter = new FilterApplyParams();
    /**
     * Subtitle states: filled from the editor when resuming, replaced by collectElementInfos when
     * saving.
     */
    private List<TCBubbleViewInfo> bubbleInfos = new ArrayList<>();
    /**
     * Sticker states, used the same way as bubbleInfos but restored by recoverPasterView.
     */
    private List<TCPasterViewInfo> pasterInfos = new ArrayList<>();

    //保存临时的特效，当用户不小心进入特效页面修改之后退出的时候，将数据重置为原始状态
    private final List<EffectModel> tempEffects = new ArrayList<>();
    /**
     * Effects removed during this visit; clearTempEffects adds them back to the storyboard on
     * cancel.
     */
    private final List<EffectModel> removedEffects = new ArrayList<>();
    private boolean editAgain;
    /**
     * Filter selection and level; -1 means none was resumed from the editor. Both are written back
     * to the editor and asset on save.
     */
    private int filterIndex = -1, filterLevel = -1;
    private boolean fromOneFilm;
    /**
     * True from the start of export until finishWithResult; while set, preview callbacks do not
     * restart or rewind playback.
     */
    private boolean exporting = false;
    private boolean fromTemplate = false;//是否是从模板界面过来的。
    private long templateCoverTime;//模板封面返回的 时间
    /**
     * Gif cover time handed over by the template page; set on the editor only when no cover time
     * was chosen.
     */
    private long templateGifCoverTime;

    /**
     * Fragment now shown, or null when only the preview is visible; switchFragment and
     * hideCurrentFragment keep it in step with the fragment transaction.
     */
    private BaseEffectFragment currentFragment;
    /**
     * Created lazily; effectFragment is always a WdEffectFragment and is cast to it elsewhere.
     */
    private BaseEffectFragment filterFragment, effectFragment;//定义 滤镜/特效 的fragment
    private PasterFragment pasterFragment;
    private VideoFontBubbleFragment bubbleFragment;
    private MusicFragment musicFragment;
    private VideoCutterFragment cutterFragment;
    private View mEditLayout;

    /**
     * Animators for the bottom panels; which one is active follows the current fragment type.
     */
    public EffectPanelAnimator mEffectAnimatorHelper;
    public EffectPanelAnimator mCropVideoAnimatorHelper;
    private EffectPanelAnimator currentAnimatorHelper;

    /**
     * Asset passed in by the caller; saveEditState writes edits into its edit context and
     * finishWithResult returns it.
     */
    private VideoAssetImpl videoAsset = null;
    //是否已经启动编辑器
    private boolean editorStarted = false;
    /**
     * Clone of the music present when the page opened; used to look up the music material and to
     * restore music when an edit-again session is cancelled.
     */
    private MusicModel musicModel;

    //记录进入页面的时间
    private long createTime;
    /**
     * Start time of the open panel, used to compute how long it stayed open in the disappear
     * event.
     */
    private long pageAppearTime;

    //当前预览进度
    private int previewProgress = 0;

    /**
     * Window flags are set before super.onCreate and setContentView so the page opens full screen
     * and the screen stays on during editing. The order of setup matters: resuming editor data
     * needs the view model provider, the exit check needs videoAsset and fromTemplate, and
     * initViews must run before playback and the filter panel setup that touch those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        bubbleViewModel = new ViewModelProvider(VideoEffectActivity.this)
                .get(BubbleEditViewModel.class);

        setContentView(R.layout.wdv_activity_video_effect);
        stickerHelper = new StickerViewInfoConverter(this);

        // Template flow: the cover times and video path come from extras set by the template page.
        fromTemplate = getIntent().getBooleanExtra("extra_from_template_bool", false);
        templateCoverTime = getIntent().getLongExtra("extra_template_cover_time", 0);
        templateGifCoverTime = getIntent().getLongExtra("extra_template_gif_cover_time", 0);
        videoAsset = getIntent().getParcelableExtra("key_video_editer_assets");
        String createSameMt = getIntent().getStringExtra("create_same_mt");
        long createSameId = getIntent().getLongExtra("create_same_id", 0);
        // 拍同款素材的加载器
        createSameMaterial = TemplateLoader.create(createSameMt, createSameId);
        editAgain = getIntent().getBooleanExtra(EDIT_AGAIN, false);
        fromOneFilm = getIntent().hasExtra(FROM_ONEFILM);
        // The editor reports a chosen music; the panel null check covers calls that arrive before
        // initViews.
        VideoEditor2.getInstance().setMusicSelectListener(new VideoEditor2.MusicSelectListener() {
            @Override
            public void onMusicSelected(MusicMaterial musicInfo) {
                if (musicPlayerPanel != null) {
                    musicPlayerPanel.setVideoMusic(musicInfo);
                }
            }
        });
        // Only acts when the editor is already ready from an earlier visit; a fresh session is
        // prepared just below.
        resumeEditorData();
        //没有可编辑的数据，直接退出
        if (!player.isReady() && !fromTemplate && videoAsset == null) {
            finishWithError();
            return;
        }

        // A fresh editor is started here only when there is a source to load; a ready editor is
        // reused untouched.
        boolean startEditorHere = !player.isReady() && (fromTemplate || videoAsset != null);
        //启动视频编辑器
        if (startEditorHere) {
            VideoReportUtil.initSession();
            VideoReportUtil.onWorkStart();
            // prepareEditor returns false only when a template path is missing; a failure in the
            // later async preparation is handled in readyFail.
            if (!prepareEditor()) {
                finishWithError();
            }
        }

        if (editAgain) {
            VideoReportUtil.onWorkStart();
            VideoEditor2.getInstance().prepareEditAgain();
        }

        initViews();

        // A resumed editor can play at once; a fresh one starts playback in readySuccess instead.
        if (player.isReady()) {
            startPlayFromRange();
        }

        // Posted so the restoring work runs after onCreate returns, once the views created above
        // are attached. Stickers are restored before subtitles, then music, then the element
        // listener is bound.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                recoverPasterView();
                recoverStickerView();
                restoreMusicModels();
                bindElementListener();
            }
        });
        setTouchEnabled(true);

        initFilterPanel();

        // The scope extra is reported as businessScope, or "unKnow" if reading it throws.
        Map<String, Object> params = new HashMap<>(1);
        try {
            params.put("businessScope", getIntent().getStringExtra(EXTRA_SCOPE));
        } catch (Exception e) {
            params.put("businessScope", "unKnow");
        }
        VideoReportUtil.trackEvent("video_edit", "editPageAppear", params);

        createTime = System.currentTimeMillis();

        // Restores background music kept in the storyboard: it is applied again only when it has a
        // path, the panel shows its title when present, and a clone is kept for later lookups and
        // for cancel.
        if (MediaStoryBoard.getInstance().getMusicModel() != null) {
            MusicModel model = MediaStoryBoard.getInstance().getMusicModel();
            if (model != null && !TextUtils.isEmpty(model.getPath())) {
                MediaStoryBoard.getInstance().applyMusic(model);
                if (!TextUtils.isEmpty(model.getTitle())) {
                    MusicMaterial music = new MusicMaterial();
                    music.setTitle(model.getTitle());
                    musicPlayerPanel.setVideoMusic(music);
                }
                musicModel = model.newClone();
            }
        }
    }

    /**
     * Registers onEditorRangeChanged for every cut range change, bound to this activity's
     * lifecycle; it does nothing when the view model is not yet created.
     */
    private void observeEditorData() {
        if (editViewModel != null) {
            editViewModel.getEditTimeLiveData().observe(this, editTime -> VideoEffectActivity.this.onEditorRangeChanged(editTime));
        }
    }

    /**
     * Only the cut start is pushed to the player here; the end is applied when saving or leaving
     * through setTrimRange.
     */
    private void onEditorRangeChanged(EditTime editTime) {
        player.setCutStartTime((int) editTime.getCutStartTime());
    }

    /**
     * Resumes a session from the shared editor. It seeds the cut range from the player's start and
     * end times, copies saved subtitle and sticker states, and reads the filter selection. The
     * saved filter and effect clips are reapplied only in edit-again mode. At the end the trim
     * range is widened to the full duration, so the preview covers the whole video while the view
     * model keeps the saved cut.
     */
    private void resumeEditorData() {
        if (player.isReady()) {
            editViewModel = new ViewModelProvider(VideoEffectActivity.this).get(VideoEditViewModel.class);
            observeEditorData();//观察数据变化
            editViewModel.setEditTime(new EditTime(player.getStartTime(), player.getEndTime()));
            Log.i(TAG, " resume data from editor manager");
            //从编辑器中获取数据
            bubbleInfos.addAll(VideoEditor2.getInstance().getBubbleInfos());
            pasterInfos.addAll(VideoEditor2.getInstance().getPasterInfos());
            filterIndex = VideoEditor2.getInstance().getFilterIndex();
            filterLevel = VideoEditor2.getInstance().getFilterLevel();
            FilterModel filter = MediaStoryBoard.getInstance().getFilterModel();
            if (filter != null && editAgain) {
                loadFilterMaterial(filter);
            }
            List<Keyframe2> effects = MediaStoryBoard.getInstance().getEffectNodes();
            if (effects != null && editAgain) {
                VideoEditor2.getInstance().setClips(effects);
            }
            if (createSameMaterial != null) {
                applyCreateSameStyle();
            }
            player.setTrimRange(0, player.getDuration());
        }
    }

    /**
     * Applies a shared-template material: tips are hidden and a loading dialog shown, and the
     * dialog is dismissed in onCreateSameMaterialLoaded. An invalid or absent loader only logs.
     */
    private void applyCreateSameStyle() {
        if (createSameMaterial != null && createSameMaterial.isValid()) {
            hideNewMaterialTips();
            showLoadingDialog();
            createSameMaterial.load(VideoEffectActivity.this::onCreateSameMaterialLoaded);
        } else {
            Log.i(TAG, " create same style is no need!!!");
        }
    }

    /**
     * Handles the loaded shared-template material. A FilterMaterial is selected in the panel, and
     * its default value times 10 becomes the level, for example 0.8 gives level 8, which
     * applyFilter turns back into intensity 0.8. A MusicMaterial becomes a full-volume MusicModel
     * set on both storyboard and editor, and it is stored as arguments of a lazily built
     * MusicFragment so that fragment opens on it. Other result types are ignored. The return value
     * is always null.
     */
    private Object onCreateSameMaterialLoaded(Object result) {
        Log.i(TAG, "onLoadCreateSameMaterial result:  " + result);
        hideLoadingDialog();
        if (result == null) {
            return null;
        }

        if (result instanceof FilterMaterial) {
            FilterMaterial filterMaterial = (FilterMaterial) result;
            hideLoadingDialog();
            //选中滤镜
            int index = -1;
            if (filterPanel != null) {
                // selectEffect returns the panel position; a negative result leaves the params
                // index unset.
                index = filterPanel.selectEffect(filterMaterial.getEffectId());
                showFilterFragment();
            }

            FilterApplyParams filterApplyParams = new FilterApplyParams();
            filterApplyParams.setMaterial(filterMaterial);
            if (index >= 0) {
                filterApplyParams.setIndex(index);
            }
            int progress = (int) (filterMaterial.getDefaultValue() * 10f);
            filterApplyParams.setLevel(progress);
            //使用FilterApplyParams同时含有Filter的信息和进度条的信息
            applyFilter(filterApplyParams);
        } else if (result instanceof MusicMaterial) {
            MusicMaterial musicMaterial = (MusicMaterial) result;
            MusicModel musicModel = new MusicModel();
            musicModel.setEffectId(musicMaterial.getEffectId());
            musicModel.setPath(musicMaterial.getPath());
            musicModel.setVolume(1f);
            musicModel.setTitle(musicMaterial.getTitle());
            musicModel.setAuthor(musicMaterial.getAuthor());

            MediaStoryBoard.getInstance().setMusicModel(musicModel);
            VideoEditor2.getInstance().setMusic(musicModel);
            // The panel shows the title; the fragment below is created now so its arguments are
            // ready before the user opens it.
            if (musicMaterial != null && musicPlayerPanel != null) {
                musicPlayerPanel.setVideoMusic(musicMaterial);
            }
            if (musicMaterial != null) {
                if (musicFragment == null) {
                    musicFragment = new MusicFragment(false);
                    musicFragment.setListener(new MusicFragment.PanelCallback() {
                        @Override
                        public DecorationElementContainerView getDecorationContainer() {
                            return elementContainer;
                        }

                        @Override
                        public void onPanelToggled(boolean isClosed) {
                            hidePasterFragment(isClosed);
                        }
                    });
                }
                if (musicMaterial != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("material_serializable_data", musicMaterial);
                    musicFragment.setArguments(bundle);
                }

            }
        }
        return null;
    }

    private void showLoadingDialog() {
        WaitingDialogManager.showForActivity(this);
    }

    private void hideLoadingDialog() {
        WaitingDialogManager.dismiss();
    }

    /**
     * Reloads the filter material for an edit-again session. The id must be a numeric string, as
     * Long.parseLong throws otherwise. On success the material is applied with the level and index
     * stored in the editor; a failed lookup leaves the filter unapplied.
     */
    private void loadFilterMaterial(FilterModel filter) {
        if (filter != null && filter.getFilterId() != null) {
            MaterialBoxManager.getInstance().getMaterialDetail("1", Long.parseLong(filter.getFilterId()), new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object material) {
                    onMaterialLoaded((FilterMaterial) material);
                }

                @Override
                public void onFail(int errCode, String errMsg) {

                }

                public void onMaterialLoaded(FilterMaterial material) {
                    if (material != null && appliedFilter != null) {
                        int filterLevel = VideoEditor2.getInstance().getFilterLevel();
                        appliedFilter.setLevel(filterLevel);
                        appliedFilter.setMaterial(material);
                        appliedFilter.setIndex(VideoEditor2.getInstance().getFilterIndex());
                        applyFilter(appliedFilter);
                    }
                }
            });
        }
    }

    /**
     * Any new touch anywhere on the page hides the new-material tip, then the event is dispatched
     * as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideNewMaterialTips();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 准备开始编辑特效
     */
    private boolean prepareEditor() {
        showLoadingDialog();
        editorStarted = true;

        long start = 0, end = player.getDuration();
        String videoPath = null;
        int basicBusinessResType = 1;
        if (fromTemplate) {
            videoPath = getIntent().getStringExtra("key_video_editer_path");
            if (TextUtils.isEmpty(videoPath)) {
                hideLoadingDialog();
                return false;
            }
            // The source type passed to the editor differs between the template flow, the asset
            // flow and the default of 1 used when neither applies.
            basicBusinessResType = 3;

        } else if (videoAsset != null) {
            videoPath = videoAsset.getPath();
            basicBusinessResType = 6;
            if (videoAsset.getEditContext() != null && videoAsset.getEditContext().getVideoInfo() != null) {
                start = videoAsset.getEditContext().getVideoInfo().getStartEditTime();
                end = videoAsset.getEditContext().getVideoInfo().getEndEditTime();
            }
        }

        if (!TextUtils.isEmpty(videoPath)) {
            VideoEditor2.getInstance().setVideoPath(videoPath);
        }
        VideoEditor2.getInstance().setSourceType(basicBusinessResType);

        final long endMs = end;
        final long startMs = start;

        // Runs once preparation ends; success sets up the trim range and the view model, and
        // starts playback.
        VideoEditor2.getInstance().prepare(new VideoEditor2.ReadyListener() {
            @Override
            public void readySuccess() {
                hideLoadingDialog();
                // An end of 0 or a template source means the full duration, e.g. endMs 0 and
                // duration 30000 gives a trim range of startMs to 30000.
                long endEdit = (fromTemplate || endMs == 0) ? player.getDuration() : endMs;

                player.setTrimRange(startMs, endEdit);
                editViewModel = new ViewModelProvider(VideoEffectActivity.this).get(VideoEditViewModel.class);
                observeEditorData();//观察数据变化

                // The initial cut ends at the smaller of getBitrate() times 1000 and the trim end,
                // e.g. 15000 against 30000 gives a cut of 0 to 15000.
                long defaultEnd = Math.min(EditSession.getInstance().getBitrate() * 1000, endEdit);
                editViewModel.setEditTime(new EditTime(0, defaultEnd));
                reportPageAppear();

                startPlayFromRange();

                if (createSameMaterial != null) {
                    applyCreateSameStyle();
                }

                // When the video is longer than that limit, the crop panel opens at once so the
                // user can choose the segment.
                if (player.getDuration() > EditSession.getInstance().getBitrate() * 1000) {
                    showVideoCutter();
                }
            }

            @Override
            public void readyFail() {
                finishWithError();
                hideLoadingDialog();
            }
        });

        return true;
    }

    /**
     * Creates the crop fragment on first use and shows it through switchFragment.
     */
    private void showVideoCutter() {
        if (cutterFragment == null) {
            cutterFragment = new VideoCutterFragment();
        }
        switchFragment(cutterFragment, "cropVideo");
    }

    //编辑器出错，finish该页面
    private void finishWithError() {
        String errstr = getResources().getString(R.string.wdv_tc_video_effect_activity_status_is_abnormal_finish_editing);
        sendResult(-2, errstr);
        Toast.makeText(this, errstr, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public FrameLayout createVideoPreviewLayout() {
        return (FrameLayout) findViewById(R.id.editer_fl_video);
    }

    /**
     * Looks up the page views and wires the operate panel buttons to their click handlers. The
     * music panel starts hidden, and the edit layout is given to the player as its cover view.
     */
    private void initViews() {
        operatePanel = findViewById(R.id.video_edit_operate_panel);
        operatePanel.setOnBubbleClickListener(VideoEffectActivity.this::onBubbleClick);
        operatePanel.setOnFilterClickListener(VideoEffectActivity.this::onFilterClick);
        operatePanel.setOnFxEffectClickListener(VideoEffectActivity.this::onFxEffectClick);
        operatePanel.setOnPasterClickListener(VideoEffectActivity.this::onPasterClick);
        operatePanel.setOnMusicClickListener(VideoEffectActivity.this::onMusicClick);
        operatePanel.setOnCropVideoClickListener(VideoEffectActivity.this::onCropVideoClick);
        newMaterialTips = findViewById(R.id.video_edit_new_material_view);
        // The panel reports a new material with its anchor view, where the tip is attached;
        // onReady hides any tip.
        operatePanel.setNewMaterialCallback(new StoryCallback() {
            @Override
            public void onStickerChanged(String materialId, View anchorView) {
                newMaterialTips.setAttach(anchorView);
                newMaterialTips.load(materialId);
            }

            @Override
            public void onReady() {
                hideNewMaterialTips();
            }
        });
        topToolBar = findViewById(R.id.video_edit_top_bar);
        mEditLayout = findViewById(R.id.video_content);
        containerView = findViewById(R.id.editer_fl_container);
        bubbleAnimatorHelper = new BubbleAnimator(topToolBar, mEditLayout, containerView);
        topToolBar.setLeftViewClickListener(v -> onLeftViewClick(v));
        topToolBar.setRightViewClickListener(v -> onRightViewClick(v));
        pasterContainer = findViewById(R.id.editer_paster_container);
        elementContainer = findViewById(R.id.paster_container);
        filterPanel = findViewById(R.id.filter_panel_layout);
        musicPlayerPanel = findViewById(R.id.music_player_panel);
        musicPlayerPanel.setVisibility(View.GONE);
        player.setCoverView(mEditLayout);
    }

    /**
     * 顶部左侧控件点击事件
     */
    private void onLeftViewClick(View view) {
        handleBack();
    }

    /**
     * 顶部右侧控件点击事件
     */
    private void onRightViewClick(View view) {
        saveAndExit();
    }

    private void hideNewMaterialTips() {
        if (newMaterialTips != null) {
            newMaterialTips.hide();
        }
    }

    /**
     * Restores the filter selection read in resumeEditorData (-1 when nothing was resumed) and
     * routes panel choices to applyFilter. A tap-up closes the panel.
     */
    private void initFilterPanel() {
        filterPanel.selectIndexWithLevel(filterIndex, filterLevel);
        filterPanel.setExpandMode(false);
        filterPanel.setSecondPickerList(2);
        int index = VideoEditor2.getInstance().getFilterIndex();
        filterPanel.setCurrentFilterIndex(index);
        filterPanel.setApplyFilterCallback(this);
        filterPanel.setTapUpClick(() -> VideoEffectActivity.this.onFilterPanelTapUp());
    }

    private void onFilterPanelTapUp() {
        setFilterPanelVisible(false);
    }

    @Override
    public void applyFilter(FilterApplyParams param) {
        if (param != null) {
            if (param.getMaterial() != null) {//更改过滤镜
                appliedFilter = param;
                FilterMaterial material = param.getMaterial();
                FilterModel filterModel = new FilterModel();
                filterModel.setFilterBmp(param.getFilterBitmap());
                filterModel.setFilterIntensity(param.getLevel() / 10f);
                filterModel.setTablePath(param.getMaterial().getPath());
                filterModel.setFilterId(String.valueOf(material.getEffectId()));
                filterModel.setResourcePath(material.getResourcePath());

                MediaStoryBoard.getInstance().setFilterModel(filterModel);
                VideoEditor2.getInstance().applyFilter(appliedFilter);
                HashMap<String, Object> params = new HashMap<>(1);
                params.put("material", material.getTitle());
                WDUT.trackClickEvent("add_filter", params);
                filterIndex = param.getIndex();
                filterLevel = param.getLevel();

            } else {//更改过滤镜程度
                appliedFilter.setLevel(param.getLevel());
                filterLevel = appliedFilter.getLevel();
                MediaStoryBoard.getInstance().setFilterIntensity(appliedFilter.getLevel() / 10f);
                VideoEditor2.getInstance().updateFilterIntensity(appliedFilter);
            }
        }
    }

    @Override
    public void previewAtTime(long timeMs) {
        super.previewAtTime(timeMs);
        if (currentFragment != null) {
            currentFragment.onEffectProgress(timeMs);
        }
        if (currentFragment instanceof VideoFontBubbleFragment) {
            updateBubbleView(timeMs);
        }
    }

    /**
     * Variant that seeks the player and the fragment to different times, without the subtitle
     * update.
     */
    public void previewAtTime2(long timeMsPlayer, long timeMsFragment) {
        super.previewAtTime(timeMsPlayer);
        if (currentFragment != null) {
            currentFragment.onEffectProgress(timeMsFragment);
        }
    }

    /**
     * Seeks to the end of the range, while the effect fragment gets the full duration as its
     * progress.
     */
    public void previewAtEnd() {
        previewAtTime(mRangeEnd);
        if (currentFragment instanceof WdEffectFragment) {
            ((WdEffectFragment) currentFragment).onEffectProgress(mDuration);
        }
    }

    public void updateBubbleView(long timeMs) {
        if (bubbleFragment instanceof VideoFontBubbleFragment) {
            bubbleFragment.setCurrentTime(timeMs);
        }
    }

    @Override
    public void notifyPlayStateChange(int state) {
        if (state == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentFragment != null) {
                        currentFragment.onEffectShow();
                    }
                }
            });

        } else if (state == 2) {
            if (currentFragment != null) {
                currentFragment.onEffectHide();
            }
        } else if (state == 3) {
            if (currentFragment != null) {
                currentFragment.onEffectRelease();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumeTime = System.currentTimeMillis();
        MediaStoryBoard.getInstance().setOutputEnabled(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlay();
        MediaStoryBoard.getInstance().setOutputEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoEditor2.getInstance().setMusicSelectListener((VideoEditor2.MusicSelectListener) null);
        releaseStickers();
        if (bubbleFragment != null) {
            bubbleFragment.setEditCallback((VideoFontBubbleFragment.BubbleEditCallback) null);
        }
        if (pasterFragment != null) {
            pasterFragment.setStickerHost(null);
        }
        Map<String, Object> params = new HashMap<>();
        long time = System.currentTimeMillis() - createTime;
        params.put("duration", time);
        params.put("type", exitType);
        VideoReportUtil.trackEvent("video_edit", "editPageDisappear", params);
    }

    /**
     * 播放器的预览进度回调
     */
    @Override
    public void onPreviewProgress(int currentTimeMS) {
        DebugLogger.logWithTag(TAG, "onPreviewProgress===>" + currentTimeMS);
        //更新之外的其他逻辑需要使用previewProgress
        previewProgress = currentTimeMS;
        editViewModel.getDurationLiveData().setValue((long) previewProgress);
        if (exporting) {
            return;
        }
        player.resumePlayback();
        if (mCurrentState == 2 || mCurrentState == 1) {
            if (bubbleFragment != null) {
                bubbleFragment.onEffectProgress(currentTimeMS);
            }
            if (effectFragment != null) {
                ((WdEffectFragment) effectFragment).onEffectProgress(currentTimeMS);
            }
        }

        if (currentTimeMS > editViewModel.getEditTime().getCutEndTime()) {
            onPreviewFinished();
        }
    }

    @Override
    public void onPreviewFinished() {
        DebugLogger.logWithTag(TAG, "onPreviewFinished");
        if (exporting) {
            return;
        }
        isPreviewFinish = true;
        stopPlay();

        DebugLogger.logWithTag(TAG, "start = " + editViewModel.getEditTime().getCutStartTime());
        DebugLogger.logWithTag(TAG, "end = " + editViewModel.getEditTime().getCutEndTime());
        resetPlay(editViewModel.getEditTime().getCutStartTime(), editViewModel.getEditTime().getCutEndTime());
        if (effectFragment != null) {
            ((WdEffectFragment) effectFragment).previewAtEnd();
        }
    }

    /**
     * Creates the filter fragment on first use, shows it, then opens the filter panel.
     */
    private void showFilterFragment() {
        if (filterFragment == null) {
            filterFragment = new FilterFragment();
        }
        switchFragment(filterFragment, "filter_fragment");
        setFilterPanelVisible(true);
    }

    /**
     * Builds the subtitle fragment once and wires its callbacks to this page's playback. Range
     * changes seek the player to the start but move the fragment to the current time. The
     * fragment's playback time is reported as mRangeStart. A non-null sticker is selected in the
     * fragment after the switch.
     */
    private void showBubbleFragment(FontBubbleSticker p) {
        if (bubbleFragment == null) {
            bubbleFragment = VideoFontBubbleFragment.newInstance("video_edit");
            bubbleFragment.setContainerProvider(new FontFragment.ContainerProvider() {
                @Override
                public DecorationElementContainerView getContainerView() {
                    return elementContainer;
                }

                @Override
                public void setEditing(boolean isEditing) {
                    hideCurrentFragment();
                }
            });
            bubbleFragment.setEditCallback(new VideoFontBubbleFragment.BubbleEditCallback() {
                @Override
                public void onTimeChanged(long timeMs) {
                    previewAtTime(timeMs);
                }

                @Override
                public void onRangeChanged(long startTime, long currentTime) {
                    VideoEffectActivity.super.previewAtTime(startTime);
                    if (currentFragment != null) {
                        currentFragment.onEffectProgress(currentTime);
                    }
                    if (currentFragment instanceof VideoFontBubbleFragment) {
                        updateBubbleView(currentTime);
                    }
                }

                @Override
                public void onEditClosed() {
                    backToPreview();
                }

                @Override
                public long getPlaybackTime() {
                    return mRangeStart;
                }

                @Override
                public void onEditOpened() {
                    pausePlay();
                }

                @Override
                public void onEditReset() {
                    resumePlay();
                }

                @Override
                public void onPlayClicked() {
                    playVideo();
                }
            });
        }

        switchFragment(bubbleFragment, "bubble_fragment");
        if (p != null) {
            bubbleFragment.onBubbleSelected(p, false);
        }
    }

    /**
     * Sets the effect/music page state before showing the effect fragment, so the toolbar and
     * panel are hidden first.
     */
    private void showWdEffectFragment() {
        setPageState(8);
        showEffectFragment();
    }

    private void showEffectFragment() {
        if (effectFragment == null) {
            effectFragment = new WdEffectFragment();
        }
        switchFragment(effectFragment, effectFragment.getEffectName());
    }

    /**
     * Makes target the one visible fragment. Switching to the current one does nothing, and appear
     * tracking happens only on a real switch. Sticker, effect and crop fragments slide in from the
     * bottom. On first show each type is added to its own container, and other types go to the
     * shared container, which also shows the edit layout. Later shows reuse the added fragment.
     * commitAllowingStateLoss lets the switch happen even after the state has been saved.
     */
    private void switchFragment(BaseEffectFragment target, String s) {
        if (target == currentFragment) {
            return;
        }

        trackFragmentAppear(s);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if ((target instanceof PasterFragment)
                || (target instanceof WdEffectFragment)
                || (target instanceof VideoCutterFragment)) {
            transaction.setCustomAnimations(R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom,
                    R.anim.wdv_slide_in_bottom, R.anim.wdv_slide_out_bottom);
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        if (!target.isAdded()) {
            if (target instanceof PasterFragment) {
                transaction.add(R.id.editer_paster_container, target, s);
            } else if (target instanceof WdEffectFragment) {
                transaction.add(R.id.editer_effect_container, target, s);
            } else if (target instanceof MusicFragment) {
                transaction.add(R.id.editer_music_container, target, s);
            } else if (target instanceof VideoCutterFragment) {
                transaction.add(R.id.editer_crop_video_container, target, s);
            } else {
                transaction.add(R.id.editer_fl_container, target, s);
                mEditLayout.setVisibility(View.VISIBLE);
            }
        } else {
            transaction.show(target);
        }

        currentFragment = target;

        // The animator is chosen here and again by updateAnimatorHelper, which also builds it when
        // still null.
        if (currentFragment instanceof VideoCutterFragment) {
            currentAnimatorHelper = mCropVideoAnimatorHelper;
        } else {
            currentAnimatorHelper = mEffectAnimatorHelper;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * true shows the current effect panel, false hides it; nothing happens when no animator
     * applies to the current fragment.
     */
    public void scaleVideoView(boolean scaleBig) {
        updateAnimatorHelper();
        if (scaleBig) {
            if (currentAnimatorHelper != null) {
                currentAnimatorHelper.showEffectPanel();
            }
        } else {
            if (currentAnimatorHelper != null) {
                currentAnimatorHelper.hideEffectPanel();
            }
        }
    }

    /**
     * Builds each animator lazily on first use, around the toolbar, edit layout, a fragment
     * container and the operate panel. Other fragment types leave the current animator unchanged.
     */
    private void updateAnimatorHelper() {
        if (currentFragment instanceof VideoCutterFragment) {
            if (mEffectAnimatorHelper == null) {
                EffectPanelAnimator effectPanelAnimator = new EffectPanelAnimator(topToolBar,
                        mEditLayout,
                        findViewById(R.id.editer_crop_video_container),
                        findViewById(R.id.video_edit_operate_panel));
                mEffectAnimatorHelper = effectPanelAnimator;
            }
            currentAnimatorHelper = mEffectAnimatorHelper;
        } else if (currentFragment instanceof WdEffectFragment) {
            if (mCropVideoAnimatorHelper == null) {
                EffectPanelAnimator effectPanelAnimator = new EffectPanelAnimator(topToolBar,
                        mEditLayout,
                        findViewById(R.id.effect_layout),
                        findViewById(R.id.video_edit_operate_panel));
                mCropVideoAnimatorHelper = effectPanelAnimator;
            }
            currentAnimatorHelper = mCropVideoAnimatorHelper;
        }
    }

    /**
     * Tracking runs before the null check, so a disappear event is sent even with no fragment
     * open. The bottom bar, toolbar and music panel are then brought back.
     */
    public void hideCurrentFragment() {
        trackFragmentDisappear(pageState);
        if (currentFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        currentFragment = null;
        transaction.commitAllowingStateLoss();
        operatePanel.setVisibility(View.VISIBLE);
        ViewSlideHelper.slideIn(topToolBar);
        musicPlayerPanel.showIfReady();
    }

    /**
     * Used by both the sticker and music fragments; elements are made visible again when the panel
     * was closed rather than switched.
     */
    public void hidePasterFragment(boolean isClosed) {
        hideCurrentFragment();
        if (isClosed) {
            setElementVisible(true);
        }
    }

    /**
     * Order matters. The cut range is applied to the player, then stickers go to the storyboard,
     * collectElementInfos fills the lists that saveEditState stores, and only then does export
     * start. The save button is disabled so it cannot trigger a second export.
     */
    private void saveAndExit() {
        if (player == null) {
            return;
        }
        long start = editViewModel.getEditTime().getCutStartTime();
        long end = editViewModel.getEditTime().getCutEndTime();
        player.setTrimRange(start, end);
        VideoReportUtil.trackEvent("editSave");
        saveStickers();
        collectElementInfos();
        saveEditState();
        exportVideo();
        topToolBar.setRightViewClickable(false);
        topToolBar.setRightViewClickable(false);
    }

    /**
     * 页面状态切换
     * -1 初始状态，4 滤镜，5 贴纸，6 字幕，8 特效/音乐，9 画面裁剪
     *
     * @param state 新的页面状态
     */
    private void setPageState(int state) {
        // Each state sets the views for one panel. State 9 (crop) matches no branch, so it only
        // records the state and its views are left as they were. Returning to -1 expands the
        // subtitle animator from the previous state and re-enables element touch.
        int preState = pageState;
        pageState = state;
        if (pageState == -1) {
            bubbleAnimatorHelper.expand(preState);
            pasterContainer.setVisibility(View.GONE);
            setElementVisible(true);
            setTouchEnabled(true);
        } else if (pageState == 4) {
            containerView.setVisibility(View.GONE);
            pasterContainer.setVisibility(View.GONE);
            unSelectPaster();
            setElementVisible(true);
            setTouchEnabled(false);
            resumePlay();
        } else if (pageState == 6) {
            setFilterPanelVisible(false);
            containerView.setVisibility(View.VISIBLE);
            pasterContainer.setVisibility(View.GONE);
            setElementVisible(true);
            operatePanel.setVisibility(View.INVISIBLE);
            ViewSlideHelper.slideOut(topToolBar);
            bubbleAnimatorHelper.collapse(pageState);
        } else if (pageState == 5) {
            containerView.setVisibility(View.GONE);
            setFilterPanelVisible(false);
            setElementVisible(true);
            setTouchEnabled(true);
            operatePanel.setVisibility(View.INVISIBLE);
            ViewSlideHelper.slideOut(topToolBar);
        } else if (pageState == 8) {
            setFilterPanelVisible(false);
            containerView.setVisibility(View.VISIBLE);
            pasterContainer.setVisibility(View.GONE);
            unSelectPaster();
            setElementVisible(true);
            setTouchEnabled(false);
            operatePanel.setVisibility(View.INVISIBLE);
            ViewSlideHelper.slideOut(topToolBar);
        }
    }

    /**
     * 设置图片贴纸是否可见和刷新容器的编辑区域
     *
     * @param visible 是否可见
     */
    private void setElementVisible(boolean visible) {
        // With no elements it returns early, so visibility and the edit area stay unchanged.
        List<StickerElement> pasterElements = elementContainer.getElementList();
        if (pasterElements.isEmpty()) {
            return;
        }
        elementContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        updateEditArea();
    }

    /**
     * 设置手指点击事件触发
     *
     * @param enable 是否可触摸
     */
    private void setTouchEnabled(boolean enable) {
        elementContainer.setEnableTouch(enable);
    }

    /**
     * 显示贴纸fragment
     */
    private void showPasterFragment() {
        // The host is shown before the fragment. On first creation the element listener is rebound
        // so sticker events reach the new fragment.
        pasterContainer.setVisibility(View.VISIBLE);
        if (pasterFragment == null) {
            pasterFragment = new PasterFragment();
            pasterFragment.setStickerHost(new PasterFragment.StickerHost() {
                @Override
                public DecorationElementContainerView getStickerContainer() {
                    return elementContainer;
                }

                @Override
                public void setStickerHostVisible(boolean isClosed) {
                    hidePasterFragment(isClosed);
                }
            });
            bindElementListener();
        }
        elementContainer.unselectAll();
        switchFragment(pasterFragment, "paster_fragment");
    }

    /**
     * 显示音乐fragment
     */
    private void showMusicFragment() {
        // The fragment is created once. Its close callback sets pageState to -1 directly, without
        // the view changes made by setPageState. When music was present on entry, the material
        // detail is fetched first so the fragment opens on it; on a failed lookup it opens without
        // arguments.
        if (musicFragment == null) {
            musicFragment = new MusicFragment(false);
            musicFragment.setListener(new MusicFragment.PanelCallback() {
                @Override
                public DecorationElementContainerView getDecorationContainer() {
                    return elementContainer;
                }

                @Override
                public void onPanelToggled(boolean isClosed) {
                    hidePasterFragment(isClosed);
                    pageState = -1;
                }
            });
        }
        elementContainer.unselectAll();
        if (musicModel != null) {
            MaterialBoxManager.getInstance().getMaterialDetail("7", musicModel.getEffectId(), new MaterialResourceCallback() {
                @Override
                public void onSuccess(Object music) {
                    onMusicLoaded((MusicMaterial) music);
                }

                @Override
                public void onFail(int errCode, String errMsg) {
                    switchFragment(musicFragment, "music_fragment");
                }

                public void onMusicLoaded(MusicMaterial music) {
                    if (music != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("material_serializable_data", music);
                        musicFragment.setArguments(bundle);
                    }
                    switchFragment(musicFragment, "music_fragment");
                }
            });
        } else {
            switchFragment(musicFragment, "music_fragment");
        }
    }

    /**
     * 重新绑定元素监听器
     */
    private void bindElementListener() {
        // Called from several places, so the old listener is removed before a new one is added and
        // events are not handled twice. Auto-unselect is turned off and the edit area refreshed
        // first.
        elementContainer.setNeedAutoUnSelect(false);
        updateEditArea();
        elementContainer.removeElementListener(elementListener);
        elementListener = new DecorationElementContainerView.ElementListener() {
            @Override
            public void onElementTouch(StickerElement element, MotionEvent event) {
                // Touching an element selects it only while the subtitle panel is open; otherwise
                // all elements are unselected.
                if (currentFragment != null && currentFragment == bubbleFragment && element != null) {
                    bubbleFragment.selectElement(element);
                } else {
                    elementContainer.unselectAll();
                }
            }

            @Override
            public void onElementClick(StickerElement element) {
                // Clicking a subtitle while its panel is open selects its bubble material in the
                // view model when it differs, then focuses it. Otherwise the panel is opened on
                // it. Clicking any other element resumes playback and clears the subtitle
                // selection.
                if (element instanceof FontBubbleSticker) {
                    FontBubbleSticker p = (FontBubbleSticker) element;
                    if (currentFragment != null && currentFragment == bubbleFragment) {
                        if (bubbleViewModel.getSelectedMaterial() != p.getParams().wordParamsInfo.getBubbleInfo()) {
                            bubbleViewModel.selectMaterial(bubbleViewModel.createSelection(p.getParams()));
                        }
                        bubbleFragment.onBubbleSelected(p, true);
                    } else {
                        clickBubble(p);
                        musicPlayerPanel.setVisibility(View.GONE);
                    }
                } else {
                    player.resumePlayback();
                    clearBubbleSelection();
                }
            }

            @Override
            public void onElementDelete(StickerElement element) {
                if (element instanceof FontBubbleSticker) {
                    FontBubbleSticker p = (FontBubbleSticker) element;
                    if (bubbleFragment != null) {
                        // The subtitle fragment tracks bubbles by the sticker's hashCode.
                        bubbleFragment.removeBubble(p.hashCode());
                    }
                    bubbleViewModel.clearSelection();
                }
            }

            @Override
            public void onElementUnselect(StickerElement element) {
                super.onElementUnselect(element);
                if (element instanceof FontBubbleSticker) {
                    bubbleViewModel.clearSelection();
                }
            }

            @Override
            public void onElementUpdate(StickerElement element) {
                if (element instanceof FontBubbleSticker) {
                    FontBubbleSticker p = (FontBubbleSticker) element;
                    if (currentFragment != null && currentFragment == bubbleFragment) {
                        bubbleFragment.updateParams(p.getParams());
                    }
                }
            }

            @Override
            public void onGestureStart(ElementGesture element) {
                super.onGestureStart(element);
                // Playback pauses while an element is being dragged or scaled and resumes when the
                // gesture ends.
                pausePlay();
            }

            @Override
            public void onGestureMove(ElementGesture element) {
                super.onGestureMove(element);
            }

            @Override
            public void onGestureEnd(ElementGesture element) {
                super.onGestureEnd(element);
                resumePlay();
            }

            @Override
            public void onSingleFingerMoveStart(StickerElement element) {
                Log.i(TAG, "onSingleFingerMoveStart ");
                pausePlay();
            }

            @Override
            public void onSingleFingerMoveEnd(StickerElement element) {
                Log.i(TAG, "onSingleFingerMoveEnd ");
                resumePlay();
            }

            @Override
            public void onMultiFingerMoveStart(StickerElement element) {
                // Multi-finger moves pause playback only outside the subtitle panel, but their end
                // resumes playback in every case.
                if (currentFragment != bubbleFragment) {
                    pausePlay();
                }
            }

            @Override
            public void onMultiFingerMoveEnd(StickerElement element) {
                resumePlay();
            }
        };
        elementContainer.addElementListener(elementListener);
    }

    /**
     * 图片贴纸编辑区域的刷新
     */
    private void updateEditArea() {
        // Limits the element editing area to the part of the container covered by the scaled
        // video. For example, a 1080x1920 video in a 1080x1440 container gives scaleX 1.0 and
        // scaleY 0.75, so marginX is (1080 - 810) / 2 = 135 and the area is 135,0 to 945,1440.
        // Equal scales or an unknown video size leave the area unchanged.
        Log.i("TAG", " initPasterContainerEditArea ");
        int videoWidth = VideoEditor2.getInstance().getWidth();
        int videoHeight = VideoEditor2.getInstance().getHeight();
        if (videoHeight == 0 || videoWidth == 0) {
            return;
        }

        int parentWidth = elementContainer.getWidth();
        int parentHeight = elementContainer.getHeight();
        float scaleX = parentWidth / (float) videoWidth;
        float scaleY = parentHeight / (float) videoHeight;
        if (scaleX == scaleY) {
            return;
        }
        int marginX = 0;
        int marginY = 0;
        if (scaleX > scaleY) {
            marginX = (parentWidth - (int) (videoWidth * scaleY)) / 2;
        } else {
            marginY = (parentHeight - (int) (videoHeight * scaleX)) / 2;
        }
        elementContainer.setEditArea(marginX, marginY, parentWidth - marginX,
                parentHeight - marginY);
    }

    public void unSelectPaster() {
        if (elementContainer != null) {
            elementContainer.unselectAll();
        }
    }

    /**
     * 清除气泡的选择状态
     */
    private void clearBubbleSelection() {
        if (bubbleFragment != null) {
            bubbleFragment.clearSelection();
        }
    }

    /**
     * Converts the elements to StickerModels on a canvas the size of the preview frame, limited to
     * the cut range, and replaces the storyboard's stickers; a null list leaves them as they are.
     */
    private void saveStickers() {
        FrameLayout fl = createVideoPreviewLayout();
        StickerCanvas.Builder canvas = new StickerCanvas.Builder();
        canvas.setWidth(fl.getWidth()).setHeight(fl.getHeight())
                .setStartTime(editViewModel.getEditTime().getCutStartTime())
                .setEndTime(editViewModel.getEditTime().getCutEndTime());

        List<StickerModel> stickers = stickerHelper.getAllStickerModels(elementContainer, canvas.build());
        if (stickers != null) {
            MediaStoryBoard.getInstance().replaceStickers(stickers);
        }
    }

    /**
     * Only gif stickers animate, so only they are resumed, paused and released with the page.
     */
    private void notifyStickersResume() {
        if (elementContainer == null) {
            return;
        }
        List<StickerElement> allElements = elementContainer.getElementList();
        for (StickerElement p : allElements) {
            if (p instanceof GifStickerElement) {
                ((GifStickerElement) p).startAnimation();
            }
        }
    }

    private void notifyStickersPause() {
        if (elementContainer == null) {
            return;
        }
        List<StickerElement> allElements = elementContainer.getElementList();
        for (StickerElement p : allElements) {
            if (p instanceof GifStickerElement) {
                ((GifStickerElement) p).pauseAnimation();
            }
        }
    }

    private void releaseStickers() {
        if (elementContainer == null) {
            return;
        }
        List<StickerElement> allElements = elementContainer.getElementList();
        for (StickerElement p : allElements) {
            if (p instanceof GifStickerElement) {
                ((GifStickerElement) p).release();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (operatePanel != null) {
            operatePanel.checkNewMaterials(SceneType.VIDEO_EDIT);
        }
        restartPlay();
        notifyStickersResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyStickersPause();
    }

    //埋点入口
    private void trackFragmentAppear(String tag) {
        // Maps a fragment tag to an event prefix. Other tags, such as the music and crop ones,
        // give an empty prefix, so the event is just "PageAppear". The appear time is recorded for
        // the disappear event.
        String prefix = "";
        if ("paster_fragment".equals(tag)) {
            prefix = "editSticker";
        } else if ("filter_fragment".equals(tag)) {
            prefix = "editFilter";
        } else if ("bubble_fragment".equals(tag)) {
            prefix = "editBubble";
        } else if ("wdeffect_fragment".equals(tag)) {
            prefix = "editEffect";
        }

        pageAppearTime = System.currentTimeMillis();
        VideoReportUtil.trackEvent(buildEventName(prefix, "PageAppear"));
    }

    /**
     * Maps the page state to the same prefixes as the tags; other states, including -1, report
     * "PageDisappear" with an empty prefix.
     */
    private void trackFragmentDisappear(int pageState) {
        long currentTimeMills = System.currentTimeMillis();
        String prefix = "";
        if (pageState == 5) {
            prefix = "editSticker";
        } else if (pageState == 4) {
            prefix = "editFilter";
        } else if (pageState == 6) {
            prefix = "editBubble";
        }

        long elapsed = currentTimeMills - pageAppearTime;
        Map<String, Object> params = new HashMap<>();
        params.put("duration", elapsed);
        VideoReportUtil.trackEvent(buildEventName(prefix, "PageDisappear"), params);
    }

    private String buildEventName(String prefix, String suffix) {
        return String.format("%s%s", prefix, suffix);
    }

    /**
     * Records an effect added during this visit, so cancel can pop it from the storyboard.
     */
    public void addTempEffect(EffectModel p) {
        tempEffects.add(p);
    }

    /**
     * A removed effect is dropped from the added list if present, and recorded once for re-adding
     * on cancel even when it was not added in this visit.
     */
    public void removeTempEffect(EffectModel p) {
        if (tempEffects.contains(p)) {
            tempEffects.remove(p);
        }
        if (!removedEffects.contains(p)) {
            removedEffects.add(p);
        }
    }

    /**
     * 恢复贴纸 从TCPasterViewInfo中获取 直接恢复
     */
    public void recoverPasterView() {
        // Rebuilds sticker elements from the saved states. Entries without a material, or that the
        // factory cannot rebuild, are skipped. Position, scale, rotation and edit rect are set
        // after the element is added, then its layout is refreshed. The material is kept as the
        // view's tag, and everything is unselected so no sticker appears selected.
        if (pasterInfos.size() > 0) {
            StickerHelper.init(this);
            for (int i = 0; i < pasterInfos.size(); i++) {
                TCPasterViewInfo pasterInfo = pasterInfos.get(i);
                PasterMaterial tcPasterInfo = pasterInfo.getTcPasterInfo();
                if (tcPasterInfo == null) {
                    continue;
                }
                BaseStickerElement element = PasterViewFactory.restoreSticker(this, tcPasterInfo,
                        pasterInfo, true);
                if (element == null) {
                    continue;
                }
                if (element instanceof CutoutStickerElement) {
                    boolean isSegEnable = pasterInfo.isSegmentEnable();
                    ((CutoutStickerElement) element).setCutoutEnabled(isSegEnable);
                }
                elementContainer.addElement(element);
                element.setPosX(pasterInfo.getMovex());
                element.setPosY(pasterInfo.getMovey());
                element.setScale(pasterInfo.getImageScale());
                element.setRotation(pasterInfo.getRotate());
                element.setEditRect(pasterInfo.getEditRect());
                element.updateLayout();
                element.contentView.setTag(tcPasterInfo);
                elementContainer.unselectAll();
            }
            setElementVisible(true);
        }
    }

    /**
     * 恢复字幕
     */
    public void recoverStickerView() {
        // Opening the subtitle fragment without a selection lets it restore the saved subtitles;
        // the page then goes straight back to the preview.
        if (bubbleInfos.size() > 0) {
            showBubbleFragment(null);
            musicPlayerPanel.setVisibility(View.GONE);
            backToPreType();
        }
    }

    private void restoreMusicModels() {
        // Reapplies effects and music saved in the asset, but not for template sessions or assets
        // without edit info. Effects are added only while the storyboard has no effect nodes,
        // which is checked on each pass. The music title is shown only for music with a positive
        // id and a title.
        if (!fromTemplate && videoAsset != null && videoAsset != null) {
            if (videoAsset.getEditContext() == null || videoAsset.getEditContext().getVideoInfo() == null) {
                return;
            }
            List<BaseModel> models = videoAsset.getEditContext().getVideoInfo().getEffectModels();
            for (BaseModel model : models) {
                if (model instanceof EffectModel) {
                    if (MediaStoryBoard.getInstance().getEffectNodes().isEmpty()) {
                        MediaStoryBoard.getInstance().addModel(model);
                    }
                } else if (model instanceof MusicModel) {
                    MusicModel music = (MusicModel) model;
                    MediaStoryBoard.getInstance().applyMusic(music);
                    if (music.getEffectId() > 0 && !TextUtils.isEmpty(music.getTitle())) {
                        MusicMaterial musicInfo = new MusicMaterial();
                        musicInfo.setTitle(music.getTitle());
                        musicPlayerPanel.setVideoMusic(musicInfo);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds both state lists from the elements on screen: subtitles go to bubbleInfos and all
     * others to pasterInfos, and failed conversions are dropped. The existing lists are cleared
     * and refilled rather than replaced.
     */
    private void collectElementInfos() {
        if (elementContainer == null) {
            return;
        }
        List<TCBubbleViewInfo> bubbles = new ArrayList<>();
        List<TCPasterViewInfo> pasters = new ArrayList<>();
        List<StickerElement> elements = elementContainer.getElementList();
        for (int i = 0; i < elements.size(); i++) {
            StickerElement element = elements.get(i);
            if (element instanceof FontBubbleSticker) {
                FontBubbleSticker sticker = (FontBubbleSticker) element;
                TCBubbleViewInfo data = StickerViewInfoConverter.toBubbleViewInfo(sticker);
                if (data != null) {
                    bubbles.add(data);
                }
            } else {
                TCPasterViewInfo data = StickerViewInfoConverter.toPasterViewInfo(element);
                if (data != null) {
                    pasters.add(data);
                }
            }
        }
        if (bubbleInfos != null) {
            bubbleInfos.clear();
            bubbleInfos.addAll(bubbles);
        } else {
            bubbleInfos = bubbles;
        }
        if (pasterInfos != null) {
            pasterInfos.clear();
            pasterInfos.addAll(pasters);
        } else {
            pasterInfos = pasters;
        }
    }

    //点击字幕按钮
    public void onBubbleClick(View view) {
        // The listener is rebound before opening the subtitle panel, so clicks route to the
        // subtitle fragment.
        WDUT.trackClickEvent("subtitle");
        bindElementListener();
        clickBubble();
        musicPlayerPanel.setVisibility(View.GONE);
    }

    //点击贴纸按钮
    public void onPasterClick(View view) {
        WDUT.trackClickEvent("sticker");
        setPageState(5);
        showPasterFragment();
        musicPlayerPanel.setVisibility(View.GONE);

    }

    //点击滤镜按钮
    public void onFilterClick(View view) {
        // The fragment is shown before the state is set, since state 4 hides other panels and
        // resumes playback.
        WDUT.trackClickEvent("filter");
        showFilterFragment();
        setPageState(4);
    }

    //点击特效按钮
    public void onFxEffectClick(View view) {
        WDUT.trackClickEvent("wd_effect");
        showWdEffectFragment();
        musicPlayerPanel.setVisibility(View.GONE);

    }

    //点击音乐按钮
    public void onMusicClick(View view) {
        WDUT.trackClickEvent("music");
        setPageState(8);
        showMusicFragment();
    }

    //点击画面裁剪按钮
    public void onCropVideoClick(View view) {
        WDUT.trackClickEvent("cropVideo");
        setPageState(9);
        showVideoCutter();
    }

    /**
     * Opens the subtitle panel on a given sticker, first seeking to the last preview position so
     * the sticker shows at that time.
     */
    public void clickBubble(FontBubbleSticker p) {
        previewAtTime(previewProgress);
        setPageState(6);
        showBubbleFragment(p);
    }

    /**
     * Unlike the variant above, it does nothing when the subtitle panel is already open.
     */
    public void clickBubble() {
        if (currentFragment != null && currentFragment == bubbleFragment) {
            return;
        }
        previewAtTime(previewProgress);
        setPageState(6);
        showBubbleFragment(null);
    }

    // 压制视频文件
    private void exportVideo() {
        //取消贴纸的选中状态
        if (elementContainer != null) {
            // Unselecting first keeps selection frames out of the output.
            elementContainer.unselectAll();
        }
        setExitType("push");
        DebugLogger.logMessage("edit to cover Activity");
        MediaStoryBoard.getInstance().setOutputEnabled(true);
        final ProgressDialog progressDialog = DialogHelper.createProgressDialog(VideoEffectActivity.this);
        progressDialog.show();
        exporting = true;
        // The cover time is relative to the range; for templates with no chosen cover, the
        // template's times are used. For example, cover time 0, template cover 2000, range 1000 to
        // 2500 gives 3000, which is clamped to 2400, so the 100 ms window 2400 to 2500 is played
        // and paused to capture the cover.
        coverStartTime = VideoEditor2.getInstance().getCoverTime();
        if (coverStartTime == 0 && fromTemplate) {
            VideoEditor2.getInstance().setCoverTime(templateCoverTime);
            VideoEditor2.getInstance().setGifCoverTime(templateGifCoverTime);
            coverStartTime = templateCoverTime;
        }
        coverStartTime = coverStartTime + mRangeStart;

        if (coverStartTime >= mRangeEnd - 100) {
            coverStartTime = mRangeEnd - 100;
        }
        long coverDuration = 100/*ms*/;
        coverEndTime = coverStartTime + coverDuration;

        startPlay(coverStartTime, coverEndTime);
        pausePlay();
        player.setCoverTime(coverStartTime);

        if (appliedFilter != null && appliedFilter.getMaterial() != null) {
            //当有选择滤镜的时候，需要上报滤镜选择数据
            MaterialBoxManager.getInstance().addUsedMaterial("1",
                    appliedFilter.getMaterial());
        }
        //AppliedEffectReporter为集中处理上报业务的方法
        long effectFilterId = AppliedEffectReporter.reportFilter(appliedFilter);
        // Reporting each kind of material also yields the ids used below.
        List<Long> subtitleMaterialIds = AppliedEffectReporter.reportCaptions(elementContainer);
        List<Long> imageMaterialIds = AppliedEffectReporter.reportPasters(elementContainer);
        List<Long> wdEffectIds = AppliedEffectReporter.reportEffects(effectFragment);
        long musicId = AppliedEffectReporter.reportMusic((musicFragment != null ?
                musicFragment.getSelectedMaterial() : null));
        // Ids are kept in this order: template, filter, subtitles, stickers, effects, music. Zero
        // ids, and a music id that is not positive, are left out. If videoAsset or its edit info
        // is null, the exception is caught and printed, and export goes on without updating the
        // asset's material ids.
        List<Long> usedMaterialIds = new ArrayList<>();
        try {
            long templateId = videoAsset.getEditContext().getVideoInfo().getVideoTemplateId();
            if (templateId != 0) {
                //模板
                usedMaterialIds.add(templateId);
            }
            if (effectFilterId != 0) {
                //滤镜
                usedMaterialIds.add(effectFilterId);
            }
            //字幕
            usedMaterialIds.addAll(subtitleMaterialIds);
            //贴纸
            usedMaterialIds.addAll(imageMaterialIds);
            //特效
            usedMaterialIds.addAll(wdEffectIds);
            //背景音乐
            if (musicId > 0) {
                usedMaterialIds.add(musicId);
            }
            videoAsset.getMaterialIds().clear();
            for (int i = 0; i < usedMaterialIds.size(); i++) {
                videoAsset.addMaterialId(usedMaterialIds.get(i));
            }

            List<List<Long>> reportAsset = new ArrayList<>();
            if (usedMaterialIds.size() != 0) {
                reportAsset.add(usedMaterialIds);
                AppliedEffectReporter.reportCreativeApplied(reportAsset);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The result is returned at once when the player flag is set; otherwise the player runs it
        // after a 1000 ms delay.
        if (player.isFlag()) {
            finishWithResult(progressDialog);
        } else {
            //延迟 1 秒后再返回结果
            Runnable mVideoFinish = new Runnable() {
                @Override
                public void run() {
                    finishWithResult(progressDialog);
                }
            };
            player.postCaptureDelayed(mVideoFinish, 1000);
        }
    }

    /**
     * Builds the result: the thumbnail path and time are set only when the player flag is clear,
     * and the flag itself is returned as isLocalCover. The asset goes back with it. Dismissing the
     * dialog is guarded, so a failure there does not stop the page from finishing. Editor state is
     * then cleared.
     */
    private void finishWithResult(ProgressDialog progressDialog) {
        MediaGenerateResult result = new MediaGenerateResult();
        if (!player.isFlag()) {
            result.thumbnailImagePath = player.getOutputPath();
            result.thumbnailImageTime = player.getStartOffset();
        }
        result.duration = "" + player.getEditDuration();
        result.originalVideoFilePath = player.getSourcePath();
        result.isLocalCover = player.isFlag();
        Intent intent = new Intent();
        intent.putExtra("result_data", result);
        intent.putExtra("key_video_editer_assets", videoAsset);
        sendResult(Activity.RESULT_OK, intent);
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        VideoReportUtil.onWorkFinish();
        exporting = false;
        clearEditorState();
        finish();
    }

    /**
     * 退出时保存编辑内容到videoAsset中，同时将编辑配置数据保存到编辑器中临时保存
     * 在下次进入编辑页面时供编辑配置使用
     */
    private void saveEditState() {
        //保存在编辑器中，用于重新编辑时恢复
        VideoEditor2.getInstance().setBubbleInfos(bubbleInfos);
        // Kept in the editor so resumeEditorData can restore them when the page is opened again.
        VideoEditor2.getInstance().setPasterInfos(pasterInfos);
        VideoEditor2.getInstance().setFilterIndex(filterIndex);
        VideoEditor2.getInstance().setFilterLevel(filterLevel);

        //保存在videoAsset中，返回给上游使用
        if (videoAsset != null && videoAsset.getEditContext() != null) {
            // The state is saved into the asset only when it carries an edit context. A missing
            // video info is replaced by a new one.
            EditContext editContext = videoAsset.getEditContext();
            VideoAssetInfo videoAssetInfo = editContext.getVideoInfo();
            if (videoAssetInfo == null) {
                videoAssetInfo = new VideoAssetInfo();
            }
            // The asset stores the same states as IBubbleInfo and IPasterContext lists, plus the
            // filter selection and the player's current trim range.
            ArrayList<IBubbleInfo> bubbleList = new ArrayList<>();
            bubbleList.addAll(bubbleInfos);
            videoAssetInfo.setBubbleViewInfoList(bubbleList);

            ArrayList<IPasterContext> pasterList = new ArrayList<>();
            pasterList.addAll(pasterInfos);
            Pasters pasters = new Pasters();
            pasters.setPasters(pasterList);
            videoAssetInfo.setPasterViewInfoList(pasters);
            videoAssetInfo.setFilterSelectLevel(filterLevel);
            videoAssetInfo.setFilterSelectPosition(filterIndex);
            //编辑起始结束时间
            videoAssetInfo.setStartEditTime(player.getStartTime());
            videoAssetInfo.setEndEditTime(player.getEndTime());
            editContext.setVideoInfo(videoAssetInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            reportPageDisappear();
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_CANCELED) {
                reportPageDisappear();
                setElementVisible(true);
            } else if (resultCode == Activity.RESULT_OK) {
                saveEditState();
                sendResult(resultCode, data);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof BaseEffectFragment) {
                if (((BaseEffectFragment) f).handleBackPressed()) {
                    return;
                }
            }
        }
        handleBack();
    }

    /**
     * Only template sessions reset the editor's template data when edits are discarded.
     */
    private void cancelTemplate() {
        //模板进入时重置模板数据
        if (fromTemplate) {
            VideoEditor2.getInstance().resetTemplate();
        }
    }

    /**
     * Checked in order: the subtitle page clears its selection (the current fragment is cast as
     * the subtitle fragment), the effect fragment handles back itself, the initial page asks to
     * discard, an open filter panel closes, and anything else returns to the preview.
     */
    private void handleBack() {
        setExitType("back");
        if (pageState == 6) {
            ((VideoFontBubbleFragment) currentFragment).clearSelection();
            backToPreType();
        } else if (currentFragment instanceof WdEffectFragment) {
            currentFragment.handleBackPressed();
        } else if (pageState == -1) {
            showExitConfirmDialog();
        } else if (filterPanel != null && filterPanel.getVisibility() == View.VISIBLE) {
            setFilterPanelVisible(false);
            backToPreType();
        } else {
            backToPreType();
        }
    }

    /**
     * The first button does nothing and the dialog closes. The second rolls back this visit:
     * template data, temporary effects and the trim range. Edit-again and one-film sessions get
     * their saved music back, while others wipe the storyboard and the editor's sticker states.
     * The editor is released when this page started it or came from a template.
     */
    private void showExitConfirmDialog() {
        UgcDialogs.showConfirmDialog(VideoEffectActivity.this,
                getResources().getString(R.string.wdv_confirm_cancel_edit_content),
                "",
                getResources().getString(R.string.wdv_btn_cancel),
                getResources().getString(R.string.wdv_btn_confirm),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelTemplate();
                        clearTempEffects();
                        if (editViewModel != null && editViewModel.getEditTime() != null) {
                            player.setTrimRange(editViewModel.getEditTime().getCutStartTime(),
                                    editViewModel.getEditTime().getCutEndTime());
                        }
                        if (editAgain || fromOneFilm) {
                            MediaStoryBoard.getInstance().applyBackgroundMusic(musicModel);
                        } else {
                            MediaStoryBoard.getInstance().setMusicModel(null);
                            VideoEditor2.getInstance().setBubbleInfos(null);
                            VideoEditor2.getInstance().setPasterInfos(null);
                            MediaStoryBoard.getInstance().clearModels();
                            MediaStoryBoard.getInstance().reset();
                        }
                        stopPlay();
                        clearEditorState();
                        sendResult(Activity.RESULT_CANCELED);
                        if (fromTemplate || editorStarted) {
                            VideoEditor2.getInstance().release();
                        }
                        reportEditFinish();
                        finish();
                    }
                }, false);
    }

    /**
     * Template and edit-again sessions always report a cancel; others report one only in editor
     * mode 2.
     */
    private void reportEditFinish() {
        if (fromTemplate || editAgain) {
            VideoReportUtil.onWorkCancel();
            return;
        }
        if (VideoEditor2.getInstance().getEditMode() == 2) {
            VideoReportUtil.onWorkCancel();
        }
    }

    /**
     * Pops one model and one effect node for each effect added here, then adds the removed effects
     * back from last to first.
     */
    private void clearTempEffects() {
        int addCount = tempEffects.size();
        for (int i = 0; i < addCount; i++) {
            MediaStoryBoard.getInstance().popModel();
            MediaStoryBoard.getInstance().popEffectNode();
        }
        tempEffects.clear();

        int removeCount = removedEffects.size();
        if (removeCount > 0) {
            for (int i = removeCount - 1; i >= 0; --i) {
                MediaStoryBoard.getInstance().addModel(removedEffects.get(i));
            }
        }

        removedEffects.clear();
    }

    private void clearEditorState() {
        VideoEditor2.getInstance().clearState();
    }

    /**
     * Hiding the panel restores element touch; showing it refreshes its picker list.
     */
    private void setFilterPanelVisible(boolean visible) {
        filterPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            setTouchEnabled(true);
        } else {
            filterPanel.refreshPickerList();
        }
    }

    /**
     * 从字幕界面返回到初始列表
     */
    public void backToPreview() {
        hideCurrentFragment();
        setPageState(-1);
        if (editViewModel.getEditTime() != null) {
            mRangeStart = editViewModel.getEditTime().getCutStartTime();
            mRangeEnd = editViewModel.getEditTime().getCutEndTime();
        }
        startPlay(previewProgress, mRangeEnd);
    }

    /**
     * Like backToPreview, but playback restarts rather than continuing from the last position.
     */
    public void backToPreType() {
        hideCurrentFragment();
        setPageState(-1);
        if (editViewModel.getEditTime() != null) {
            mRangeStart = editViewModel.getEditTime().getCutStartTime();
            mRangeEnd = editViewModel.getEditTime().getCutEndTime();
        }
        restartPlay();
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String pageName() {
        return "edit";
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
