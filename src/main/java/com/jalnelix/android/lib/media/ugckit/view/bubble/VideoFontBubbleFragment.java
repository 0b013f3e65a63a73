/*
 * Lets the user place text bubbles over a video and give each one a time range on a thumbnail
 * timeline. Each bubble is a FontBubbleSticker held in the container view that containerProvider
 * supplies. Each bubble is paired with a RangeSliderViewContainer on the VideoTimelineController,
 * and the two are linked only by the sticker's hashCode. Slider positions are measured from the
 * cut start, and toAbsoluteTime turns them into player time. Bubbles are saved to VideoEditor2 as
 * TCBubbleViewInfo snapshots by buildBubbleInfoList and rebuilt from those snapshots by
 * restoreBubbles, so cancel and back simply reload the last save. setContainerProvider and
 * setEditCallback must be called before onViewCreated: without a provider no views are bound, and
 * without a callback the start time is not taken from the view model.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.materialbox.effect.bubble.TCWordParamsInfo;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.ThumbnailInfo;
import com.jalnelix.android.lib.media.ugckit.VideoEditViewModel;
import com.jalnelix.android.lib.media.ugckit.bubble.NewBubbleFragment;
import com.jalnelix.android.lib.media.ugckit.bubble.viewmodels.SelectedBubbleMaterial;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.utils.BubbleViewFactory;
import com.jalnelix.android.lib.media.ugckit.view.FontFragment;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.ProgressTracker;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.RangeSliderViewContainer;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.VideoProgressView;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.VideoTimelineController;
import melrelor.editor.VideoEditor2;
import melrelor.overlay.FontBubbleSticker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoFontBubbleFragment extends FontFragment implements View.OnClickListener {
    /**
     * Default length of a new bubble's range. setWordTimeRange adds it to the start time and clips
     * the result to the cut end.
     */
    private static final long MAX_DISPLAY_DURATION = 3000L;
    private final String logTag = "TxBubbleFragment";
    /**
     * Holds -1 when no bubble is selected. createBubble sets it to the last child index of the
     * container, finishEditing sets it to defaultIndex, and onHiddenChanged compares it with
     * defaultIndex.
     */
    private int selectedBubbleIndex = -1;
    private boolean hasSelectedBubble = false;
    private boolean progressShown = true;

    private View progressContainer;
    private View processSliderView;
    private ImageView playButton;
    /**
     * wordStartTime and wordEndTime are the range given to the next bubble that createBubble
     * makes; they are recomputed whenever the playhead moves through setWordTimeRange.
     */
    private long wordStartTime;
    private long wordEndTime;
    /**
     * Last time passed to setCurrentTime; startVideoProcess seeks the timeline back to it.
     */
    private long currentTime;
    private View addBubbleLayout = null;
    private VideoTimelineController timelineController;
    private RangeSliderViewContainer.RangeSliderListener rangeChangeListener;
    private BubbleEditCallback editCallback;
    private VideoProgressView videoProgressView;
    private VideoEditViewModel videoEffectViewModel;

    /**
     * Scrolling and seeking are handled the same way: bubble visibility is recomputed for the new
     * time and the host gets a zero-width range (time, time).
     */
    private VideoTimelineController.TimelineListener timelineListener = new VideoTimelineController.TimelineListener() {
        @Override
        public void onScrollTime(long time) {
            updateBubbleVisibility(time);
            if (editCallback != null) {
                editCallback.onRangeChanged(time, time);
            }
        }

        @Override
        public void onSeekTime(long time) {
            updateBubbleVisibility(time);
            if (editCallback != null) {
                editCallback.onRangeChanged(time, time);
            }
        }
    };

    public VideoFontBubbleFragment() {
        currentTime = 0L;
    }

    public static VideoFontBubbleFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("edit_page", message);
        VideoFontBubbleFragment fragment = new VideoFontBubbleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setContainerProvider(ContainerProvider provider) {
        containerProvider = provider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wdv_fragment_bubble_word2, container, false);
    }

    /**
     * Both observers are tied to the view lifecycle, so they detach when the view is destroyed. A
     * null material resets the input and clears the selection. Of the two panel clicks, back
     * discards unsaved edits through applyEffect, and done ends editing without the empty-bubble
     * and keyboard step, then hides the panel.
     */
    private void observeViewModels() {
        viewModel.getSelectedMaterialLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleMaterial((SelectedBubbleMaterial) o);
            }

            public void handleMaterial(SelectedBubbleMaterial selectedBubbleMaterial) {
                if (selectedBubbleMaterial.getBubbleMaterial() != null) {
                    onBubbleMaterialSelected(selectedBubbleMaterial.getBubbleMaterial());
                } else {
                    resetInput();
                    clearSelection();
                }
            }
        });
        viewModel.getViewLiveData().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                handleClick((View) o);
            }

            public void handleClick(View view) {
                int id = view.getId();
                if (id == R.id.bubble_back_ll) {
                    applyEffect();
                    clearSelection();
                } else if (id == R.id.bubble_tv_done) {
                    finishEditing(false);
                    resetInputView();
                }
            }
        });
    }

    @Override
    protected void resetToMaterial(BubbleMaterial material) {
        super.resetToMaterial(material);
        if (editCallback != null) {
            editCallback.onEditOpened();
        }
    }

    /**
     * The first call only reveals the add panel. A call made while the panel is already visible
     * opens the text editor, using the bubble's text or, when that is empty, the hint of its
     * material.
     */
    public void showBubbleEditor(TCBubbleViewParams params) {
        if (editCallback != null) {
            editCallback.onEditOpened();
        }
        if (addBubbleLayout.getVisibility() != View.VISIBLE) {
            addBubbleLayout.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(params.text)) {
            showTextEditor(params.text);
        } else {
            showTextEditor(params.wordParamsInfo.getBubbleInfo().getTextHint());
        }
    }

    @Override
    protected void updateElementText(StickerElement element, String text) {
        FontBubbleSticker bubble = (FontBubbleSticker) element;
        TCBubbleViewParams params = bubble.getParams();

        if (params.selectedIndex != viewModel.getSelectedPosition()) {
            params.selectedIndex = viewModel.getSelectedPosition();
            params.wordParamsInfo = TCWordParamsInfo.buildDefaultBubbleInfo(params.selectedIndex, viewModel.getMaterialAt(params.selectedIndex));
        } else if (!TextUtils.isEmpty(text)) {
            params.text = text;
        } else {
            params.text = params.wordParamsInfo.getBubbleInfo().getTextHint();
        }
        bubble.setText(params.text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel();
        bindViews(view);
        createRangeListener();
        restoreBubbles();
        if (isElementListEmpty()) {
            showInputView(false);
        }

        observeViewModels();

    }

    public void setEditCallback(BubbleEditCallback callback) {
        editCallback = callback;
    }

    private void notifyPlaybackTime(long time) {
        if (editCallback != null) {
            editCallback.onTimeChanged(time);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            persistBubbles();
            new Handler().post(this::restartVideoProcess);
        } else if (isElementListEmpty()) {
            showInputView(false);

        }
        if (selectedBubbleIndex == defaultIndex) {
            playButton.setSelected(true);
        }

    }

    private void restartVideoProcess() {
        startVideoProcess();
    }

    /**
     * A null list counts as empty. containerProvider must already be set, since it is dereferenced
     * without a check.
     */
    private boolean isElementListEmpty() {
        DecorationElementContainerView containerView = containerProvider.getContainerView();
        List<StickerElement> list = containerView.getElementList();
        return list == null || list.size() <= 0;
    }

    /**
     * Rebuilds thumbnails and the default word range from currentTime, then seeks, sets the
     * duration and starts the timeline, in that order.
     */
    private void startVideoProcess() {
        refreshThumbnails();
        setWordTimeRange(currentTime);
        Log.i(logTag, "VideoProcess start ");
        timelineController.setPlayTime(currentTime);
        timelineController.setDuration(getVideoDuration());
        timelineController.start();
    }

    private void initViewModel() {
        // Scoping to the activity shares one VideoEditViewModel with the other editing screens.
        // The default bubble range starts at the view model's current time only when a callback is
        // already set.
        videoEffectViewModel = new ViewModelProvider(getActivity()).get(VideoEditViewModel.class);
        if (editCallback != null && videoEffectViewModel.getCurrentTime().getValue() != null) {
            setWordTimeRange(videoEffectViewModel.getCurrentTime().getValue());
        }
        loadBubbleMaterials(SceneType.VIDEO);
    }

    /**
     * Length of the cut video; it is the total span for the timeline and for every range slider.
     */
    private long getVideoDuration() {
        return videoEffectViewModel.getEditTime().getDuration();
    }

    /**
     * Returns before binding anything when containerProvider is null, which leaves
     * timelineController and the view fields null.
     */
    private void bindViews(View root) {
        if (containerProvider == null)
            return;
        progressContainer = root.findViewById(R.id.content_video_progress);

        videoProgressView = root.findViewById(R.id.editer_video_progress_view);
        processSliderView = root.findViewById(R.id.video_process_slider);
        if (!progressShown) {
            hideProgress();
        }
        addBubbleLayout = root.findViewById(R.id.add_bubble_layout);
        // Usable strip width is the screen width minus the play button area, for example 1080 -
        // 120 = 960, and the same value goes to the progress view and to the timeline.
        int screenWidth = ScreenUtils.getScreenWidth(getContext()) -
                (int) getResources().getDimension(R.dimen.wdv_video_play_width);
        videoProgressView.setViewWidth(screenWidth);
        refreshThumbnails();
        // refreshThumbnails loads the thumbnails that already exist; this observer appends any
        // that arrive later.
        videoEffectViewModel.getThumbnailLiveData().observe(getViewLifecycleOwner(),
                this::onThumbnailChanged);

        timelineController = new VideoTimelineController(getVideoDuration());

        timelineController.bindProgressView(videoProgressView);
        timelineController.setTimelineListener(timelineListener);
        timelineController.setViewWidth(screenWidth);
        timelineController.setVideoEditViewModel(videoEffectViewModel);

        // Starts the timeline at the shared playhead when one is known; otherwise it stays at its
        // initial position.
        if (videoEffectViewModel.getCurrentTime().getValue() != null) {
            timelineController.seekTo(videoEffectViewModel.getCurrentTime().getValue());
        }
        root.findViewById(R.id.bubble_cancel).setOnClickListener(this);
        root.findViewById(R.id.bubble_confirm).setOnClickListener(this);
        playButton = root.findViewById(R.id.iv_play);
        playButton.setSelected(true);
        contentLayout = root.findViewById(R.id.bg_select_view);

        // The picker fragment is placed through this fragment's child manager, replacing any
        // earlier one. State loss on commit is allowed.
        if (getContext() instanceof FragmentActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            NewBubbleFragment newBubbleFragment = new NewBubbleFragment();
            newBubbleFragment.applyStyle(SceneType.VIDEO);
            transaction.replace(R.id.bg_select_view, newBubbleFragment);
            transaction.commitAllowingStateLoss();
        }

        inputEditText = root.findViewById(R.id.edt_comment_input);
        inputRow = root.findViewById(R.id.edt_comment_content);
        hintTextView = root.findViewById(R.id.tv_comment_send);
        hintTextView.setVisibility(View.GONE);
        hintTextView.setOnClickListener(this::onSendClick);
        // On the keyboard's Done action the empty selected bubble is dropped and the keyboard
        // hidden; returning false keeps the default editor handling.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isBubbleEditing();
                }
                return false;
            }
        });
        // The play control reports the click, then finishes editing with the empty-bubble and
        // keyboard step.
        root.findViewById(R.id.iv_play_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallback != null) {
                    editCallback.onPlayClicked();
                }
                finishEditing(true);
            }
        });

        addTextWatcher();

        // Example of the mapping: ratio 0.25 with duration 8000 and cut start 2000 gives 2000 +
        // 2000 = 4000, which then selects the bubble whose range covers that time.
        videoProgressView.setOnProgressChangeListener(new ProgressTracker.ProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress, float ratio) {
                // The ratio of the cut video's length, counted from the cut start.
                long playerTime = toAbsoluteTime((long) (ratio * getVideoDuration()));
                onTimelineSeek(playerTime);
            }
        }, -1);

        // Clears the picker selection so the next material pick creates a new bubble, then shows
        // the add panel.
        root.findViewById(R.id.add_bubble_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editCallback != null) {
                    editCallback.onEditOpened();
                }
                viewModel.clearSelection();
                addBubbleLayout.setVisibility(View.VISIBLE);
            }
        });

        setTouchListener(getView().findViewById(R.id.gesture_frame));
    }

    /**
     * Keeps only thumbnails inside the cut, with both ends inclusive: with cut 2000 to 6000, a
     * thumbnail at 6000 is appended and one at 6001 is dropped.
     */
    private void onThumbnailChanged(ThumbnailInfo thumbnailInfo) {
        long startTime = videoEffectViewModel.getEditTime().getCutStartTime();
        long endTime = videoEffectViewModel.getEditTime().getCutEndTime();
        Log.i(logTag, " view model info: " + thumbnailInfo + " end time: " + endTime);
        long timeUs = thumbnailInfo.getTimes();
        if (timeUs >= startTime && timeUs <= endTime) {
            videoProgressView.addThumbnail(thumbnailInfo.getBitmap());
        }
    }

    /**
     * Drops an empty selected bubble, hides the keyboard, then clears focus from the input.
     */
    private void onSendClick(View v) {
        isBubbleEditing();
        inputEditText.clearFocus();
    }

    @Override
    protected Rect getTouchRect() {
        Rect result = new Rect();
        View parent = getView().findViewById(R.id.bubble_edit_bottom);
        View addBubble = getView().findViewById(R.id.add_bubble_layout);
        if (addBubble.getVisibility() == View.VISIBLE) {
            parent = addBubble;
        }
        parent.getGlobalVisibleRect(result);
        return result;
    }

    @Override
    protected void onOutsideTouch() {
        clearEffect();
        if (isElementListEmpty() && editCallback != null) {
            editCallback.onEditClosed();
        }
    }

    /**
     * Replaces the whole strip with the thumbnails inside the cut range, inclusive at both ends; a
     * null or empty list gives an empty strip.
     */
    private void refreshThumbnails() {
        List<ThumbnailInfo> list = videoEffectViewModel.getThumbnails();
        Log.i(logTag, "thumbnail size: " + (list == null ? 0 : list.size()));
        List<Bitmap> bitmaps = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            long startTime = videoEffectViewModel.getEditTime().getCutStartTime();
            long endTime = videoEffectViewModel.getEditTime().getCutEndTime();
            for (ThumbnailInfo thumbnailInfo : list) {
                long timeUs = thumbnailInfo.getTimes();
                if (timeUs >= startTime && timeUs <= endTime) {
                    bitmaps.add(thumbnailInfo.getBitmap());
                }
            }
        }
        Log.i(logTag, " current size:  " + bitmaps.size());
        videoProgressView.setThumbnailData(bitmaps);
    }

    /**
     * Slider callbacks report durations relative to the cut start, and both callbacks convert them
     * to absolute time before writing them to the selected bubble. Only a selected
     * FontBubbleSticker is changed. During a drag processSliderView is shown, and at the end it is
     * hidden again.
     */
    private void createRangeListener() {
        // 控制范围变化
        rangeChangeListener = new RangeSliderViewContainer.RangeSliderListener() {
            @Override
            public void onRangeChangeEnd(long startDuration, long endDuration, int trigType) {
                long startTime = toAbsoluteTime(startDuration);
                long endTime = toAbsoluteTime(endDuration);
                Log.i(logTag, " current bubble time start: " + startTime + " end time: "
                        + endTime + " cut time: " + videoEffectViewModel.getEditTime().getCutStartTime());
                applyRangeToSelected(startTime, endTime);

                // trigType 0 reports the start edge; any other value reports the end edge. That
                // time becomes the playhead and decides which bubbles are visible.
                long currentTime = (trigType == 0 ? startTime : endTime);
                if (editCallback != null) {
                    editCallback.onTimeChanged(currentTime);
                }
                updateBubbleVisibility(currentTime);
                processSliderView.setVisibility(View.GONE);
            }

            private void applyRangeToSelected(long startTime, long endTime) {
                if (containerProvider != null && containerProvider.getContainerView() != null) {
                    StickerElement element = containerProvider.getContainerView().getSelectedElement();
                    if (element instanceof FontBubbleSticker) {
                        FontBubbleSticker bubble = (FontBubbleSticker) element;
                        bubble.setStartTime(startTime);
                        bubble.setEndTime(endTime);
                    }
                }
            }

            @Override
            public void onRangeChanging(long startDuration, long endDuration) {
                long startTime = toAbsoluteTime(startDuration);
                long endTime = toAbsoluteTime(endDuration);
                applyRangeToSelected(startTime, endTime);
                processSliderView.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Example: cut start 5000 and a slider offset of 1200 give player time 6200.
     */
    private long toAbsoluteTime(long time) {
        return time + videoEffectViewModel.getEditTime().getCutStartTime();
    }

    /**
     * Drops an empty selected bubble before selecting another, then selects the bubble whose range
     * covers the time, if there is one.
     */
    private void onTimelineSeek(long time) {
        removeEmptyBubble();
        if (editCallback != null) {
            editCallback.onEditOpened();
        }
        // Every bubble range in this class is registered, searched and cleared under the same
        // category value 2. A result of -1 means no range covers the time.
        int hashCode = timelineController.findRangeAt(2, time);
        if (hashCode == -1)
            return;

        selectElementByHash(hashCode);
    }

    /**
     * Example: time 9000 with cut end 10000 gives 9000 + 3000 = 12000, which is clipped to 10000,
     * so the new bubble lasts 1000.
     */
    private void setWordTimeRange(long time) {
        wordStartTime = time;
        wordEndTime = wordStartTime + MAX_DISPLAY_DURATION;
        long cutEndTime = videoEffectViewModel.getEditTime().getCutEndTime();
        if (wordEndTime > cutEndTime) {// 超过剪裁范围， 使用剪裁的endTime
            Log.i(logTag, " use cut end time as word end time ");
            wordEndTime = cutEndTime;
        }
    }

    /**
     * Acts on the first element whose hashCode matches. It re-selects only when that element is
     * not already selected, so repeated seeks inside one range do not fire unselect and select
     * again. Without a match nothing changes.
     */
    private void selectElementByHash(int hashCode) {
        if (containerProvider != null && containerProvider.getContainerView() != null) {
            if (containerProvider != null && containerProvider.getContainerView() != null) {
                List<StickerElement> stickerElements = containerProvider.getContainerView().getElementList();
                for (StickerElement stickerElement : stickerElements) {
                    if (stickerElement.hashCode() == hashCode) { // 找到对应的贴纸元素
                        if (containerProvider.getContainerView().getSelectedElement() != stickerElement) {
                            containerProvider.getContainerView().unselectAll();
                            containerProvider.getContainerView().selectElement(stickerElement);
                        }
                        break;
                    }
                }

            }
        }
    }

    /**
     * The add panel is hidden unless the input is showing, and the host is notified only while the
     * fragment is visible. The picker is restored to the sticker's material. If the playhead lies
     * outside the bubble's range, it jumps to the range start: range 4000 to 7000 with playhead
     * 2000 moves it to 4000. A null sticker skips both the material and the range steps.
     */
    public void onBubbleSelected(FontBubbleSticker bubbleSticker, boolean isInputShow) {
        if (addBubbleLayout != null && !isInputShow) {
            addBubbleLayout.setVisibility(View.GONE);
        }
        if (isVisible() && editCallback != null) {
            editCallback.onEditOpened();
        }

        if (bubbleSticker != null) {// 恢复素材信息
            SelectedBubbleMaterial material = viewModel.createSelection(bubbleSticker.getParams());
            viewModel.selectMaterial(material);
        }
        RangeSliderViewContainer selectedRange = bubbleSticker == null ? null
                : timelineController.findRange(2, bubbleSticker.hashCode());

        if (selectedRange != null && (selectedRange.getPlayerTimeUs() > timelineController.getCurrentTime()
                || selectedRange.getEndTimeUs() < timelineController.getCurrentTime())) {
            notifyPlaybackTime(selectedRange.getPlayerTimeUs());
            setCurrentTime(selectedRange.getPlayerTimeUs());
            playButton.setSelected(true);
        }

    }

    /**
     * A bubble deselects only its own range, while null deselects every range. Any other element
     * type leaves ranges and selection alone, but the keyboard is still hidden if it is showing.
     */
    public void onBubbleUnselected(StickerElement bubble) {
        Log.i(logTag, " onBubbleUnSelect >>>> " + keyboardHidden);
        if (containerProvider != null && containerProvider.getContainerView() != null) {
            if (bubble instanceof FontBubbleSticker) {
                timelineController.deselectRange(bubble.hashCode());
                containerProvider.getContainerView().unselectAll();
            } else if (bubble == null) {
                timelineController.deselectAll();
                containerProvider.getContainerView().unselectAll();
            }
            if (!keyboardHidden) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * Hides the keyboard, then, with a container present, clears the picker, the input text and
     * the add panel and deselects all ranges.
     */
    public void randomizeBubble() {
        if (!keyboardHidden) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        if (containerProvider != null && containerProvider.getContainerView() != null) {

            if (addBubbleLayout != null) {
                viewModel.clearSelection();
                inputEditText.setText("");
                addBubbleLayout.setVisibility(View.GONE);
            }
            timelineController.deselectAll();
        }
    }

    /**
     * Null becomes "" so the cursor can be placed at the end; the keyboard is then requested for
     * the input.
     */
    private void showTextEditor(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        showInputView(true);
        inputEditText.setText(text);
        inputEditText.setSelection(text.length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Removes the selected bubble from the container when its text is empty; other element types
     * and bubbles with text are kept.
     */
    private void removeEmptyBubble() {
        if (containerProvider == null || containerProvider.getContainerView() == null) {
            return;
        }
        DecorationElementContainerView containerView = containerProvider.getContainerView();

        StickerElement stickerElement = containerView.getSelectedElement();
        if (stickerElement != null && stickerElement instanceof FontBubbleSticker) {
            FontBubbleSticker bubbleSticker = (FontBubbleSticker) stickerElement;
            if (TextUtils.isEmpty(bubbleSticker.getParams().text)) {
                containerView.removeElement(stickerElement);
            }
        }
    }

    /**
     * Does nothing until bindViews has found the progress container.
     */
    public void hideProgress() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void createBubble(int selectedIndex) {
        if (contentLayout == null || viewModel.getMaterialAt(selectedIndex) == null) {
            return;
        }
        if (containerProvider == null || containerProvider.getContainerView() == null) {
            return;
        }

        DecorationElementContainerView containerView = containerProvider.getContainerView();
        FontBubbleSticker bubbleSticker = BubbleViewFactory.createBubble(getContext(), containerView, viewModel.getMaterialAt(selectedIndex), selectedIndex);
        if (bubbleSticker == null)
            return;
        markForRemoval(bubbleSticker);

        bubbleSticker.setStartTime(wordStartTime);
        bubbleSticker.setEndTime(wordEndTime);
        Log.i(logTag, " current start time: " + wordStartTime + " end time: " + wordEndTime);
        containerView.unselectAll();
        containerView.addElement(bubbleSticker);
        int elementHashCode = bubbleSticker.hashCode();
        RangeSliderViewContainer sliderViewContainer = new RangeSliderViewContainer(getActivity());
        sliderViewContainer.setVideoEffectViewModel(videoEffectViewModel);
        Log.i(logTag, " current default start time: " + wordStartTime
                + " default end time: " + wordEndTime + " cut end: " + videoEffectViewModel.getEditTime().getCutEndTime());
        sliderViewContainer.init(timelineController, wordStartTime,
                wordEndTime - wordStartTime, getVideoDuration());
        sliderViewContainer.setDurationChangeListener(rangeChangeListener);
        sliderViewContainer.setElementHasCode(elementHashCode);
        timelineController.addRange(sliderViewContainer);
        int lastIndex = containerView.getChildCount() - 1;
        hasSelectedBubble = true;
        selectedBubbleIndex = lastIndex;
    }

    /**
     * Timeline seek and visibility updates wait until bindViews has built the controller, but the
     * default word range is always reset to the new time.
     */
    public void setCurrentTime(long time) {
        currentTime = time;
        if (timelineController != null) {
            timelineController.seekTo(time);
            updateBubbleVisibility(time);
        }
        setWordTimeRange(time);
    }

    /**
     * A bubble is visible when start <= time <= end: for range 4000 to 7000, time 7000 shows it
     * and 7001 hides it. A selected bubble that becomes hidden is also unselected and its range
     * deselected. Every bubble's layout is refreshed either way.
     */
    public void updateBubbleVisibility(long time) {
        if (containerProvider != null && containerProvider.getContainerView() != null) {
            DecorationElementContainerView containerView = containerProvider.getContainerView();
            List<StickerElement> elements = containerView.getElementList();
            for (StickerElement elementInfo : elements) {
                if (elementInfo instanceof FontBubbleSticker) {
                    FontBubbleSticker bubble = (FontBubbleSticker) elementInfo;
                    if (bubble.getStartTime() <= time && bubble.getEndTime() >= time) {
                        bubble.contentView.setVisibility(View.VISIBLE);
                    } else {
                        bubble.contentView.setVisibility(View.GONE);
                        if (containerView.getSelectedElement() == bubble) {
                            containerView.unselectAll();
                            timelineController.deselectRange(elementInfo.hashCode());
                        }
                    }
                    bubble.updateLayout();
                }
            }
        }
    }

    /**
     * Clears all selection on the preview and the timeline and clears the picker. When isNeedSave
     * is set, the empty selected bubble is also removed and the keyboard hidden.
     */
    private void finishEditing(boolean isNeedSave) {
        onBubbleUnselected(null);
        hasSelectedBubble = false;
        viewModel.clearSelection();
        if (isNeedSave) {
            isBubbleEditing();
        }
        selectedBubbleIndex = defaultIndex;
    }

    @Override
    protected boolean isBubbleEditing() {
        removeEmptyBubble();
        if (!keyboardHidden) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)) {
                imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                return true;
            }
        }
        return false;
    }

    /**
     * needRequestFocus true gives the input row focus; false takes it away while still showing the
     * row.
     */
    private void showInputView(boolean needRequestFocus) {
        if (addBubbleLayout != null) {
            addBubbleLayout.setVisibility(View.VISIBLE);
        }
        if (inputRow != null) {
            inputRow.setVisibility(View.VISIBLE);
            if (needRequestFocus) {
                inputRow.requestFocus();
            } else {
                inputRow.clearFocus();
            }
        }

    }

    /**
     * Each bubble is inserted at index 0, so the saved list is in reverse container order: A, B, C
     * is saved as C, B, A. The result replaces whatever list VideoEditor2 held before.
     */
    private void buildBubbleInfoList() {
        if (containerProvider != null && containerProvider.getContainerView() != null) {
            List<TCBubbleViewInfo> bubbleInfoList = new ArrayList<>();

            DecorationElementContainerView containerView = containerProvider.getContainerView();
            List<StickerElement> elementList = containerView.getElementList();
            for (int i = 0; i < elementList.size(); i++) {
                StickerElement element = elementList.get(i);
                if (element instanceof FontBubbleSticker) {
                    TCBubbleViewInfo info = toBubbleInfo((FontBubbleSticker) element);
                    bubbleInfoList.add(0, info);
                }
            }
            VideoEditor2.getInstance().setBubbleInfos(bubbleInfoList);
        }
    }

    /**
     * The container's callbacks are switched off while all current bubbles and their ranges are
     * removed and rebuilt from the saved snapshots. Bubbles are collected first and removed
     * afterwards so the element list is not changed while it is being iterated.
     */
    private void restoreBubbles() {
        if (containerProvider != null && containerProvider.getContainerView() != null) {
            if (timelineController == null) {
                return;
            }
            DecorationElementContainerView containerView = containerProvider.getContainerView();
            containerView.setCallbackEnable(false);
            containerView.unselectAll();

            List<StickerElement> elements = containerView.getElementList();
            List<StickerElement> removeElements = new ArrayList<>();

            for (StickerElement element : elements) {
                if (element instanceof FontBubbleSticker) {
                    removeElements.add(element);
                }
            }
            for (StickerElement element : removeElements) {
                containerView.removeElement(element);
            }
            timelineController.clearRanges(2);
            viewModel.clearSelection();
            hasSelectedBubble = false;

            List<TCBubbleViewInfo> bubbleViewInfos = VideoEditor2.getInstance().getBubbleInfos();
            if (bubbleViewInfos == null) {
                return;
            }
            for (int i = 0; i < bubbleViewInfos.size(); i++) {
                TCBubbleViewInfo viewInfo = bubbleViewInfos.get(i);

                try {
                    long startTime = viewInfo.getStartTime();
                    long endTime = viewInfo.getEndTime();
                    long cutStartTime = videoEffectViewModel.getEditTime().getCutStartTime();
                    // A bubble that ends before the cut start is skipped, since no part of it
                    // falls inside the cut video.
                    if (endTime < cutStartTime) {
                        continue;
                    }
                    FontBubbleSticker fontBubbleSticker = new FontBubbleSticker(getContext(), viewInfo.getViewParams().clone(), true);
                    fontBubbleSticker.setPosX(viewInfo.getViewCenterX());
                    fontBubbleSticker.setPosY(viewInfo.getViewCenterY());
                    fontBubbleSticker.setRotation(viewInfo.getRotation());
                    fontBubbleSticker.setScale(viewInfo.getScale());
                    fontBubbleSticker.setBounds(viewInfo.getEditRect());
                    containerView.addElement(fontBubbleSticker);
                    fontBubbleSticker.updateLayout();
                    containerView.unselectAll();

                    int elementHashCode = fontBubbleSticker.hashCode();

                    Log.i(logTag, " recoverFromManager start time: " + startTime + " end time: " + endTime);
                    fontBubbleSticker.setStartTime(startTime);
                    fontBubbleSticker.setEndTime(endTime);
                    RangeSliderViewContainer wordSliderView = new RangeSliderViewContainer(getActivity());
                    wordSliderView.setVideoEffectViewModel(videoEffectViewModel);
                    // Only the slider is clamped, and the sticker keeps its saved times: start
                    // 1000, end 5000 with cut start 2000 gives a slider from 2000 of length 3000,
                    // while the sticker stays 1000 to 5000.
                    if (startTime < cutStartTime) {
                        startTime = cutStartTime;
                    }
                    wordSliderView.init(timelineController, startTime, endTime - startTime, getVideoDuration());
                    wordSliderView.setDurationChangeListener(rangeChangeListener);
                    wordSliderView.applyRestoredState();
                    wordSliderView.setElementHasCode(elementHashCode);
                    timelineController.addRange(wordSliderView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            containerView.unselectAll();
            containerView.setCallbackEnable(true);
        }

    }

    /**
     * Records position, rotation, bounds, scale and times, with the params stored as a clone. If
     * cloning fails, the view params are left unset.
     */
    private TCBubbleViewInfo toBubbleInfo(FontBubbleSticker viewInfo) {
        TCBubbleViewInfo bubbleViewInfo = new TCBubbleViewInfo();
        bubbleViewInfo.setViewCenterX(viewInfo.getPosX());
        bubbleViewInfo.setViewCenterY(viewInfo.getPosY());
        bubbleViewInfo.setRotation(viewInfo.getRotation());
        bubbleViewInfo.setEditRect(viewInfo.getBounds());
        try {
            bubbleViewInfo.setViewParams(viewInfo.getParams().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        bubbleViewInfo.setStartTime(viewInfo.getStartTime());
        bubbleViewInfo.setEndTime(viewInfo.getEndTime());
        bubbleViewInfo.setScale(viewInfo.getScale());
        return bubbleViewInfo;
    }

    /**
     * Ids of zero or below are ignored. Otherwise the timeline range with that id is removed, the
     * selection is reset, and the remaining bubbles are saved.
     */
    public void removeBubble(int elemId) {
        if (elemId <= 0) {
            return;
        }
        timelineController.removeRange(2, elemId);
        selectedBubbleIndex = -1;
        hasSelectedBubble = false;
        persistBubbles();
    }

    @Override
    public void onEffectShow() {
        playButton.setSelected(false);
    }

    @Override
    public void onEffectRelease() {
        if (playButton != null) {
            playButton.setSelected(true);
        }
    }

    @Override
    public void onEffectHide() {
        playButton.setSelected(false);
    }

    @Override
    public void applyEffect() {
        removeMarkedElements();
        restoreBubbles();
        resetInputView();
    }

    private void resetInputView() {
        if (addBubbleLayout != null) {
            addBubbleLayout.setVisibility(View.GONE);
            inputEditText.setText("");
            inputEditText.setHint(R.string.wdv_edit_hint);
        }
    }


    @Override
    public void clearEffect() {
        persistBubbles();
        finishEditing(false);
        resetInputView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void persistBubbles() {
        buildBubbleInfoList();
    }

    @Override
    public void onEffectProgress(long time) {
        super.onEffectProgress(time);
        setWordTimeRange(time);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any ongoing fling of the thumbnail list once the view is gone.
        videoProgressView.getRecyclerView().stopScroll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bubble_cancel) {
            removeMarkedElements();
            restoreBubbles();
            if (editCallback != null) {
                editCallback.onEditClosed();
            }
            clearSelection();
        } else if (id == R.id.bubble_confirm) {
            super.clearEffect();
            clearEffect();
            if (editCallback != null) {
                editCallback.onEditClosed();
            }

        }
    }

    /**
     * Unselects all elements and ranges and hides the keyboard through onBubbleUnselected(null),
     * then marks no bubble as selected.
     */
    public void clearSelection() {
        onBubbleUnselected(null);
        selectedBubbleIndex = -1;
    }

    /**
     * A bubble touched on the preview becomes the selected element.
     */
    public void selectElement(StickerElement element) {
        selectElementByHash(element.hashCode());
    }

    /**
     * The material picker follows the params of a bubble that was changed on the preview.
     */
    public void updateParams(TCBubbleViewParams params) {
        viewModel.selectMaterial(viewModel.createSelection(params));
    }

    @Override
    protected void onBubbleInputShown(int index) {

    }

    @Override
    protected void onBubbleInputHidden(int index) {

    }

    /**
     * Host hooks: onEditOpened and onEditClosed report the start and end of editing, onTimeChanged
     * moves the playhead, and onRangeChanged receives timeline scroll and seek times.
     */
    public interface BubbleEditCallback {
        void onEditClosed();

        void onTimeChanged(long time);

        void onRangeChanged(long startTime, long endTime);

        long getPlaybackTime();

        void onEditOpened();

        void onEditReset();

        void onPlayClicked();
    }

    @Override
    public String getEffectName() {
        return "editBubble";
    }
}
