/*
 * Provides the screen for adding, editing and timing text bubbles over a cut video, linking each
 * bubble drawn on the preview to a range slider on a thumbnail timeline. Picking a material and
 * typing in the input drive the flow: the text watcher either rewrites the selected bubble's text
 * or creates a new bubble with a default time range and its own slider. Dragging a slider rewrites
 * the selected bubble's start and end, and playback or seeking hides every bubble whose range
 * excludes the current time. Bubbles persist as a list in EditDataManager: saving snapshots every
 * bubble element, and recovering removes them all and rebuilds elements and sliders from that
 * list. setElementHost must be called before the view is created, or view setup stops early.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.jalnelix.android.lib.media.base.helper.SoftKeyboardHelper;
import com.jalnelix.android.lib.media.materialbox.effect.bubble.TCWordParamsInfo;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.MaterialType;
import com.jalnelix.android.lib.media.ugckit.R;
import com.jalnelix.android.lib.media.ugckit.VideoEffectViewModel;
import com.jalnelix.android.lib.media.ugckit.VideoThumbnail;
import com.jalnelix.android.lib.media.ugckit.bubble.NewBubbleFragment;
import com.jalnelix.android.lib.media.ugckit.sticker.BubbleBitmapLoader;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElement;
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.ProgressTracker;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.RangeSliderViewContainer;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.TimelineController;
import com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline.VideoProgressView;
import com.jalnelix.android.lib.media.ugckit.view.paster.PasterFragment;

import framework.display.ScreenUtils;
import framework.element.BubbleElement;
import framework.event.BubbleMaterialEvent;
import framework.factory.BubbleElementFactory;
import framework.manager.EditDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the cancel and confirm buttons itself; other clicks are handled by listeners set up in
 * initViews.
 */
public class ImageFontBubbleFragment2 extends BaseEffectFragment implements View.OnClickListener {

    private final String logTag = "TxBubbleFragment";
    private View addBubbleLayout;
    /**
     * Supplies the container view that holds the decoration elements; nearly every method returns
     * early when it or its container view is null.
     */
    protected PasterFragment.ContainerProvider elementHost;
    private VideoEffectViewModel viewModel;
    private FrameLayout bgSelectLayout;
    /**
     * Set to the last child index after a bubble is added, and reset to -1 or
     * BubbleSelectView.NO_SELECTION on reset, clear or offset change.
     */
    private int selectedElementIndex = -1;
    private boolean bubbleAdded = false;
    private ImageView playIcon;
    /**
     * The range given to the next new bubble, recomputed by updateDefaultTime from the playback
     * position or the cut start.
     */
    private long defaultStartTime;
    private long defaultEndTime;
    private BubbleListener listener;
    private SoftKeyboardHelper softKeyboardHelper;
    private EditText commentInput;
    private VideoProgressView videoProgressView;
    /**
     * Holds the last bubble added in this session; while it is non-null, a cancel removes an
     * element before restoring the saved bubbles.
     */
    private BubbleElement currentBubble = null;
    /**
     * One listener shared by every range slider built in addBubbleElement and recoverBubbles, so
     * it must exist before either runs.
     */
    private RangeSliderViewContainer.OnDurationChangeListener durationChangeListener;
    private View videoProcessSlider;
    /**
     * When false, initViews hides the video progress block.
     */
    private boolean showProgress = true;
    private TimelineController timelineController;
    private View contentVideoProgress;
    /**
     * When true, the next keyboard-hide event calls hideInputAndReset and clears this flag.
     */
    private boolean pendingReset = false;

    /**
     * Callbacks to the host: seeking and range reports, play control, and the start and end of
     * editing.
     */
    public interface BubbleListener {
        void onFinish();

        void onSeek(long time);

        void onRangeChanged(long l, long pos);

        long getCurrentTime();

        void onEditStart();

        void onPlayStateChanged();

        void onPlayClick();
    }

    /**
     * During a drag and after it, shows only the bubbles whose range covers the time and reports
     * that same time as both arguments of onRangeChanged.
     */
    private TimelineController.OnTimeChangeListener timelineListener = new TimelineController.OnTimeChangeListener() {
        @Override
        public void onTimeChanging(long time) {
            refreshElementVisibility(time);
            if (listener != null) {
                listener.onRangeChanged(time, time);
            }
        }

        @Override
        public void onTimeChanged(long time) {
            refreshElementVisibility(time);
            if (listener != null) {
                listener.onRangeChanged(time, time);
            }
        }
    };

    /**
     * Follows the SoftKeyboardHelper events; hideKeyboard, onElementChanged and
     * resetBubbleSelection consult it before asking the input manager to hide the keyboard.
     */
    private boolean keyboardHidden = true;

    /**
     * Passing false hides the progress area once the view is built.
     */
    public ImageFontBubbleFragment2(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public ImageFontBubbleFragment2() {

    }

    /**
     * Must be called before onViewCreated; without a host, initViews returns before finding any
     * view.
     */
    public void setElementHost(PasterFragment.ContainerProvider elementHost) {
        this.elementHost = elementHost;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Observers are registered against the view lifecycle, so they stop delivering events once
        // the view is destroyed.
        bindViewModelObservers();
        return inflater.inflate(R.layout.wdv_fragment_bubble_word2, container, false);
    }

    /**
     * Routes material picks to onMaterialSelected and the back and done clicks from the material
     * panel to cancel or confirm.
     */
    private void bindViewModelObservers() {
        bubbleSelectModel.getMaterialEvent().observe(getViewLifecycleOwner(), new Observer<BubbleMaterialEvent>() {
            @Override
            public void onChanged(BubbleMaterialEvent event) {
                onMaterialSelected(event.getIndex(), event.getMaterial());
            }
        });

        bubbleSelectModel.getClickEvent().observe(getViewLifecycleOwner(), new Observer<View>() {
            @Override
            public void onChanged(View view) {
                int vid = view.getId();
                // Back discards unsaved edits and then drops the selection; done saves the bubbles
                // and resets.
                if (vid == R.id.bubble_back_ll) {
                    onCancelEdit();
                    clearSelection();
                } else if (vid == R.id.bubble_tv_done) {
                    onConfirmEdit();
                }
            }
        });
    }

    /**
     * If a bubble is selected, the material's hint is applied to it at once. Otherwise the watcher
     * is enabled and the hint is put in the input; that setText fires afterTextChanged, which
     * reaches addBubbleElement when a material index is selected, so the new bubble is created
     * through the text path.
     */
    public void onMaterialSelected(int index, BubbleMaterial material) {
        DecorationElement element = elementHost.getContainerView().getSelectElement();
        if (element != null && element instanceof BubbleElement) {
            applyTextToElement(element, material.getTextHint());
            if (addBubbleLayout != null) {
                addBubbleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            textWatcherEnabled = true;
            applyMaterial(material);
        }
    }

    /**
     * Opens the input for an existing bubble, showing its text or, when that is empty, its
     * material's hint.
     */
    public void applyBubbleParams(TCBubbleViewParams params) {
        if (addBubbleLayout != null) {
            addBubbleLayout.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onEditStart();
        }
        if (!TextUtils.isEmpty(params.text)) {
            showTextInput(params.text);
        } else {
            showTextInput(params.wordParamsInfo.getBubbleInfo().getTextHint());
        }
    }

    /**
     * Either switches material or sets text, never both in one call. Example: params index 0 with
     * selected index 2 rebuilds the word info for material 2 and keeps the old text; matching
     * indexes set the text, and empty text falls back to the material hint.
     */
    private void applyTextToElement(DecorationElement element, String text) {
        BubbleElement bubble = (BubbleElement) element;
        TCBubbleViewParams params = bubble.getBubbleParams();
        if (params.selectedIndex != bubbleSelectModel.getSelectedIndex()) {
            params.selectedIndex = bubbleSelectModel.getSelectedIndex();
            params.wordParamsInfo = TCWordParamsInfo.buildDefaultBubbleInfo(params.selectedIndex,
                    bubbleSelectModel.getMaterial(params.selectedIndex));
        } else {
            if (!TextUtils.isEmpty(text)) {
                params.text = text;
            } else {
                params.text = params.wordParamsInfo.getBubbleInfo().getTextHint();
            }
        }
        // Writes the changed params back so the element applies them.
        bubble.setBubbleParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The order matters: the view model comes first because initViews reads cut info; initViews
     * builds the timeline controller, and recoverBubbles returns without it; the duration listener
     * must exist before recovered sliders are given it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BubbleBitmapLoader.init(getContext());
        initViewModel();
        initViews(view);
        createDurationListener();
        initKeyboardHelper();
        recoverBubbles();
        // Leaves the input area visible but unfocused on first show.
        setInputVisible(false);
    }

    public void setBubbleListener(BubbleListener listener) {
        this.listener = listener;
    }

    private void notifyListenerTime(long time) {
        if (listener != null) {
            listener.onSeek(time);
        }
    }

    /**
     * When the keyboard shows, a default material pick is queued; when it hides, the deferred
     * reset runs if pendingReset is set.
     */
    private void initKeyboardHelper() {
        softKeyboardHelper = new SoftKeyboardHelper(getActivity());
        softKeyboardHelper.setOnKeyboardChangeListener(new SoftKeyboardHelper.OnKeyboardChangeListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                hideKeyboard2();
                scheduleKeyboardSync();
                // Set after the show handling, so anything called above still sees the keyboard as
                // hidden.
                keyboardHidden = false;
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                keyboardHidden = true;
                showKeyboard2();
                if (pendingReset) {
                    hideInputAndReset();
                    pendingReset = false;
                }
            }
        });
    }

    /**
     * When hidden, the value 2 passed to every timeline call in this class hides that slider set
     * and the input loses focus. When shown, the current bubbles are saved first, because
     * refreshOnShow rebuilds them from the saved list against a cut range that may have changed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            timelineController.setRangeSliderVisible(2, false);
            setInputVisible(false);
        } else {
            persistBubbles();
            refreshOnShow();
        }
        // Puts the play icon in the same state onPlayPause sets when nothing is selected.
        if (selectedElementIndex == BubbleSelectView.NO_SELECTION) {
            playIcon.setSelected(true);
        }
    }

    /**
     * Reloads thumbnails for the current cut, restarts the default range at the cut start, and
     * resizes the timeline to the cut duration before rebuilding bubbles and showing their
     * sliders.
     */
    private void refreshOnShow() {
        updateThumbnails();
        updateDefaultTime(viewModel.getCutInfo().getStartTime());
        timelineController.refresh();
        timelineController.setVideoDuration(getTimelineDuration());

        recoverBubbles();
        timelineController.setRangeSliderVisible(2, true);
    }

    private void initViewModel() {
        // Scoped to the activity, so the cut info and thumbnails are shared with other fragments
        // of the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(VideoEffectViewModel.class);
        // The default range is only seeded here when a listener is already set; otherwise it is
        // first set by playback progress or refreshOnShow.
        if (listener != null) {
            updateDefaultTime(viewModel.getCutInfo().getStartTime());
        }
    }

    private long getTimelineDuration() {
        return viewModel.getCutInfo().getDuration();
    }

    /**
     * Posting to the main looper defers the default pick until the current keyboard callback has
     * returned.
     */
    public void scheduleKeyboardSync() {
        new Handler(Looper.getMainLooper()).post(() -> ensureDefaultBubble());
    }

    /**
     * Selects material 0 only when no material is selected yet and the material panel exists.
     */
    private void ensureDefaultBubble() {
        if (bubbleSelectModel == null) {
            return;
        }
        if (bubbleSelectModel.getSelectedIndex() >= 0) {
            return;
        }

        if (bgSelectLayout == null) {
            return;
        }

        bubbleSelectModel.getSelectRequest().setValue(0);
    }

    private void initViews(View view) {
        // Every field set below stays null when no host is set, so later calls depend on
        // setElementHost having been called earlier.
        if (elementHost == null) {
            return;
        }

        contentVideoProgress = view.findViewById(R.id.content_video_progress);
        videoProgressView = view.findViewById(R.id.editer_video_progress_view);
        videoProcessSlider = view.findViewById(R.id.video_process_slider);
        if (!showProgress) {
            hideContentProgress();
        }

        addBubbleLayout = view.findViewById(R.id.add_bubble_layout);
        // Timeline width is the screen width minus the play control width, e.g. 1080 minus 120
        // gives 960 pixels for both the progress view and the controller.
        int itemSize = ScreenUtils.getScreenWidth(getContext());
        int padding = (int) getResources().getDimension(R.dimen.wdv_video_play_width);
        videoProgressView.setViewWidth(itemSize - padding);
        updateThumbnails();
        // Thumbnails that arrive after this point are appended one at a time by
        // onThumbnailUpdated.
        viewModel.getThumbnailData().observe(getViewLifecycleOwner(), info -> onThumbnailUpdated(info));

        // The controller covers the cut duration, not the full video.
        timelineController = new TimelineController(getTimelineDuration());
        timelineController.setVideoProgressView(videoProgressView);
        timelineController.setOnTimeChangeListener(timelineListener);
        timelineController.setViewWidth(itemSize - padding);
        timelineController.setVideoEffectViewModel(viewModel);

        view.findViewById(R.id.bubble_cancel).setOnClickListener(this);
        view.findViewById(R.id.bubble_confirm).setOnClickListener(this);
        playIcon = view.findViewById(R.id.iv_play);
        playIcon.setSelected(true);

        bgSelectLayout = view.findViewById(R.id.bg_select_view);

        // The material list runs as a child fragment inside bg_select_view;
        // commitAllowingStateLoss lets the transaction commit even after state has been saved.
        if (getContext() instanceof FragmentActivity) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            NewBubbleFragment bubbleFragment = new NewBubbleFragment();
            bubbleFragment.setMaterialType(MaterialType.BUBBLE);
            transaction.replace(R.id.bg_select_view, bubbleFragment);
            transaction.commitAllowingStateLoss();
        }

        commentInput = view.findViewById(R.id.edt_comment_input);
        commentContentView = view.findViewById(R.id.edt_comment_content);
        sendButton = view.findViewById(R.id.tv_comment_send);
        sendButton.setOnClickListener(view1 -> onCommentSendClick(view1));
        // Returning false leaves the default IME handling in place after the keyboard is hidden on
        // Done.
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            }
        });
        // After notifying the host, the selection is cleared and the keyboard is hidden right
        // away.
        view.findViewById(R.id.iv_play_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick();
                }
                resetSelection(true);
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text reaches the bubbles only when a material index is selected and the flag is
                // on; since the flag is turned back on after every change, setting it false skips
                // exactly one change.
                if (bubbleSelectModel.getSelectedIndex() >= 0 && textWatcherEnabled) {
                    onTextChanged2(s.toString());
                }
                textWatcherEnabled = true;
            }
        });
        // Converts the scrolled sample index and offset into a time through EditDataManager, then
        // tries to select the bubble under that time.
        videoProgressView.setOnProgressChangeListener(new ProgressTracker.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int sampleIndex, float position) {
                long progressTime = EditDataManager.getInstance().getTimeAt(sampleIndex, position);
                onTimelineSeek(progressTime);
            }
        }, -1);
        // Only reveals the input area; the bubble itself is created once text arrives with a
        // material selected.
        view.findViewById(R.id.add_bubble_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBubbleLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Appends a late thumbnail only when its time lies in the cut range, inclusive at both ends.
     */
    private void onThumbnailUpdated(VideoThumbnail thumbnailInfo) {
        long cutTime = viewModel.getCutInfo().getStartTime();
        long endTime = viewModel.getCutInfo().getEndTime();
        Log.i(logTag, " view model info: " + thumbnailInfo + " end time: " + endTime);
        long time = thumbnailInfo.getTime();
        if (time >= cutTime && time <= endTime) {
            videoProgressView.addThumbnail(thumbnailInfo.getBitmap());
        }
    }


    /**
     * Sending needs no text handling because the watcher has already applied each change; it only
     * closes the keyboard and drops focus.
     */
    private void onCommentSendClick(View view) {
        hideKeyboard();
        commentInput.clearFocus();
    }

    /**
     * Rebuilds the whole strip from the cached thumbnails, keeping those inside the cut range; a
     * null or empty cache gives the progress view an empty list.
     */
    private void updateThumbnails() {
        List<VideoThumbnail> list = viewModel.getThumbnailList();
        Log.i(logTag, "thumbnail size: " + (list == null ? 0 : list.size()));
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            long cutTime = viewModel.getCutInfo().getStartTime();
            long endTime = viewModel.getCutInfo().getEndTime();
            for (VideoThumbnail item : list) {
                long time = item.getTime();
                if (time >= cutTime && time <= endTime) {
                    bitmaps.add(item.getBitmap());
                }
            }
        }
        Log.i(logTag, " current size:  " + bitmaps.size());
        videoProgressView.setThumbnailData(bitmaps);
    }

    private void createDurationListener() {
        // Slider times are relative to the cut start. Example: cut start 2000 and a slider moved
        // to 500..3500 give the selected bubble 2500..5500; a type of 0 then seeks to 2500, any
        // other type seeks to 5500.
        durationChangeListener = new RangeSliderViewContainer.OnDurationChangeListener() {
            @Override
            public void onDurationChanged(final long startTimeUs, final long endTimeUs, final int type) {
                long start = toAbsoluteTime(startTimeUs);
                long end = toAbsoluteTime(endTimeUs);
                Log.i(logTag, " current bubble time start: " + start + " end time: " + end + " cut time: " + viewModel.getCutInfo().getStartTime());
                updateBubbleRange(start, end);
                long playTime = start;
                if (type != 0) {
                    playTime = end;
                }
                if (listener != null) {
                    listener.onSeek(playTime);
                }
                refreshElementVisibility(playTime);
                // The process slider is shown while dragging and hidden when the drag ends.
                videoProcessSlider.setVisibility(View.GONE);
            }

            @Override
            public void onDurationChanging(final long currentTimeUs, final long endTimeUs) {
                long start = toAbsoluteTime(currentTimeUs);
                long end = toAbsoluteTime(endTimeUs);
                updateBubbleRange(start, end);
                videoProcessSlider.setVisibility(View.VISIBLE);
            }

            // Only the selected element is changed, and only when it is a bubble.
            private void updateBubbleRange(long start, long end) {
                if (elementHost == null || elementHost.getContainerView() == null) {
                    return;
                }
                DecorationElement element = elementHost.getContainerView().getSelectElement();
                if (element instanceof BubbleElement) {
                    BubbleElement bubble = (BubbleElement) element;
                    bubble.setStartTime(start);
                    bubble.setEndTime(end);
                }
            }
        };
    }

    /**
     * Adds the cut start, e.g. 700 with a cut start of 2000 gives 2700.
     */
    private long toAbsoluteTime(long relativeTime) {
        return viewModel.getCutInfo().getStartTime() + relativeTime;
    }


    /**
     * A selected bubble with empty text is removed before another is looked for; a -1 from the
     * controller means no bubble's slider covers the time, and the selection is left as it is.
     */
    private void onTimelineSeek(long time) {
        commitEmptyText();
        if (listener != null) {
            listener.onEditStart();
        }
        int hash = timelineController.findElementHashCode(2, time);
        if (hash == -1) {
            return;
        }
        selectElementByHash(hash);
    }

    // A new bubble lasts 3 seconds by default, kept inside the end of the cut video.
    private void updateDefaultTime(long time) {
        // Example with cut start 0 and duration 10000: time 8500 gives an end of 11500, past the
        // cut end, so the range becomes 7000..10000; time 12000 starts past the end and also gives
        // 7000..10000.
        Log.i(logTag, " updateDefaultTime: " + time + " cuttime: " + viewModel.getCutInfo().getStartTime());
        new Exception("updateDefaultTime").printStackTrace();
        defaultStartTime = time;
        defaultEndTime = defaultStartTime + 3000L;
        long maxTime = viewModel.getCutInfo().getDuration() + viewModel.getCutInfo().getStartTime();
        if (defaultStartTime > maxTime) {
            defaultStartTime = maxTime - 3000L;
            defaultEndTime = maxTime;
        } else if (defaultEndTime > maxTime) {
            defaultEndTime = maxTime;
            defaultStartTime = defaultEndTime - 3000L;
        }
    }

    /**
     * Matches the element whose hashCode equals the slider's stored hash; an element that is
     * already selected is left alone so no clear and reselect happens.
     */
    private void selectElementByHash(int hash) {
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }
        for (DecorationElement element : elementHost.getContainerView().getElementList()) {
            if (element.hashCode() == hash) {
                if (elementHost.getContainerView().getSelectElement() == element) {
                    return;
                }
                elementHost.getContainerView().clearSelect();
                elementHost.getContainerView().selectElement(element);
                return;
            }
        }
    }

    /**
     * Hides the add area unless the keyboard was requested, so the text is refilled only when the
     * area is still visible. The timeline is moved to the default start, and if the bubble's
     * slider does not cover that time, the host is seeked to the slider start and the play icon
     * shows the paused state.
     */
    public void onBubbleSelected(BubbleElement bubble, boolean requestKeyboard) {
        if (addBubbleLayout != null && !requestKeyboard) {
            addBubbleLayout.setVisibility(View.GONE);
        }

        if (isVisible() && listener != null) {
            listener.onEditStart();
        }

        int index = bubble.getBubbleParams().selectedIndex;
        // Keeps the material panel in step with the bubble's own material index.
        bubbleSelectModel.setSelectedIndex(index);
        if (addBubbleLayout != null && addBubbleLayout.getVisibility() == View.VISIBLE) {
            showTextInput(bubble.getBubbleParams().text);
        }

        timelineController.setCurrentTime(defaultStartTime);
        RangeSliderViewContainer viewContainer = timelineController.getRangeSlider(2, bubble.hashCode());
        if (viewContainer != null) {
            if (viewContainer.getPlayerTimeUs() > timelineController.getCurrentTime() ||
                    viewContainer.getEndTimeUs() < timelineController.getCurrentTime()) {
                notifyListenerTime(viewContainer.getPlayerTimeUs());
                updateTime(viewContainer.getPlayerTimeUs());
                playIcon.setSelected(true);
            }
        }
    }

    /**
     * While the keyboard is up, the only action is to ask for it to hide, and deselection waits
     * for a later call. A bubble clears its own slider, the selection, the material index and the
     * input; null clears every slider and the selection; any other element type changes nothing.
     */
    public void onElementChanged(DecorationElement element) {
        if (!keyboardHidden) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            return;
        }
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }

        if (element instanceof BubbleElement) {
            timelineController.unselectRangeSlider(element.hashCode());
            elementHost.getContainerView().clearSelect();
            bubbleSelectModel.setSelectedIndex(BubbleSelectView.NO_SELECTION);
            commentInput.setText("");
        } else if (element == null) {
            timelineController.unselectAllRangeSliders();
            elementHost.getContainerView().clearSelect();
        }

    }

    /**
     * Unlike onElementChanged, this continues after asking the keyboard to hide, then clears the
     * material index, the input, the add area and every slider selection.
     */
    public void resetBubbleSelection() {
        if (!keyboardHidden) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }
        if (addBubbleLayout != null) {
            bubbleSelectModel.setSelectedIndex(BubbleSelectView.NO_SELECTION);
            commentInput.setText("");
            addBubbleLayout.setVisibility(View.GONE);
        }
        timelineController.unselectAllRangeSliders();
    }

    /**
     * Starts an edit and fills the input with the material's hint.
     */
    private void applyMaterial(BubbleMaterial material) {
        if (listener != null) {
            listener.onEditStart();
        }
        showTextInput(material.getTextHint());
    }

    /**
     * Null or empty text becomes "", so the cursor goes to 0; setText fires the watcher, which may
     * create or update a bubble before the keyboard is asked to show.
     */
    private void showTextInput(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        setInputVisible(true);
        commentInput.setText(text);
        commentInput.setSelection(text.length());
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Drops the selected bubble when its text is empty, so leaving the input or seeking elsewhere
     * never keeps a blank bubble.
     */
    private void commitEmptyText() {
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }
        DecorationElementContainerView elementContainerView = elementHost.getContainerView();
        DecorationElement element = elementContainerView.getSelectElement();
        if (element != null && element instanceof BubbleElement) {
            BubbleElement bubble = (BubbleElement) element;
            if (TextUtils.isEmpty(bubble.getBubbleParams().text)) {
                elementContainerView.removeElement(element);
            }
        }
    }

    public void hideContentProgress() {
        if (contentVideoProgress != null) {
            contentVideoProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Stops without effect when the material panel, the material at the index, the host or the
     * factory result is missing.
     */
    private void addBubbleElement(int index, String text) {
        if (bgSelectLayout == null) {
            return;
        }
        if (bubbleSelectModel.getMaterial(index) == null) {
            return;
        }
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }
        DecorationElementContainerView elementContainerView = elementHost.getContainerView();
        BubbleElement bubble = BubbleElementFactory.create(getContext(), elementContainerView, bubbleSelectModel.getMaterial(index), index);
        if (bubble == null) {
            return;
        }
        // Non-empty typed text replaces the text the factory gave the bubble.
        if (!TextUtils.isEmpty(text)) {
            TCBubbleViewParams params = bubble.getBubbleParams();
            params.text = text;
            bubble.setBubbleParams(params);
        }
        // The bubble takes the current default range; the slider below gets the same start with a
        // length of end minus start, e.g. 7000 and 3000.
        bubble.setStartTime(defaultStartTime);
        bubble.setEndTime(defaultEndTime);
        Log.i(logTag, " current start time: " + defaultStartTime + " end time: " + defaultEndTime);
        elementContainerView.clearSelect();
        elementContainerView.addElement(bubble);
        currentBubble = bubble;
        // The hash links the bubble to its slider; selection and deselection by time use it.
        int elementHash = bubble.hashCode();
        RangeSliderViewContainer viewContainer = new RangeSliderViewContainer(getActivity());
        viewContainer.setVideoEffectViewModel(viewModel);
        Log.i(logTag, " current default start time: " + defaultStartTime + " default end time: " + defaultEndTime);
        viewContainer.init(timelineController, defaultStartTime, defaultEndTime - defaultStartTime,
                getTimelineDuration());
        viewContainer.setDurationChangeListener(durationChangeListener);
        viewContainer.setElementHasCode(elementHash);
        timelineController.addRangeSlider(viewContainer);
        timelineController.setCurrentTime(defaultStartTime);
        // Records the last child index as the selected position.
        int selectIndex = elementContainerView.getChildCount() - 1;
        bubbleAdded = true;
        selectedElementIndex = selectIndex;
    }

    /**
     * Moves the timeline, refreshes which bubbles show, and restarts the default range at this
     * time.
     */
    public void updateTime(long time) {
        if (timelineController != null) {
            timelineController.setCurrentTime(time);
            refreshElementVisibility(time);
        }
        Log.i(logTag, " updateDefaultTime: ");
        updateDefaultTime(time);
    }

    /**
     * Ranges are inclusive: a bubble at 1000..4000 is visible at 4000 and hidden at 4001, and a
     * hidden bubble that was selected loses both its selection and its slider highlight.
     */
    public void refreshElementVisibility(long currentTime) {
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }
        DecorationElementContainerView elementContainerView = elementHost.getContainerView();
        for (DecorationElement element : elementContainerView.getElementList()) {
            if (element instanceof BubbleElement) {
                BubbleElement bubble = (BubbleElement) element;
                if (bubble.getStartTime() <= currentTime && bubble.getEndTime() >= currentTime) {
                    bubble.getView().setVisibility(View.VISIBLE);
                } else {
                    bubble.getView().setVisibility(View.GONE);
                    if (elementContainerView.getSelectElement() == element) {
                        elementContainerView.clearSelect();
                        timelineController.unselectRangeSlider(element.hashCode());
                    }
                }
                bubble.invalidateView();
            }
        }
    }

    /**
     * Passing true also closes the keyboard; confirm passes false, the play button true.
     */
    private void resetSelection(boolean immediate) {
        onElementChanged((DecorationElement) null);
        bubbleAdded = false;
        bubbleSelectModel.setSelectedIndex(BubbleSelectView.NO_SELECTION);
        if (immediate) {
            hideKeyboard();
        }
        selectedElementIndex = BubbleSelectView.NO_SELECTION;
    }

    /**
     * Any empty selected bubble is removed first. When the keyboard is up, HIDE_NOT_ALWAYS is
     * tried; if that call reports false, HIDE_IMPLICIT_ONLY is tried and true is returned. Every
     * other path returns false.
     */
    @Override
    protected boolean hideKeyboard() {
        commitEmptyText();
        if (!keyboardHidden) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean didHide = im.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (!didHide) {
                im.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The argument only decides focus; both the add area and the content view are made visible
     * either way.
     */
    private void setInputVisible(boolean focus) {
        if (addBubbleLayout != null) {
            addBubbleLayout.setVisibility(View.VISIBLE);
        }
        if (commentContentView != null) {
            commentContentView.setVisibility(View.VISIBLE);
            if (focus) {
                commentContentView.requestFocus();
            } else {
                commentContentView.clearFocus();
            }
        }
    }

    /**
     * A selected bubble gets the new text; with no bubble selected, a new one is created with the
     * selected material and this text.
     */
    private void onTextChanged2(String value) {
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }
        DecorationElement element = elementHost.getContainerView().getSelectElement();
        if (element != null && (element instanceof BubbleElement)) {
            applyTextToElement(element, value);
        } else {
            addBubbleElement(bubbleSelectModel.getSelectedIndex(), value);
        }
    }

    /**
     * Each bubble is inserted at position 0, so the stored list runs in reverse of the container's
     * element order; the list replaces whatever was stored before.
     */
    private void saveBubblesToManager() {
        if (elementHost == null || elementHost.getContainerView() == null) {
            return;
        }
        List<TCBubbleViewInfo> infoList = new ArrayList<>();
        for (DecorationElement element : elementHost.getContainerView().getElementList()) {
            if (element instanceof BubbleElement) {
                infoList.add(0, toBubbleInfo((BubbleElement) element));
            }
        }
        EditDataManager.getInstance().setBubbleInfoList(infoList);
    }

    /**
     * Container callbacks are off during the rebuild and turned back on at both exits. Bubbles are
     * collected first and removed in a second loop so the element list is not changed while it is
     * iterated, then every slider in set 2 and the material selection are cleared.
     */
    private void recoverBubbles() {
        if (elementHost == null || elementHost.getContainerView() == null || timelineController == null) {
            return;
        }
        final DecorationElementContainerView elementContainerView = elementHost.getContainerView();
        elementContainerView.setCallbackEnable(false);
        elementContainerView.clearSelect();
        List<DecorationElement> elements = elementContainerView.getElementList();
        List<DecorationElement> bubbles = new ArrayList<>();
        for (DecorationElement element : elements) {
            if (!(element instanceof BubbleElement)) {
                continue;
            }
            bubbles.add(element);
        }
        for (DecorationElement element : bubbles) {
            elementContainerView.removeElement(element);
        }
        timelineController.removeAllRangeSliders(2);

        bubbleSelectModel.setSelectedIndex(BubbleSelectView.NO_SELECTION);
        bubbleAdded = false;

        // With no stored list the container keeps no bubbles at all.
        List<TCBubbleViewInfo> infoList = EditDataManager.getInstance().getBubbleInfoList();
        if (infoList == null) {
            elementContainerView.setCallbackEnable(true);
            return;
        }
        for (int i = 0; i < infoList.size(); i++) {
            TCBubbleViewInfo bubbleViewInfo = infoList.get(i);
            try {
                long startTime = bubbleViewInfo.getStartTime();
                long endTime = bubbleViewInfo.getEndTime();

                // Example with cut start 5000: a saved 1000..4000 is skipped; a saved 3000..7000
                // keeps 3000..7000 on the element, while its slider starts at 5000 with length
                // 2000.
                if (endTime < viewModel.getCutInfo().getStartTime()) {
                    continue;
                }

                // Params are cloned so edits to the new element do not change the stored entry.
                BubbleElement bubble = new BubbleElement(getContext(),
                        bubbleViewInfo.getViewParams().clone(), true);
                bubble.setCenterX(bubbleViewInfo.getViewCenterX());
                bubble.setCenterY(bubbleViewInfo.getViewCenterY());
                bubble.setRotation(bubbleViewInfo.getRotation());
                bubble.setScale(bubbleViewInfo.getScale());
                bubble.setEditRect(bubbleViewInfo.getEditRect());
                elementContainerView.addElement(bubble);
                bubble.invalidateView();
                elementContainerView.clearSelect();
                int elementHash = bubble.hashCode();
                Log.i(logTag, " recoverFromManager start time: " + startTime + " end time: " + endTime);
                bubble.setStartTime(startTime);
                bubble.setEndTime(endTime);

                RangeSliderViewContainer viewContainer = new RangeSliderViewContainer(getActivity());
                viewContainer.setVideoEffectViewModel(viewModel);
                if (startTime < viewModel.getCutInfo().getStartTime()) {
                    startTime = viewModel.getCutInfo().getStartTime();
                }
                viewContainer.init(timelineController, startTime,
                        endTime - startTime, getTimelineDuration());
                viewContainer.setDurationChangeListener(durationChangeListener);
                // Recovered sliders are marked edit-complete and linked to their element by hash,
                // unlike the slider made for a new bubble.
                viewContainer.setEditComplete();
                viewContainer.setElementHasCode(elementHash);
                timelineController.addRangeSlider(viewContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        elementContainerView.clearSelect();
        elementContainerView.setCallbackEnable(true);
    }

    /**
     * Snapshots the bubble's position, rotation, scale, edit rect, params and time range; a failed
     * clone leaves the params unset and the rest filled.
     */
    private TCBubbleViewInfo toBubbleInfo(BubbleElement bubble) {
        TCBubbleViewInfo info = new TCBubbleViewInfo();
        info.setViewCenterX(bubble.getCenterX());
        info.setViewCenterY(bubble.getCenterY());
        info.setRotation(bubble.getRotation());
        info.setEditRect(bubble.getEditRect());
        try {
            info.setViewParams(bubble.getBubbleParams().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        info.setStartTime(bubble.getStartTime());
        info.setEndTime(bubble.getEndTime());
        info.setScale(bubble.getScale());
        return info;
    }

    /**
     * Non-positive offsets are ignored; otherwise set 2 sliders shift, the selection markers reset
     * and the bubbles are saved.
     */
    public void updateTimelineOffset(int deltaX) {
        if (deltaX <= 0) {
            return;
        }
        timelineController.updateOffset(2, deltaX);
        selectedElementIndex = -1;
        bubbleAdded = false;
        persistBubbles();
    }

    /**
     * The icon is unselected while playing and selected when paused.
     */
    @Override
    public void onPlayStart() {
        playIcon.setSelected(false);
    }

    @Override
    public void onPlayPause() {
        if (playIcon != null) {
            playIcon.setSelected(true);
        }
    }

    @Override
    public void onPlayResume() {
        playIcon.setSelected(false);
    }

    /**
     * With a bubble added this session, the selected element is removed, or the last element when
     * nothing is selected.
     */
    private void releaseCurrentElement() {
        if (currentBubble != null) {
            if (elementHost.getContainerView().getSelectElement() != null) {
                elementHost.getContainerView().removeSelectElement();
            } else {
                elementHost.getContainerView().removeLastElement();
            }
        }
    }

    /**
     * Discards the new bubble, then rebuilds from the last save so unsaved changes are dropped;
     * clearing currentBubble keeps a second cancel from removing another element.
     */
    @Override
    public void onCancelEdit() {
        releaseCurrentElement();
        recoverBubbles();
        hideInputAndReset();
        currentBubble = null;
    }

    /**
     * Needs addBubbleLayout to exist; then it hides the add area and restores the empty input with
     * its hint.
     */
    private void hideInputAndReset() {
        if (addBubbleLayout != null) {
            addBubbleLayout.setVisibility(View.GONE);
            commentInput.setText("");
            commentInput.setHint(R.string.wdv_edit_hint);
        }
    }

    /**
     * Saving before the reset means later rebuilds in recoverBubbles reproduce the confirmed
     * bubbles.
     */
    @Override
    public void onConfirmEdit() {
        persistBubbles();
        resetSelection(false);
        hideInputAndReset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void persistBubbles() {
        saveBubblesToManager();
    }

    /**
     * Each playback tick moves the default range for the next new bubble.
     */
    @Override
    public void onPlayProgress(long currentTime) {
        super.onPlayProgress(currentTime);
        updateDefaultTime(currentTime);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any fling so the thumbnail list does not keep scrolling after the view is gone.
        videoProgressView.getRecyclerView().stopScroll();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel removes the new bubble, restores the saved ones, tells the host it is finished
        // and clears selection; confirm clears currentBubble first so a later cancel cannot remove
        // the confirmed bubble.
        if (id == R.id.bubble_cancel) {
            releaseCurrentElement();
            recoverBubbles();
            if (listener != null) {
                listener.onFinish();
            }
            clearSelection();
        } else if (id == R.id.bubble_confirm) {
            currentBubble = null;
            onConfirmEdit();
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * Deselects through onElementChanged with null, which does nothing more than ask the keyboard
     * to hide while it is up.
     */
    public void clearSelection() {
        onElementChanged((DecorationElement) null);
        selectedElementIndex = -1;
    }

    /**
     * Returns the fixed name "editBubble".
     */
    @Override
    public String getEffectName() {
        return "editBubble";
    }
}
