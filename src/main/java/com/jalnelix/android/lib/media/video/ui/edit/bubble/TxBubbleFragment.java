/*
 * Edits subtitle bubbles over a video. Each bubble is a TCWordBubbleView in a layer group taken
 * from the activity, and it is paired by position with a range slider in group 2 of a
 * RangeTimelineController, which sets when the bubble shows. Picking a style, typing in the
 * comment box and tapping the timeline all act on one selected bubble, tracked by currentIndex.
 * The editingExisting flag decides whether new text updates that bubble or creates a new one.
 * Bubble state is copied into TCBubbleViewInfo records, which are saved to the activity and
 * EffectEngine; restoreBubbles rebuilds views and sliders from the activity's list, so cancelling
 * discards unsaved changes.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.common.utils.DensityUtils;
import com.jalnelix.android.lib.media.video.ui.edit.BaseEffectFragment;
import com.jalnelix.android.lib.media.video.ui.edit.VideoEffectActivity;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble.TCBubbleViewParams;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble.TCWordBubbleView;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.bubble.TCWordBubbleViewFactory;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.popwin.TCWordParamsInfo;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.popwin.TxBubbleTextBgSelectView;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.BubbleInfoRepository;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.BubbleSelectDialog;
import com.jalnelix.android.lib.media.video.ui.edit.bubble.utils.TCBubbleInfo;
import com.jalnelix.android.lib.media.video.ui.edit.common.widget.layer.TCLayerOperationView;
import com.jalnelix.android.lib.media.video.ui.edit.common.widget.layer.TCLayerViewGroup;
import com.jalnelix.android.lib.media.video.ui.edit.common.widget.videotimeline.RangeSliderViewContainer;
import com.jalnelix.android.lib.media.video.ui.edit.common.widget.videotimeline.RangeTimelineController;
import com.jalnelix.android.lib.media.video.ui.edit.common.widget.videotimeline.VideoProgressController;
import com.jalnelix.android.lib.media.video.ui.edit.common.widget.videotimeline.VideoProgressView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.video.base.util.DisplayUtils;
import framework.effect.EffectEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 字幕编辑
 */
public class TxBubbleFragment extends BaseEffectFragment implements View.OnClickListener,
        TCLayerOperationView.IOperationViewClickListener, TCLayerViewGroup.OnItemClickListener {

    private final String TAG = "TxBubbleFragment";
    private TCLayerViewGroup bubbleContainer;

    private BubbleSelectDialog bubbleSelectDialog;

    private RangeTimelineController timelineController;
    private ImageView playButton;
    private VideoProgressView progressView;
    private long startTime;
    private long endTime;
    private long totalDuration;
    /**
     * Index of the selected bubble, or -1 for none. The same index addresses both the layer
     * group's children and the group-2 range sliders, so the two lists must be added to and
     * removed from in step.
     */
    private int currentIndex = -1;
    private RangeSliderViewContainer.OnDurationChangeListener rangeListener;
    private View sliderView; //左右slider拖拽时显示的中间竖线

    private EditText commentInput;
    private TxBubbleTextBgSelectView bgSelectView;
    private View commentPanel;
    private TextView sendButton;
    /**
     * False means the next text typed creates a new bubble; true means it rewrites the selected
     * bubble. createBubble sets it after the first keystroke, so later keystrokes update that same
     * bubble.
     */
    private boolean editingExisting = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.wdv_fragment_bubble_word, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the later steps use timelineController, bgSelectView
        // and bubbleContainer, which it assigns.
        initViews(view);
        initTimeRange();
        initRangeListener();
        initBubbleSelectDialog();
        // Runs last, so the range listener and totalDuration are set before sliders are rebuilt
        // from saved bubbles.
        restoreBubbles();
    }

    private void seekTo(final long ms) {
        ((VideoEffectActivity) getActivity()).previewAt(toAbsoluteTime(ms));
    }

    /**
     * 转换为poster的时间
     *
     * @param timeStamp 相对位置时间戳
     * @return poster的时间戳 = 开始时间 + 偏移量
     */
    private long toAbsoluteTime(long timeStamp) {

        // The timeline counts from zero, while the preview uses the engine's own clock, so the
        // engine start is added. For example, a start of 2000 and an offset of 500 give 2500.
        return EffectEngine.getInstance().getStartTime() + timeStamp;
    }

    private void setTipsVisible(boolean visible) {
        if (bubbleContainer != null) {
            bubbleContainer.setShowTips(visible);
        }
    }

    private void initBubbleSelectDialog() {
        bubbleSelectDialog = new BubbleSelectDialog(getActivity());
        bubbleSelectDialog.setOnStateChangeListener(new BubbleSelectDialog.OnStateChangeListener() {
            @Override
            public void onShow(int index) {
            }

            @Override
            public void onHide(int index) {
                commentPanel.setVisibility(View.GONE);
                removeEmptyBubble();
            }

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Group 2 holds this fragment's bubble sliders. They are hidden while another panel is
            // shown, and the bubbles' tips are shown instead.
            timelineController.setRangeSliderVisible(2, false);
            setTipsVisible(true);
        } else {
            timelineController.setRangeSliderVisible(2, true);
            setTipsVisible(false);
            // Showing the panel again saves the current bubbles right away.
            saveAndRefresh();
        }
        // Runs whether the fragment was hidden or shown: with no bubble selected, the button is
        // marked paused and the timeline returns to 0.
        if (currentIndex == -1) {
            playButton.setSelected(true);
            onTimelineSeek(0);
        }
    }

    private void initTimeRange() {
        // Length of the edited clip. clampTimeRange uses it to keep a new bubble's range inside
        // the clip.
        totalDuration = EffectEngine.getInstance().getEndTime()
                - EffectEngine.getInstance().getStartTime();
        // Seeds the range for the first new bubble from the activity's current playback time.
        clampTimeRange(((VideoEffectActivity) getActivity()).currentTime);
    }

    /**
     * 延迟后默认选中第一个背景
     */
    public void selectDefaultBackground() {
        // Handler() binds to the calling thread's looper. The 500 delay lets the select view
        // settle before it is changed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bgSelectView.setSelectIndex(0);
                // The callback is invoked directly as well as setting the index, so
                // onBubbleStyleSelected(0) runs and starts a new bubble when none is being edited.
                bgSelectView.getOnBgSelectCallBack().onBgSelect(0);
            }
        }, 500);
    }

    private void initViews(final View view) {
        // Looked up in the activity rather than in this fragment's inflated view, so bubbles are
        // drawn in an activity-level layer.
        bubbleContainer = (TCLayerViewGroup) getActivity().findViewById(R.id.bubble_container);

        progressView = (VideoProgressView) view.findViewById(R.id.editer_video_progress_view);
        sliderView = view.findViewById(R.id.video_process_slider);

        // The timeline gets the screen width minus the play button column.
        int progressWidth = DisplayUtils.getScreenWidth(getContext()) -
                (int) getResources().getDimension(R.dimen.wdv_video_play_width);
        progressView.setViewWidth(progressWidth);
        List<Bitmap> bitmaps = EffectEngine.getInstance().getThumbnailList();
        progressView.setThumbnailData(bitmaps);

        //设置seek的监听
        this.timelineController = new RangeTimelineController(((VideoEffectActivity) getActivity()).videoDuration);
        this.timelineController.setVideoProgressView(progressView);
        this.timelineController.setOnSeekListener(seekListener);
        this.timelineController.setViewWidth(progressWidth);

        view.findViewById(R.id.bubble_back_ll).setOnClickListener(this);
        view.findViewById(R.id.bubble_tv_done).setOnClickListener(this);
        playButton = (ImageView) view.findViewById(R.id.iv_play);
        playButton.setSelected(true);

        bubbleContainer.setOnItemClickListener(this);
        // A tap on empty space first closes an open comment box; a second tap ends editing of the
        // selected bubble.
        bubbleContainer.setDownClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentPanel.getVisibility() == View.VISIBLE) {
                    // 单击评论以外区域，关闭评论
                    hideCommentInput();
                } else {
                    cancelBubbleEdit();
                }
            }
        });

        bgSelectView = (TxBubbleTextBgSelectView) view.findViewById(R.id.bg_select_view);
        // Picking a style either starts a new bubble or restyles the selected one, depending on
        // editingExisting.
        bgSelectView.setOnBgSelectCallBack(position -> onBubbleStyleSelected(position));
        commentInput = (EditText) view.findViewById(R.id.edt_comment_input);
        commentPanel = view.findViewById(R.id.edt_comment_content);
        sendButton = (TextView) view.findViewById(R.id.tv_comment_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCommentInput();
            }
        });
        // The comment panel starts hidden and is shown only through showCommentPanel.
        commentPanel.setVisibility(View.GONE);

        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideCommentInput();
                }
                // Returning false lets the editor's default handling of the action still run.
                return false;
            }
        });
        view.findViewById(R.id.iv_play_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoEffectActivity) getActivity()).togglePlay();
                // Starting or stopping playback also drops the current selection, so no bubble
                // stays selected during playback.
                cancelBubbleEdit();
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text is applied only once a style is chosen; typing with no style selected
                // changes no bubble.
                if (bgSelectView.hasSelectedBg()) {
                    applyCommentText(editable.toString());
                }
            }
        });

        // 点击缩略图时，切换到该时间点上的气泡
        progressView.addOnThumbnailClickListener(new VideoProgressController.OnThumbnailClickListener() {
            @Override
            public void onThumbnailClick(final int index, final float timeMs) {
                // Turns the thumbnail index and offset into a timeline position before treating it
                // as a seek.
                long positionMs = EffectEngine.getInstance().getTimeAt(index, timeMs);
                onProgressSeek(positionMs);
            }
        }, -1);
    }

    //选中气泡样式
    private void onBubbleStyleSelected(int index) {
        // Without a bubble being edited, a style pick opens an empty comment box; the bubble
        // itself is created by the first text change.
        if (!editingExisting) {
            startNewBubble();
        } else {
            TCWordBubbleView bubble = (TCWordBubbleView) (bubbleContainer.getSelectedLayerOperationView());
            if (bubble != null) {
                TCBubbleViewParams viewParams = bubble.getBubbleParams();
                TCWordParamsInfo wordBubbleInfo = viewParams.wordParamsInfo;

                List<TCBubbleInfo> mBubbles = BubbleInfoRepository.getInstance().getBubbleList(getContext());
                // The position indexes the repository's bubble list, so it must be within that
                // list. The stored position is what later selections read back into bgSelectView.
                wordBubbleInfo.setBubbleInfo(mBubbles.get(index));
                wordBubbleInfo.setBubblePos(index);
                viewParams.selectedIndex = index;
                bubble.setBubbleParams(viewParams);
            }
        }
    }

    private void initRangeListener() {
        // Shared by every bubble slider. Changes are applied to whichever bubble is currently
        // selected in the layer group.
        this.rangeListener = new RangeSliderViewContainer.OnDurationChangeListener() {

            @Override
            public void onDurationChangeEnd(long currentTime, long remainTime, int slideStatus) {
                updateSelectedBubbleTime(currentTime, remainTime);

                // slideStatus 0 means the start handle moved, so the preview jumps to the new
                // start; any other value uses the end. This time is passed to previewAt without
                // the engine start offset.
                long timeStamp = (slideStatus == 0) ? currentTime : remainTime;
                ((VideoEffectActivity) getActivity()).previewAt(timeStamp);

                //更新字幕
                updateBubbleVisibility(timeStamp);
                // 隐藏拖拽时显示的竖线
                sliderView.setVisibility(View.GONE);
            }

            @Override
            public void onDurationChanging(long currentTime, long remainTime) {
                updateSelectedBubbleTime(currentTime, remainTime);
                // Shows the vertical guide line while a handle is being dragged;
                // onDurationChangeEnd hides it again.
                sliderView.setVisibility(View.VISIBLE);
            }

            private void updateSelectedBubbleTime(long currentTime, long remainTime) {
                TCWordBubbleView bubbleView = (TCWordBubbleView) bubbleContainer.getSelectedLayerOperationView();
                if (bubbleView != null) {
                    bubbleView.setStartToEndTime(currentTime, remainTime);
                }
            }
        };
    }

    //点击进度条切换选中的气泡
    private void onProgressSeek(long ms) {
        // Empty bubbles are removed before the slider lookup, since a removal shifts the indices
        // that findRangeSliderIndex returns.
        removeEmptyBubble();
        ((VideoEffectActivity) getActivity()).pausePlay();
        //判断要滑到的部分是否存在气泡？
        int targetPaster = this.timelineController.findRangeSliderIndex(2, ms);
        // -1 means no bubble covers that time, so nothing changes apart from the pause.
        if (targetPaster == -1) {
            return;
        }

        //如果有点击目标
        commitBubbleEdit();
        selectBubbleAt(targetPaster);
        TCLayerOperationView opv = bubbleContainer.getSelectedLayerOperationView();
        if (opv != null) {
            TCWordBubbleView bubble = (TCWordBubbleView) opv;
            TCBubbleViewParams params = bubble.getBubbleParams();
            //更新UI
            bgSelectView.setSelectIndex(params.wordParamsInfo.getBubblePos());
        }
        // From here on, typing or a style pick edits the bubble that was tapped.
        editingExisting = true;
    }

    /**
     * Sets the range a new bubble will get: MIN_BUBBLE_DURATION_US long from newStartTime, moved
     * back to end at totalDuration if it would run past. For example, total 10000 and start 8500
     * give end 11500, which is clamped to end 10000 and start 7000.
     */
    private void clampTimeRange(long newStartTime) {
        this.startTime = newStartTime;
        this.endTime = this.startTime + MIN_BUBBLE_DURATION_US;

        if (this.startTime > this.totalDuration) {
            this.startTime = this.totalDuration - MIN_BUBBLE_DURATION_US;
            this.endTime = this.totalDuration;
        } else if (endTime > totalDuration) {
            this.endTime = totalDuration;
            this.startTime = this.endTime - MIN_BUBBLE_DURATION_US;
        }
    }

    private void selectBubbleAt(int index) {
        if (this.isVisible()) {
            ((VideoEffectActivity) getActivity()).pausePlay();
        }
        ((VideoEffectActivity) getActivity()).onBubbleSelected();
        //切换bubble
        bubbleContainer.selectOperationView(index);
        // Uses the old currentIndex before it is overwritten below, so the previously selected
        // slider is cleared.
        timelineController.unselectRangeSlider(currentIndex);

        //选中progress bar
        timelineController.selectRangeSlider(index);
        RangeSliderViewContainer slideContainer = this.timelineController.getRangeSlider(2, index);
        //同时转移当前时间到所点击的位置上（如果不在区间内才转移，在区间内则不转移）
        //看当前的时间点是不是在选中区间内，如果不再，就要调整位置使他在区间内
        if (slideContainer != null &&
                (slideContainer.getStartTimeUs() > this.timelineController.getCurrentTime() ||
                        slideContainer.getEndTimeUs() < this.timelineController.getCurrentTime())) {
            seekTo(slideContainer.getStartTimeUs());
            this.onTimelineSeek(slideContainer.getStartTimeUs());
            playButton.setSelected(true);
        }

        currentIndex = index;
    }

    /**
     * 提交当前的选择，清理
     */
    public void commitBubbleEdit() {

        // Nothing is selected, so there is nothing to commit.
        if (currentIndex == -1) {
            return;
        }

        //看是否是空文字
        TCWordBubbleView bubble = (TCWordBubbleView) (bubbleContainer.getOperationView(currentIndex));
        // A bubble with empty text is deleted rather than kept. Otherwise it is only deselected;
        // currentIndex is left for the caller to reset.
        if (TextUtils.isEmpty(bubble.getBubbleParams().text)) {

            removeCurrentBubble();
        } else {
            bubbleContainer.unselectOperationView();
            timelineController.unselectRangeSlider(currentIndex);
        }
    }

    private void startNewBubble() {
        ((VideoEffectActivity) getActivity()).pausePlay();
        showCommentInput("");
    }

    private void showCommentInput(String text) {
        showCommentPanel();
        commentInput.setText(text);
        // Puts the cursor after any existing text so typing appends to it.
        commentInput.setSelection(text.length());
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onLayerOperationViewItemClick(TCLayerOperationView view, int lastSelectedIndex, int selectedIndex) {
        // Clears a leftover empty bubble before switching to the tapped one.
        removeEmptyBubble();
        TCWordBubbleView bubble = (TCWordBubbleView) view;
        TCBubbleViewParams params = bubble.getBubbleParams();
        // Syncs the style picker to the tapped bubble's stored style before it is selected.
        bgSelectView.setSelectIndex(params.wordParamsInfo.getBubblePos());

        selectBubbleAt(selectedIndex);
        hideCommentInput();
        editingExisting = true;
    }

    private void removeEmptyBubble() {
        if (currentIndex != -1) {
            TCWordBubbleView bubble = (TCWordBubbleView) (bubbleContainer.getOperationView(currentIndex));
            if (TextUtils.isEmpty(bubble.getBubbleParams().text)) {
                removeBubbleAt(currentIndex);
            }
        }
    }

    @Override
    public void onEditClick(TCLayerOperationView view, int position) {
        // Edit taps are ignored while the fragment is hidden.
        if (this.isVisible()) {
            TCWordBubbleView bubble = (TCWordBubbleView) view;
            TCBubbleViewParams params = bubble.getBubbleParams();
            // Pre-fills the box with the bubble's text. editingExisting makes further typing
            // rewrite this bubble instead of adding one.
            this.showCommentInput(params.text);
            editingExisting = true;
        }
    }

    @Override
    public void onOperationStateChanged(boolean show) {
        // Only while this fragment is hidden does showing or hiding a bubble's controls pause or
        // resume playback.
        if (!this.isVisible()) {
            if (show) {
                ((VideoEffectActivity) getActivity()).pausePlay();
            } else {
                ((VideoEffectActivity) getActivity()).resumePlay();
            }
        }
    }

    /**
     * Length given to a new bubble, in the timeline's time units; clampTimeRange also uses it.
     */
    private static final long MIN_BUBBLE_DURATION_US = 3000;

    private void createBubble(int index, String text) {

        // The index selects both the word style parameters and the stored selectedIndex.
        TCWordParamsInfo tcWordParamsInfo = BubbleInfoRepository.getInstance().getWordParamsInfo(index);
        TCBubbleViewParams params = TCBubbleViewParams.createDefaultParams(text, tcWordParamsInfo);
        params.selectedIndex = index;

        // Keeps text inside the preview: for example, a scale of 0.5 on a 1080-wide video with
        // 40dp = 120px gives 540 - 120 = 420.
        float maxWidthRate =
                ((VideoEffectActivity) getActivity()).previewLayout.getWidthScale();
        // 最大宽度 = 视频宽度 * 比例 - 40dp
        params.wordParamsInfo.setMaxWidth((int) (maxWidthRate * EffectEngine.getInstance().getVideoWidth()
                - DensityUtils.dp2px(getActivity(), 40.0F)));
        TCWordBubbleView bubbleView = createBubbleView(params);

        // The view is added before its slider so that both land at the same index.
        bubbleContainer.addOperationView(bubbleView);

        // 添加编辑控件
        RangeSliderViewContainer container = new RangeSliderViewContainer(getActivity());
        container.init(timelineController, startTime, endTime - startTime, totalDuration);
        container.setDurationChangeListener(rangeListener);
        timelineController.addRangeSlider(container);
        // Moves the timeline cursor to the new bubble's start.
        timelineController.setCurrentTime(startTime);
        // Commits the previously selected bubble, since currentIndex still points at it.
        commitBubbleEdit();
        // The new bubble is the last child, so it is selected by that index.
        int selectedIndex = bubbleContainer.getChildCount() - 1;
        selectBubbleAt(selectedIndex);
        editingExisting = true;
        currentIndex = selectedIndex;

        if (tcWordParamsInfo != null && tcWordParamsInfo.getBubbleInfo() != null &&
                tcWordParamsInfo.getBubbleInfo().getUtName() != null) {
            // Reports the added subtitle with the style's tracking name, when one exists.
            HashMap<String, Object> params1 = new HashMap<>(3);
            params1.put("material", tcWordParamsInfo.getBubbleInfo().getUtName());
            WDUT.trackClickEvent("add_subtitle", params1);
        }
    }

    private TCWordBubbleView createBubbleView(TCBubbleViewParams params) {
        TCWordBubbleView bubbleView = TCWordBubbleViewFactory.createWordBubbleView(getActivity());
        bubbleView.setBubbleParams(params);
        // Subtitle bubbles can be scaled but not rotated, and show no delete button or tip.
        bubbleView.setSupportRoting(false);
        bubbleView.setSupportScale(true);
        bubbleView.setShowDeleteButton(false);
        bubbleView.setShowTip(false);
        // New bubbles start centred in the layer group and take the pending startTime/endTime
        // range.
        bubbleView.setCenterX(bubbleContainer.getWidth() / 2);
        bubbleView.setCenterY(bubbleContainer.getHeight() / 2);
        Log.i(TAG, "mTCBubbleViewGroup is visible: " + (bubbleContainer.getVisibility() == View.VISIBLE) + "___w: " + bubbleContainer.getWidth() + "__h" + bubbleContainer.getHeight());
        bubbleView.setStartToEndTime(startTime, endTime);
        bubbleView.setIOperationViewClickListener(this);
        return bubbleView;
    }

    public void onTimelineSeek(long timeUs) {

        if (this.timelineController != null) {
            this.timelineController.setCurrentTime(timeUs);
            // Without a controller, only the pending range is updated.
            this.updateBubbleVisibility(timeUs);
        }
        // Moves the pending range so a bubble created next starts at the seek point.
        clampTimeRange(timeUs);
    }

    public void updateBubbleVisibility(long timeUs) {
        //遍历当前所有的气泡，隐藏不在当前时间段内的气泡
        for (int i = 0; i < bubbleContainer.getChildCount(); i++) {
            RangeSliderViewContainer slideContainer = this.timelineController.getRangeSlider(2, i);
            // A bubble shows only while timeUs lies within its slider range, ends included. For
            // example, with a range of 1000 to 4000, the bubble is visible at 1000 and at 4000.
            if (slideContainer.getStartTimeUs() > timeUs || slideContainer.getEndTimeUs() < timeUs) {

                if (currentIndex == i) {
                    TCLayerOperationView bubble = bubbleContainer.getOperationView(currentIndex);
                    // A selected bubble that is being edited when its range ends loses its edit
                    // state before it is hidden.
                    if (bubble.isEditing()) {

                        cancelBubbleEdit();
                    }
                }
                bubbleContainer.setOperationViewVisibility(i, View.GONE);
            } else {
                bubbleContainer.setOperationViewVisibility(i, View.VISIBLE);
            }
        }
    }

    @Override
    public void onDeleteClick() {
        // Deletes the bubble selected in the layer group, then resets the selection and the
        // comment box.
        removeCurrentBubble();
        cancelBubbleEdit();
    }

    private void cancelBubbleEdit() {
        // Commits first, so an empty bubble is deleted before the selection is cleared.
        commitBubbleEdit();
        editingExisting = false;
        bgSelectView.setSelectIndex(-1);
        hideCommentInput();
        currentIndex = -1;
    }

    private void hideCommentInput() {
        // Closing the box also drops a bubble left with no text.
        removeEmptyBubble();
        commentInput.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showCommentPanel() {
        commentPanel.setVisibility(View.VISIBLE);
        commentPanel.requestFocus();
    }

    @Override
    public void onRotateClick() {
        Log.i(TAG, "onRotateClick");
    }

    @Override
    public void onScaleClick() {

    }

    @Override
    public void onLayerChanged() {

        ((VideoEffectActivity) getActivity()).refreshPreview();
    }

    private void applyCommentText(String text) {
        // After the first keystroke has created a bubble, later text changes update it in place,
        // along with the style index currently selected in the picker.
        if (editingExisting) {
            TCWordBubbleView bubble = (TCWordBubbleView) (bubbleContainer.getSelectedLayerOperationView());
            if (bubble == null) {
                return;
            }
            TCBubbleViewParams viewParams = bubble.getBubbleParams();
            viewParams.text = text;
            viewParams.selectedIndex = bgSelectView.getSelectIndex();
            bubble.setBubbleParams(viewParams);
            bubble.invalidate();
        } else {
            // The first text after a style pick creates the bubble, using the picker's index as
            // its style.
            this.createBubble(bgSelectView.getSelectIndex(), text);
        }
    }

    private void saveBubbles() {
        List<TCBubbleViewInfo> bubbles = new ArrayList<>();
        // Child i of the layer group becomes record i, so the saved order matches the slider
        // order.
        for (int i = 0; i < bubbleContainer.getChildCount(); i++) {
            TCWordBubbleView bubbleView = (TCWordBubbleView) bubbleContainer.getOperationView(i);
            bubbles.add(toBubbleInfo(bubbleView));
        }

        // Saves to the activity only while attached, but always to the engine.
        if (getActivity() != null) {
            ((VideoEffectActivity) getActivity()).setBubbleInfoList(bubbles);
        }

        EffectEngine.getInstance().setBubbleInfoList(bubbles);
    }

    private void restoreBubbles() {
        List<TCBubbleViewInfo> bubbles = new ArrayList<>();
        // Clears both the views and the group-2 sliders so the lists stay index-aligned when
        // rebuilt.
        bubbleContainer.removeAllOperationViews();
        timelineController.removeAllRangeSliders(2);
        //刷新bgSelectView -1确保不选中任何颜色和样式
        bgSelectView.setSelectIndex(-1);
        editingExisting = false;
        // Starts from an empty list so that a detached fragment restores nothing.
        List<TCBubbleViewInfo> re = new ArrayList<>();
        if (getActivity() != null) {
            re = ((VideoEffectActivity) getActivity()).getBubbleInfoList();
        }
        // A null list leaves the group empty and returns early, before currentIndex is reset.
        if (re == null) {
            return;
        }
        for (int i = 0; i < re.size(); i++) {

            TCBubbleViewInfo bubbleInfo = re.get(i);
            bubbles.add(bubbleInfo);
            try {
                // Works on a clone of the saved params, so editing the restored view does not
                // change the saved record.
                TCBubbleViewParams viewParams = (TCBubbleViewParams) bubbleInfo.getViewParams().clone();
                TCWordBubbleView bubbleView = createBubbleView(viewParams);
                bubbleView.setCenterX(bubbleInfo.getViewCenterX());
                bubbleView.setCenterY(bubbleInfo.getViewCenterY());
                Log.i(TAG, "recoverFromManager: x = " + bubbleInfo.getViewCenterX() + " y = " + bubbleInfo.getViewCenterY());
                bubbleView.setImageRotate(bubbleInfo.getRotation());

                bubbleView.setImageScale(bubbleInfo.getScale());
                long startTime = bubbleInfo.getStartTime();
                long endTime = bubbleInfo.getEndTime();
                bubbleView.setStartToEndTime(startTime, endTime);
                // Restored bubbles start non-editable, and their sliders are marked edit-complete.
                bubbleView.setEditable(false);
                bubbleContainer.addOperationView(bubbleView);
                RangeSliderViewContainer container = new RangeSliderViewContainer(getActivity());
                container.init(timelineController, startTime, endTime - startTime, totalDuration);
                container.setDurationChangeListener(rangeListener);
                container.setEditComplete();
                timelineController.addRangeSlider(container);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        currentIndex = -1;
    }

    private TCBubbleViewInfo toBubbleInfo(TCWordBubbleView bubbleView) {
        TCBubbleViewInfo bubbleInfo = new TCBubbleViewInfo();
        bubbleInfo.setViewCenterX(bubbleView.getCenterX());
        bubbleInfo.setViewCenterY(bubbleView.getCenterY());
        bubbleInfo.setRotation(bubbleView.getImageRotate());
        try {
            // Stores a clone rather than the live params. If cloning fails, the record is kept
            // without view params.
            bubbleInfo.setViewParams((TCBubbleViewParams) bubbleView.getBubbleParams().clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        bubbleInfo.setStartTime(bubbleView.getStartTime());
        bubbleInfo.setEndTime(bubbleView.getEndTime());
        bubbleInfo.setScale(bubbleView.getImageScale());
        return bubbleInfo;
    }

    /**
     * 删除选中项
     */
    private void removeCurrentBubble() {
        // Uses the layer group's own selection, which can differ from currentIndex.
        int index = bubbleContainer.getSelectedViewIndex();
        removeBubbleAt(index);
    }

    private void removeBubbleAt(int index) {
        // -1 means nothing is selected, so nothing is removed.
        if (index == -1)
            return;

        TCWordBubbleView bubble = (TCWordBubbleView) (bubbleContainer.getOperationView(index));
        if (bubble != null) {
            bubbleContainer.removeOperationView(bubble);
        }
        // Removes the slider at the same index as the view, so later bubbles shift down together
        // in both lists.
        timelineController.removeRangeSlider(2, index);
        currentIndex = -1;
        bgSelectView.setSelectIndex(-1);
        editingExisting = false;

        // Each removal is saved at once.
        saveAndRefresh();
    }

    @Override
    public void onVideoStart() {
        // The selected state of the play button marks the paused state; playback clears it.
        playButton.setSelected(false);
    }

    @Override
    public void onVideoPause() {
        playButton.setSelected(true);
    }

    @Override
    public void onVideoResume() {
        playButton.setSelected(false);
    }

    @Override
    public void cancelEdit() {
        //还原
        restoreBubbles();
    }

    @Override
    public void confirmEdit() {
        // Saves first, then clears the selection. Clearing may delete an empty bubble, which saves
        // again.
        saveAndRefresh();
        cancelBubbleEdit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void saveAndRefresh() {
        saveBubbles();
    }

    @Override
    public void onPlayProgress(final long targetPos) {
        super.onPlayProgress(targetPos);
        clampTimeRange(targetPos);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any running thumbnail scroll while the view is torn down.
        progressView.getRecyclerView().stopScroll();
    }

    /**
     * A field initializer, so it is set at construction, before initViews passes it to the
     * timeline controller.
     */
    private RangeTimelineController.OnSeekListener seekListener = new RangeTimelineController.OnSeekListener() {
        @Override
        public void onSeeking(long ms) {
            // Dragging and releasing both update which bubbles show and move the preview to the
            // same time.
            updateBubbleVisibility(ms);
            seekTo(ms);
        }

        @Override
        public void onSeekEnd(long ms) {
            updateBubbleVisibility(ms);
            seekTo(ms);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bubble_back_ll) {
            // Back restores the last saved bubbles before leaving; Done saves the current ones
            // instead.
            cancelEdit();
            exitBubbleEdit();
        } else if (id == R.id.bubble_tv_done) {
            confirmEdit();
            ((VideoEffectActivity) getActivity()).backToMainPanel();
        }
    }

    public void exitBubbleEdit() {
        // Commits any pending edit, which also drops an empty bubble, before returning to the main
        // panel.
        commitBubbleEdit();
        this.currentIndex = -1;
        ((VideoEffectActivity) getActivity()).backToMainPanel();
    }

    @Override
    public String getPageName() {
        return "editBubble";
    }

}
