/*
 * Runs the effect panel of a video edit page. It loads effect materials into a horizontal list,
 * and a long press on an item starts a drag that builds an EffectModel at the current playback
 * time, pushes it onto the shared MediaStoryBoard, and draws a coloured range container on the
 * timeline. Releasing the press pops that model, sets its end to the time reached, and pushes it
 * again. Times are held as absolute milliseconds in currentTimeMs and become timeline-relative by
 * subtracting the cut start. effectModels, appliedModels and pendingModels record which effects
 * are on screen, added this session and undone this session, so undo and leaving the panel can
 * replay or roll back the story board.
 */
package com.jalnelix.android.lib.media.video.ui.edit.wdeffect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.MaterialResourceCallback;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterBizMaterialList;
import com.jalnelix.android.lib.media.materialbox.model.FilterBusiness;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.ThumbnailInfo;
import com.jalnelix.android.lib.media.ugckit.VideoEditViewModel;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.sticker.DensityUtils2;
import com.jalnelix.android.lib.media.ugckit.video.bean.VideoAssetImpl;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.ui.edit.VideoEffectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melrelor.editor.VideoEditor2;
import melrelor.util4.UtTracker;

/**
 * @description:  电商UGC特效
 */
public class WdEffectFragment extends BaseEffectFragment implements View.OnClickListener {

    private static final String TAG = "WdEffectFragment";

    /**
     * Effects drawn on the timeline, in container order: loaded from the story board or the intent
     * assets, then appended on each drag and removed on undo. Its size enables undo and picks the
     * next colour.
     */
    private final List<EffectModel> effectModels = new ArrayList<>();
    /**
     * Built in bindViews, so it is null before the view exists; setCurrentTimeMs checks for that.
     */
    private EffectTimelineController timeline;

    /**
     * Edit duration read once in loadMaterials; passed as the last setRange argument for every
     * container and to startPlay on undo.
     */
    private long duration;
    private long currentTime;
    /**
     * Absolute playback time, cut start included; drag start uses it as the effect start and drag
     * end as the effect end.
     */
    private long currentTimeMs;

    /**
     * Scoped to the activity, so it shares edit time and thumbnails with the activity's other
     * panels.
     */
    private VideoEditViewModel viewModel;

    /**
     * Message codes the handler switches on; long press sends the start code, and release or
     * cancel sends the end code.
     */
    private static final int MSG_DRAG_START = 1;
    private static final int MSG_DRAG_END = 2;

    /**
     * Palette parsed with Color.parseColor; pickColor cycles through it by effect index.
     */
    private static final String COLORS[] = {"#803D77FF", "#80FF335C", "#808547FF",
            "#80FEAA19", "#8001DC9E", "#80EE4600", "#80AAFF3D", "#80000EC8",
            "#80E100DF", "#806AFFF", "#80FFEB73", "#80BFFFBD", "#80FFA17A",
            "#8007AD00"};
    private List<String> colorList;

    private View cancelView;
    private View doneView;

    private RecyclerView recyclerView;
    /**
     * Filled by the material callback with every business's content list; null until that callback
     * succeeds.
     */
    private List<EffectMaterial> materials;
    private EffectMaterialAdapter materialAdapter = null;
    private VideoEffectProgressView progressView;

    private ImageView playIcon;
    /**
     * Effects dragged in during the current showing of the panel; hiding clears it, and
     * applyEffect pops them off the story board.
     */
    private final List<EffectModel> appliedModels = new ArrayList<>();
    /**
     * Effects popped by undo during the current showing; applyEffect pushes back those that were
     * not dragged in this session.
     */
    private final List<EffectModel> pendingModels = new ArrayList<>();
    private View undoLayout;
    private ImageView undoIcon;
    private TextView undoText;

    /**
     * Container of the effect being dragged; created on drag start, grown by setCurrentTimeMs, and
     * stored against its model on drag end.
     */
    private RangeSliderViewEffectContainer currentContainer;

    private ImageView tipView = null;
    /**
     * Links committed models to their containers so updateEffectContainers can resize them when
     * the cut changes; containers drawn by recoverEffectUi are not added here.
     */
    private HashMap<EffectModel, RangeSliderViewEffectContainer> containerMap = new HashMap<>();
    private FrameLayout frameLayout;

    /**
     * True between a drag start and its end message; it stops the time from moving backwards and
     * gates previewAtEnd.
     */
    private boolean isDragging = false;

    public WdEffectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wdv_fragment_edit_wdeffect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before loadMaterials, which reads the edit time and duration from it.
        viewModel = new ViewModelProvider(getActivity()).get(VideoEditViewModel.class);

        // Runs before bindViews because recoverEffectUi in bindViews draws the effects that
        // loadEffectModels collects here.
        loadMaterials();
        bindViews(view);

        // Deferred until the view is posted, then scales the video and shows the frame at the cut
        // start so the timeline begins there.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (getAttachedActivity() instanceof VideoEffectActivity) {
                    ((VideoEffectActivity) getAttachedActivity()).scaleVideoView(true);

                    if (viewModel != null && viewModel.getEditTime() != null) {
                        long preTime = viewModel.getEditTime().getCutStartTime();
                        ((VideoEffectActivity) getAttachedActivity()).previewAtTime(preTime);
                        setCurrentTimeMs(preTime);
                    }
                }
            }
        });

        // Only created here; the material callback attaches it when the tip should show.
        tipView = new ImageView(getContext());
    }

    /**
     * Records the tip as shown only if it was actually attached, so a tip that never appeared
     * still shows next time.
     */
    private void removeTipView() {
        if (tipView == null) {
            return;
        }
        if (tipView.getParent() != null) {
            frameLayout.removeView(tipView);
            markTipShown();
        }
    }

    private boolean shouldShowTip() {
        MMKV mmkv = MMKV.mmkvWithID("show_video_effect_tip");
        // Defaults to true, so the tip shows until markTipShown stores false.
        return mmkv.getBoolean("show_video_effect_tip", true);
    }

    private void markTipShown() {
        MMKV mmkv = MMKV.mmkvWithID("show_video_effect_tip");
        mmkv.putBoolean("show_video_effect_tip", false);
        mmkv.apply();
    }

    public void setCurrentTimeMs(long currentTimeMs) {
        DebugLogger.logWithTag(TAG, "setCurrentTimeMs==>" + currentTimeMs);
        // Playback callbacks may arrive after the fragment is detached; nothing is updated then.
        if (!isAdded()) {
            return;
        }

        long previousTimeMs = this.currentTimeMs;
        if (currentTimeMs < 0) {
            this.currentTimeMs = 0;
        } else {
            this.currentTimeMs = currentTimeMs;
        }

        if (getAttachedActivity() instanceof VideoEffectActivity) {

            // from holds the time before this call, so the next check keeps a drag from moving
            // the time backwards.
            long from = previousTimeMs;
            this.currentTimeMs = Math.max(0, currentTimeMs);

            // while dragging, the time must not move backwards
            if (currentTimeMs < from && isDragging) {
                this.currentTimeMs = from;
                return;
            }

        }

        // Converts to timeline time, e.g. absolute 5000 with a cut start of 2000 seeks the
        // timeline to 3000.
        long relativeTime = this.currentTimeMs - viewModel.getEditTime().getCutStartTime();

        if (timeline != null) {
            timeline.seekTo(relativeTime);
        }

        storeCurrentTime(currentTimeMs);

        // While dragging, the new container is stretched to the current position: relative 3000
        // with a container start of 1000 passes 2000 to updateContainerStart.
        if (isDragging) {
            if (currentContainer != null) {
                relativeTime = relativeTime - currentContainer.getStartTimeMs();

                timeline.updateContainerStart(currentContainer, relativeTime);
            }
        }

    }

    /**
     * The panel is hidden and shown rather than rebuilt. Hiding ends the session by clearing both
     * session lists and hiding the containers; showing reloads thumbnails, duration and container
     * lengths for a cut that may have changed, then previews at the cut start.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            appliedModels.clear();
            pendingModels.clear();
            timeline.setAllContainersVisible(2, false);

            if (getAttachedActivity() instanceof VideoEffectActivity) {
                ((VideoEffectActivity) getAttachedActivity()).scaleVideoView(false);
            }
        } else {
            timeline.setAllContainersVisible(2, true);

            fillThumbnailsUpdate();
            timeline.setDurationMs(viewModel.getEditTime().getDuration());
            updateEffectContainers();

            if (getAttachedActivity() instanceof VideoEffectActivity) {
                ((VideoEffectActivity) getAttachedActivity()).scaleVideoView(true);

                if (viewModel != null && viewModel.getEditTime() != null) {
                    long preTime = viewModel.getEditTime().getCutStartTime();
                    ((VideoEffectActivity) getAttachedActivity()).previewAtTime(preTime);
                    setCurrentTimeMs(preTime);
                }
            }

        }
    }

    /**
     * Refits committed containers to the current cut. With a cut start of 2000, an effect from
     * 1000 to 4000 keeps its container start but its length becomes 2000, and an effect ending at
     * 1500 is hidden.
     */
    private void updateEffectContainers() {
        if (containerMap.size() > 0) {
            Set<EffectModel> modelSet = containerMap.keySet();
            for (EffectModel effectModel : modelSet) {

                long st = effectModel.getStartTime();
                long et = effectModel.getEndTime();
                long ct = viewModel.getEditTime().getCutStartTime();
                long du = effectModel.getEndTime() - effectModel.getStartTime();

                RangeSliderViewEffectContainer effectContainer = containerMap.get(effectModel);
                // Made visible first so a container hidden for an earlier cut reappears once the
                // cut no longer excludes it.
                effectContainer.setVisibility(View.VISIBLE);
                if (et < ct) {
                    if (effectContainer != null) {
                        effectContainer.setVisibility(View.GONE);
                    }
                    continue;
                }
                if (st < ct) {
                    du = et - ct;
                }

                if (effectContainer != null) {
                    effectContainer.updateStartAndDuration(timeline,
                            effectContainer.getStartTimeMs(), du);
                }

            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any fling in the thumbnail list while its view is torn down.
        progressView.getRecyclerView().stopScroll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued drag messages so none run against a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Requests the video-effect materials for business "4". On success, the content lists of all
     * businesses are flattened into the adapter, a success report is tracked, and the tip may be
     * scheduled. The code after the request sets the palette, duration and start time and loads
     * the existing effects; it does not wait for the callback.
     */
    private void loadMaterials() {

        MaterialBoxManager.getInstance()
                .getMaterialByBusiness(SceneType.VIDEO_EFFECT, "4", null, new MaterialResourceCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleMaterials((FilterBizMaterialList) result);
                    }

                    public void handleMaterials(FilterBizMaterialList list) {
                        if (list == null || list.data == null) {
                            // A null result goes through onFail with code 1001, so tracking
                            // reports it as a failed download.
                            onFail(1001, "result is null" );
                            return;
                        }
                        materials = new ArrayList<>();

                        if (list != null && list.data != null) {
                            for (FilterBusiness business : list.data){
                                if (business.getMaterialContentList() != null) {
                                    materials.addAll(business.getMaterialContentList());
                                }
                            }
                        }

                        materialAdapter.setMaterials(materials);

                        UtTracker.trackDownloadList(true, SceneType.VIDEO_EFFECT, "4","", null);

                        // The tip needs the stored flag unset, at least one material, no tip
                        // already attached, a visible panel and a bound frame.
                        if (shouldShowTip()) {
                            if (materials != null && materials.size() > 0
                                    && tipView.getParent() == null
                                    && !isHidden() && frameLayout != null) {

                                // The tip is added 500 ms later and removed 5000 ms after that;
                                // the removal also marks it as shown.
                                frameLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                                DensityUtils2.dp2px(137.0f),
                                                DensityUtils2.dp2px(91.0f));

                                        lp.gravity = Gravity.TOP ;
                                        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.used_video_effect_tip_top);
                                        lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.used_video_effect_tip_left);
                                        tipView.setBackground(getResources().getDrawable(R.drawable.filter_effect_video_tips));
                                        frameLayout.addView(tipView, lp);

                                        frameLayout.postDelayed(() -> removeTip(), 5000);
                                    }

                                    private void removeTip() {
                                        removeTipView();
                                    }
                                }, 500);


                            }
                        }


                    }

                    @Override
                    public void onFail(int i, String s) {
                        // Failure reports carry the error code and message in the tracking map.
                        Map map = new HashMap();
                        map.put("errCode", i);
                        map.put("errMsg", s);
                        UtTracker.trackDownloadList(false, SceneType.VIDEO_EFFECT, "4","", map);
                    }
                });
        this.colorList = Arrays.asList(COLORS);
		// Read before loadEffectModels and bindViews, which use it for container ranges.
		this.duration = viewModel.getEditTime().getDuration();

        storeCurrentTime(this.viewModel.getEditTime().getCutStartTime());

        loadEffectModels();
    }

    /**
     * Story-board effects win. The intent's asset effects are used only when the story board has
     * none, and the two branches exclude each other, so the list is never filled from both
     * sources.
     */
    private void loadEffectModels() {
        List<BaseModel> models = MediaStoryBoard.getInstance().getModels();
        VideoAssetImpl assetList = getActivity().getIntent().getParcelableExtra("key_video_editer_assets");

        if ((models == null || models.size() == 0)
                && assetList != null
                && assetList.getEditContext() != null
                && assetList.getEditContext().getVideoInfo() != null) {
            List<BaseModel> prModel = assetList.getEditContext().getVideoInfo().getEffectModels();
            for (BaseModel baseModel : prModel) {

                if (baseModel instanceof EffectModel) {
                    effectModels.add((EffectModel) baseModel);
                }

            }
        }

        if (models != null && models.size() > 0) {

            for (BaseModel baseModel : models) {

                if (baseModel instanceof EffectModel) {
                    effectModels.add((EffectModel) baseModel);
                }

            }
        }
    }

    /**
     * Bound to the main looper, so drag start and end run on the UI thread in the order the
     * adapter sent them.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_DRAG_START:
                    // Playback is resumed if paused so the time advances while the press is held,
                    // which stretches the new container.
                    isDragging = true;

                    if (getAttachedActivity() instanceof VideoEffectActivity) {
                        if (((VideoEffectActivity) getAttachedActivity()).isPause()) {
                            ((VideoEffectActivity) getAttachedActivity()).playVideo();
                        }
                    }

                    // The model is added to effectModels before the container is made, so the
                    // container takes the new model's colour index: with two earlier effects the
                    // size becomes 3 and the index 2.
                    buildModelFromMaterial(msg);
                    addEffectContainer();
                    break;
                case MSG_DRAG_END:
                    // Release and cancel both send the end code, so a second end, or an end with
                    // no start, is ignored.
                    if (!isDragging) {
                        return;
                    }
                    isDragging = false;
                    if (getAttachedActivity() instanceof VideoEffectActivity) {
                        ((VideoEffectActivity) getAttachedActivity()).pausePlay();
                    }

                    commitTempEffect();

                    updateUndoState();
                    break;
            }
        }

        // Replaces the model pushed at drag start with its final range. It pops the top model and
        // effect node, keeps the start, sets the end to currentTimeMs (start 2000, release at 5500
        // gives 2000 to 5500), pushes it back and moves it to the end of both lists. It relies on
        // the drag's model still being on top of the story board.
        private void commitTempEffect() {
            BaseModel baseModel = MediaStoryBoard.getInstance().popModel();
            Keyframe2 keyframe2 = MediaStoryBoard.getInstance().popEffectNode();
            // The editor is updated once after the pop and again after the push, so it never keeps
            // the node with the provisional end.
            VideoEditor2.getInstance().setClips(MediaStoryBoard.getInstance().getEffectNodes());
            if (baseModel instanceof EffectModel) {
                EffectModel effectModel = (EffectModel) baseModel;
                long start = baseModel.getStartTime();
                if (appliedModels.contains(baseModel)) appliedModels.remove(baseModel);
                if (effectModels.contains(baseModel)) effectModels.remove(baseModel);
                long now = currentTimeMs;
                effectModel.setStartTime(start);
                effectModel.setEndTime(now);
                MediaStoryBoard.getInstance().addModel(effectModel);

                appliedModels.add(effectModel);
                effectModels.add(effectModel);

                // Only committed effects are mapped, which lets updateEffectContainers refit them
                // when the panel is shown again.
                containerMap.put(effectModel, currentContainer);
                VideoEditor2.getInstance().setClips(MediaStoryBoard.getInstance().getEffectNodes());

                if (getAttachedActivity() instanceof VideoEffectActivity) {
                    ((VideoEffectActivity) getAttachedActivity()).addTempEffect(effectModel);
                }
            }
        }

        // Starts the drag's container at the relative current time with a length of 10 ms: a
        // current time of 5000 with a cut start of 2000 places it at 3000.
        private void addEffectContainer() {
            currentContainer = new RangeSliderViewEffectContainer(getActivity());

            long start = 0;
            long du = 10;

            currentContainer.setRange(timeline, start + currentTimeMs - viewModel.getEditTime().getCutStartTime(),
                    du,
                    duration);

            int index = Math.max(0, effectModels.size() - 1);
            int color = pickColor(index);

            currentContainer.setMiddleRangeColor(color);
            timeline.addContainer(currentContainer);
        }

        private void buildModelFromMaterial(Message msg) {

            // The end is provisional, the cut end or the editor's end without a view model;
            // commitTempEffect replaces it at drag end.
            long st = currentTimeMs;
            long et;

            if ( viewModel == null) {
                et = VideoEditor2.getInstance().getEndTime();
            } else {
                et = viewModel.getEditTime().getCutEndTime();
            }

            if (msg.obj instanceof EffectMaterial) {
                EffectMaterial effectMaterial  =(EffectMaterial) msg.obj;
                if (effectMaterial != null) {
                    String shadePath = effectMaterial.getPath();
                    // Materials with no path fall back to their fragment-shader path.
                    if (TextUtils.isEmpty(shadePath)) {
                        shadePath = effectMaterial.getFshPath();
                    }
                    EffectModel effectModel = new EffectModel.EffectBuilder(effectMaterial.getEffectId())
                            .setStart(st)
                            .setEnd(et)
                            .setEffectShaderPath(shadePath)
                            .setEffectVShaderPath(effectMaterial.getVshPath())
                            .setParametersPath(effectMaterial.getParameterPath())
                            .setDownloadPath(effectMaterial.getDownloadPath())
                            .build();
                    appliedModels.add(effectModel);
                    effectModels.add(effectModel);

                    MediaStoryBoard.getInstance().addModel(effectModel);
                    // Pushing the nodes now lets the preview show the effect while the press is
                    // held.
                    VideoEditor2.getInstance().setClips(MediaStoryBoard.getInstance().getEffectNodes());
                }
            }


        }
    };

    /**
     * Wires the material list, timeline, thumbnails and buttons, then redraws the effects
     * collected by loadEffectModels. Long press starts a drag with the pressed material, and
     * release or cancel ends it.
     */
    private void bindViews(View parent) {

        frameLayout = parent.findViewById(R.id.layout_effect_frame);

        recyclerView = parent.findViewById(R.id.edit_wdeffect_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false));
        materialAdapter = new EffectMaterialAdapter();
        materialAdapter.setMaterials(materials);
        materialAdapter.setListener(new EffectMaterialAdapter.EffectItemListener() {
            @Override
            public void onClick(long timeMs) {
            }

            @Override
            public void onItemLongPressed(EffectMaterial material) {
                Message message = handler.obtainMessage(MSG_DRAG_START);
                message.obj = material;
                handler.sendMessage(message);
            }

            @Override
            public void onTouchReleased(long timeMs) {
                Message message = handler.obtainMessage(MSG_DRAG_END);
                handler.sendMessage(message);
            }

            @Override
            public void onTouchCancelled(long timeMs) {
                Message message = handler.obtainMessage(MSG_DRAG_END);
                handler.sendMessage(message);
            }
        });
        recyclerView.setAdapter(materialAdapter);

        progressView = parent.findViewById(R.id.editer_video_progress_view);
        // The timeline spans the screen width minus the play-button area; the progress view and
        // controller get the same width.
        int progressViewWidth = ScreenUtils.getScreenWidth(getContext()) -
                (int) getResources().getDimension(R.dimen.wdv_video_play_width2);
        progressView.setViewWidth(progressViewWidth);
        fillThumbnails();

        this.timeline = new EffectTimelineController();
        this.timeline.bindProgressView(progressView);
        this.timeline.setDurationMs(viewModel.getEditTime().getDuration());
        this.timeline.setListener(timelineListener);
        this.timeline.setViewWidth(progressViewWidth);

        recoverEffectUi();

        Observer<ThumbnailInfo> observer = new Observer<ThumbnailInfo>() {
            @Override
            public void onChanged(@Nullable ThumbnailInfo info) {
                onThumbnailUpdated(info);
            }
        };
        LiveData<ThumbnailInfo> thumbnailLiveData = viewModel.getThumbnailLiveData();
        // Observed with the activity as owner, so thumbnails keep arriving while the panel is
        // hidden.
        thumbnailLiveData.observe(getActivity(), observer);

        cancelView = parent.findViewById(R.id.wdeffect_edit_cancel);
        cancelView.setOnClickListener(this);
        doneView = parent.findViewById(R.id.wdeffect_edit_done);
        doneView.setOnClickListener(this);
        playIcon = parent.findViewById(R.id.iv_play);
        setPlayIconSelected(true);
        parent.findViewById(R.id.iv_play_layout).setOnClickListener(this);

        undoIcon = parent.findViewById(R.id.edit_wdeffect_undo);
        undoText = parent.findViewById(R.id.edit_wdeffect_undo_text);
        undoLayout = parent.findViewById(R.id.edit_wdeffect_undo_layout);
        undoLayout.setOnClickListener(this);

        // Runs after the undo views are bound; it enables them only when effects were loaded.
        updateUndoState();

    }

    private void onThumbnailUpdated(ThumbnailInfo info) {

        long stTime = viewModel.getEditTime().getCutStartTime();
        long etTime = viewModel.getEditTime().getCutEndTime();

        // Only frames inside the cut, bounds included, are appended; containers are refreshed to
        // line up with the longer strip.
        if (info.getTimes() >= stTime && info.getTimes() <= etTime
                && info.getBitmap() != null) {
            progressView.addThumbnail(info.getBitmap());
            timeline.refreshContainers();
        }


    }

    /**
     * Sets the first thumbnail strip from frames strictly inside the cut, using the editor's own
     * range when there is no edit time.
     */
    private void fillThumbnails() {
        DebugLogger.logWithTag(TAG, "fillThumbs===");

        long stTime;
        long etTime;

        if (viewModel.getEditTime() == null) {
            stTime = VideoEditor2.getInstance().getStartTime();
        } else {
            stTime = viewModel.getEditTime().getCutStartTime();
        }

        if (viewModel.getEditTime() == null) {
            etTime = VideoEditor2.getInstance().getEndTime();
        } else {
            etTime = viewModel.getEditTime().getCutEndTime();
        }

        List<Bitmap> bitmapList = new ArrayList<>();
        ArrayList<ThumbnailInfo> thumbnails = viewModel.getThumbnails();

        if (thumbnails != null && !thumbnails.isEmpty()) {
            for (ThumbnailInfo thumbnailInfo : thumbnails) {

                if (thumbnailInfo.getTimes() > stTime && thumbnailInfo.getTimes() < etTime) {
                    bitmapList.add(thumbnailInfo.getBitmap());
                }
            }

        }
        progressView.setThumbnailData(bitmapList);
    }

    /**
     * Uses the same filter as fillThumbnails but calls updateThumbnailData, for when the panel is
     * shown again after the cut may have changed.
     */
    private void fillThumbnailsUpdate() {
        DebugLogger.logWithTag(TAG, "updateThumbs===");

        long stTime;
        long etTime;

        if (viewModel.getEditTime() == null) {
            stTime = VideoEditor2.getInstance().getStartTime();
        } else {
            stTime = viewModel.getEditTime().getCutStartTime();
        }

        if (viewModel.getEditTime() == null) {
            etTime = VideoEditor2.getInstance().getEndTime();
        } else {
            etTime = viewModel.getEditTime().getCutEndTime();
        }


        List<Bitmap> bitmapList = new ArrayList<>();
        ArrayList<ThumbnailInfo> thumbnails = viewModel.getThumbnails();

        if (thumbnails != null && !thumbnails.isEmpty()) {
            for (ThumbnailInfo thumbnailInfo : thumbnails) {

                if (thumbnailInfo.getTimes() > stTime && thumbnailInfo.getTimes() < etTime) {
                    bitmapList.add(thumbnailInfo.getBitmap());
                }
            }

        }
        progressView.updateThumbnailData(bitmapList);
    }

    /**
     * Rebuilds every container from effectModels in list order, so the last container belongs to
     * the last effect, which undo relies on. An effect from 2000 to 5000 with a cut start of 1000
     * starts at 1000 with length 3000.
     */
    private void recoverEffectUi() {
        DebugLogger.logWithTag(TAG, "recoverEffectUi");
        timeline.removeAllContainers();
        for (int i = 0; i < effectModels.size(); i++) {
            EffectModel effectModel = effectModels.get(i);
            RangeSliderViewEffectContainer container = new RangeSliderViewEffectContainer(getActivity());
            long st = effectModel.getStartTime();
            long et = effectModel.getEndTime();
            container.setRange(this.timeline, st - viewModel.getEditTime().getCutStartTime(), et - st, duration);
            int color = pickColor(i);
            container.setMiddleRangeColor(color);
            timeline.addContainer(container);
        }

    }


    private void storeCurrentTime(long currentTimeMs) {
        this.currentTime = currentTimeMs;
    }


    /**
     * Pops one story-board entry for each effect dragged in this session that is still there, then
     * adds back the other effects undone this session. undoLastEffect never changes appliedModels,
     * so the loop count stays fixed.
     */
    @Override
    public void applyEffect() {
        // Example: with pending {A, B} and applied {B, C}, restored is {A}, applied becomes {C},
        // one pop removes C, and A is pushed back; B stays removed.
        List<EffectModel> restored = new ArrayList<>(pendingModels);
        restored.removeAll(appliedModels);
        appliedModels.removeAll(pendingModels);
        undoAppliedEffects();
        pendingModels.clear();
        pendingModels.addAll(restored);
        commitPendingEffects();

        ((VideoEffectActivity) getActivity()).backToPreType();
    }

    /**
     * Drops the session lists without touching the story board, so effects added this session stay
     * and undone ones stay removed.
     */
    @Override
    public void clearEffect() {
        clearPendingEffects();

        ((VideoEffectActivity) getActivity()).backToPreType();
    }

    /**
     * Playback callbacks from the base class only toggle the play icon's selected state.
     */
    @Override
    public void onEffectShow() {
        setPlayIconSelected(false);
    }

    @Override
    public void onEffectRelease() {
        setPlayIconSelected(true);
    }

    private void setPlayIconSelected(boolean selected) {
        if (playIcon != null) {
            playIcon.setSelected(selected);
        }
    }

    @Override
    public void onEffectHide() {
        setPlayIconSelected(false);
    }

    @Override
    public void onEffectProgress(long p) {
        super.onEffectProgress(p);
        setPlayIconSelected(true);

        if (getAttachedActivity() instanceof VideoEffectActivity) {
            // Only the stored time follows playback here; currentTimeMs changes through
            // setCurrentTimeMs and the timeline listener.
            storeCurrentTime(p);
        }

    }

    @Override
    public void onClick(View v) {
        // Cancel rolls back the session through applyEffect, while done keeps it through
        // clearEffect.
        if (v == cancelView) {
            applyEffect();
        } else if (v == doneView) {
            clearEffect();
        } else if (v.getId() == R.id.iv_play_layout) {

            // For edits of 100 ms or less, e.g. 80 ms, playback restarts instead of resuming.
            if (Math.abs(viewModel.getEditTime().getDuration()) > 100){
                ((VideoEffectActivity) getActivity()).playVideo();
            } else {
                if (getAttachedActivity() instanceof VideoEffectActivity) {
                    ((VideoEffectActivity) getAttachedActivity()).restartPlay();
                }
            }


        } else if (v == undoLayout) {
            undoLastEffect();
        }
    }

    /**
     * The page offers the back press to every panel, hidden ones too, so only the shown panel
     * takes it.
     */
    @Override
    public boolean handleBackPressed() {
        if (isHidden()) {
            return false;
        }
        // Back leaves the panel the same way cancel does, rolling back the session.
        applyEffect();
        return true;
    }

    /**
     * Scrubbing and settling both turn timeline time into absolute time, preview that frame, and
     * assign currentTimeMs directly; no seek goes back to the timeline and the drag guard is
     * skipped.
     */
    private EffectTimelineController.TimelineListener timelineListener = new EffectTimelineController.TimelineListener() {
        @Override
        public void onPositionChanged(long timelineMs) {
            DebugLogger.logWithTag(TAG, "onVideoProgressSeek==>" + timelineMs);

            long absoluteTime = toAbsoluteTime(timelineMs);

            setPreviewTime(absoluteTime,timelineMs);
            currentTimeMs = absoluteTime;
        }

        @Override
        public void onPositionSettled(long timelineMs) {
            DebugLogger.logWithTag(TAG, "onVideoProgressSeekFinish==>" + timelineMs);

            long absoluteTime = toAbsoluteTime(timelineMs);

            setPreviewTime(absoluteTime,timelineMs);
            currentTimeMs = absoluteTime;
        }
    };

    private void setPreviewTime(long absoluteTime, long timelineMs) {
        DebugLogger.logWithTag(TAG, "setPreviewTime=>" + timelineMs);
        DebugLogger.logWithTag(TAG, "setPreviewTime1=>" + absoluteTime);
        if (getAttachedActivity() instanceof VideoEffectActivity) {
            ((VideoEffectActivity) getAttachedActivity()).previewAtTime2(absoluteTime, timelineMs);
        }
    }

    private long toAbsoluteTime(long timelineMs) {
        // Example: timeline 3000 with a cut start of 2000 gives 5000.
        return timelineMs + viewModel.getEditTime().getCutStartTime();
    }


    /**
     * Pushes each pending effect back onto the story board and the preview, redraws all
     * containers, then empties the list; with nothing pending it returns before any redraw.
     */
    private void commitPendingEffects() {
        List<EffectModel> list = pendingModels;
        if (list.size() == 0) {
            return;
        }
        for (EffectModel effectModel : list) {
            MediaStoryBoard.getInstance().addModel(effectModel);
            effectModels.add(effectModel);

            if (getAttachedActivity() instanceof VideoEffectActivity) {
                ((VideoEffectActivity) getAttachedActivity()).addTempEffect(effectModel);
            }
        }
        recoverEffectUi();
        list.clear();
    }


    /**
     * Pops one story-board entry for each effect counted at the start, which assumes those effects
     * sit on top of the story board. Each pop adds the effect to pendingModels.
     */
    private void undoAppliedEffects() {
        List<EffectModel> list = appliedModels;
        for (int i = 0, N = list.size(); i < N; i++) {
            undoLastEffect();
        }
        list.clear();
    }


    private void clearPendingEffects() {
        appliedModels.clear();
        pendingModels.clear();
    }

    /**
     * Pops the top effect, shows its start frame paused, then drops the last container. If the top
     * is not an EffectModel, the seek is skipped but the last container is still removed.
     */
    private void undoLastEffect() {
        EffectModel model = popCurrentEffect();
        seekToEffectStart(model);
        removeAndRefresh(model);
    }

    private void removeAndRefresh(EffectModel model) {
        removeContainerFor(model);
        updateUndoState();
    }


    /**
     * Always removes the last container, whichever model is passed; the map entry is dropped only
     * when a container came off.
     */
    private void removeContainerFor(EffectModel model) {
        RangeSliderViewEffectContainer container = timeline.removeLastContainer();
        if (container != null) {
            containerMap.remove(model);
        }
    }

    /**
     * Playing from the effect start and pausing at once leaves the preview on that frame;
     * setCurrentTimeMs then moves the timeline there.
     */
    private void seekToEffectStart(EffectModel model) {
        if (model == null) {
            return;
        }
        long seekTime = model.getStartTime();

        if (getAttachedActivity() instanceof VideoEffectActivity) {
            ((VideoEffectActivity) getAttachedActivity()).startPlay(seekTime, duration);
            ((VideoEffectActivity) getAttachedActivity()).pausePlay();
            setCurrentTimeMs(seekTime);
        }
    }

    /**
     * Pops the story-board top and its effect node and pushes the rest to the editor. An
     * EffectModel is recorded once in pendingModels, removed from effectModels and removed from
     * the preview; anything else is popped and null is returned.
     */
    private EffectModel popCurrentEffect() {
        BaseModel baseModel = MediaStoryBoard.getInstance().popModel();
        Keyframe2 keyframe2 = MediaStoryBoard.getInstance().popEffectNode();
        VideoEditor2.getInstance().setClips(MediaStoryBoard.getInstance().getEffectNodes());
        if (baseModel instanceof EffectModel) {
            if (!pendingModels.contains(baseModel)) {
                pendingModels.add((EffectModel) baseModel);
            }

            if (effectModels.contains(baseModel)) {
                this.effectModels.remove(baseModel);
            }

            if (getAttachedActivity() instanceof VideoEffectActivity) {
                ((VideoEffectActivity) getAttachedActivity()).removeTempEffect((EffectModel) baseModel);
            }

            return (EffectModel) baseModel;
        }
        return null;
    }

    private void updateUndoState() {
        // Undo is enabled only while effectModels holds at least one effect.
        if (this.effectModels == null || this.effectModels.size() == 0) {
            undoIcon.setEnabled(false);
            undoText.setEnabled(false);
        } else {
            undoIcon.setEnabled(true);
            undoText.setEnabled(true);
        }
    }

    /**
     * With no effects at all, the first colour is returned. Otherwise the index wraps around the
     * 14 colours, so index 15 gives the colour at 1. Any parse failure, or a palette not yet set,
     * returns a fixed fallback colour.
     */
    private int pickColor(int index) {

        try {
            if (this.appliedModels == null || this.appliedModels.size() == 0) {
                if (this.effectModels == null || this.effectModels.size() == 0) {
                    return Color.parseColor(COLORS[0]);
                }
            }

            index = index % colorList.size();
            String color = colorList.get(index);
            return Color.parseColor(color);
        } catch (Exception e) {
            return Color.parseColor("#803D77FF");
        }
    }


    public void previewAtEnd() {
        // Only during a drag does it jump the preview to the end and pause.
        if (isDragging) {

            if (getAttachedActivity() instanceof VideoEffectActivity) {
                ((VideoEffectActivity) getAttachedActivity()).previewAtEnd();
                ((VideoEffectActivity) getAttachedActivity()).pausePlay();
            }
        }
    }

    public List<EffectMaterial> getMaterials() {
        // Null until the material request succeeds.
        return this.materials;
    }

    @Override
    public String getEffectName() {
        return "wdeffect_fragment";
    }
}
