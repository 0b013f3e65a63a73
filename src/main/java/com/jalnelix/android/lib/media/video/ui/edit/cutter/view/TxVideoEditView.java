/*
 * Shows a horizontally scrolling strip of video thumbnails under a range slider and turns the
 * strip's scroll position and the slider's thumbs into a cut range in milliseconds. setVideoData
 * must be called first: it fixes the duration shown in one screen width, the width of each
 * thumbnail and the strip's total width, and it clears the offsets. Scrolling changes viewOffset,
 * dragging a thumb changes leftOffset or rightOffset, and the cut range is viewOffset plus each
 * offset. Changes reach the cut change listener as seeks, selected-duration updates and cut-change
 * calls, while onVideoProgress moves the slider's playback line the other way.
 */
package com.jalnelix.android.lib.media.video.ui.edit.cutter.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.media.video.R;
import com.jalnelix.android.lib.media.video.ui.edit.cutter.ThumbnailAdapter;

import melrelor.editor.EditSession;

public class TxVideoEditView extends RelativeLayout {
    private static final String TAG = "TxVideoEditView";

    private Context context;

    private RecyclerView recyclerView;
    private ThumbnailAdapter adapter;
    private RangeSlider rangeSlider;

    //video duration in millisecond
    private long duration;
    //left time offset in millisecond
    private long leftOffset;
    //right time offset in millisecond
    private long rightOffset;
    //selected part's total time in millisecond
    private long selectedDuration;
    //current scroller's start time info, which will be calculated by offset
    private long viewOffset;

    // duration shown in one screen width, in millisecond
    private long visibleDuration;

    /**
     * Sum of every horizontal dx the strip has scrolled, in pixels; viewOffset and the slider's
     * out-of-view pixel values are derived from it.
     */
    private float scrolledDistance;
    /**
     * Set from SCROLL_STATE_DRAGGING until the next idle state; while it is set, scrolling seeks
     * the player and onVideoProgress ignores playback updates.
     */
    private boolean isUserScrolling;
    private int thumbnailCount;
    private int thumbnailWidth;
    /**
     * Pixel width of all thumbnails together, never less than the stretched screen width computed
     * in setVideoData.
     */
    private double totalWidth;

    // 剪裁变换监听器
    private Edit.CutChangeListener cutChangeListener;

    /**
     * Drag start tells the listener a touch began, each scroll step recomputes the offsets, and
     * the idle state sends a cut change that asks for a reload.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            DebugLogger.logMessage("onScrollStateChanged, new state = " + newState);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    DebugLogger.logDebugMessage("SCROLL_STATE_IDLE");
                    if (isUserScrolling) {
                        isUserScrolling = false;
                    }
                    // Idle is reached after user drags and also after programmatic scrollBy calls,
                    // so the cut change is sent in both cases.
                    notifyCutChange(true);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    isUserScrolling = true;
                    if (cutChangeListener != null) {
                        cutChangeListener.onTouchStarted(false);
                    }
                    break;
            }
        }

        /*
         * 在 onScrolled方法中滑动播放器
         * 1、这里的scrolledDistance表示RecyclerView滚动的距离，单位：像素-px
         * 2、按像素和时间的比例，由scrolledDistance得到viewOffset，
         *    再加上左侧偏移计算当前播放的时间
         * */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.i(TAG, " onScrolled");

            scrolledDistance += dx;
            //scroll僚机滑动画面 -> 获取当前滑动到的位置，时间点，重新寻帧
            if (isUserScrolling) {
                // Pixels become time through the ratio of visibleDuration to the padded content
                // width: with visibleDuration 15000 ms, a content width of 1000 px and
                // scrolledDistance 200 px, viewOffset is 3000 ms.
                viewOffset = Math.round(visibleDuration * 1.0 * scrolledDistance / ((recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()) * 1.0));
                //keep the visible part inside the video
                if (viewOffset > duration - visibleDuration) {
                    viewOffset = duration - visibleDuration;
                }

                if (cutChangeListener != null) {
                    // The seek time is the cut start plus the playback line's fraction of the
                    // selection: left time 3000, selected 10000 and ratio 0.5 give 8000 ms.
                    cutChangeListener.onSeek(Math.round((selectedDuration * 1.0 * rangeSlider.getPreLineRadio() + getLeftTime())));
                }
            }

            // This runs on every scroll step, including the programmatic scrollBy calls from reset
            // and restoreState, so the slider's off-screen pixel counts follow the strip.
            rangeSlider.setLeftOutPixel(TxVideoEditView.this.scrolledDistance);
            rangeSlider.setRightOutPixel(Math.round(totalWidth) + 10 - scrolledDistance);
        }
    };


    public TxVideoEditView(Context context) {
        super(context);
        init(context);
    }

    public TxVideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TxVideoEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    // 初始化
    private void init(final Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.wdv_item_edit_view, this, true);
        // 滑块控件
        rangeSlider = findViewById(R.id.range_slider);
        rangeSlider.setRangeChangeListener(new RangeSlider.RangeChangeListener() {
            @Override
            public void onThumbStateChanged(int thumbIndex) {
                if (cutChangeListener != null) {
                    cutChangeListener.onTouchStarted(true);
                }
            }

            // Thumb index 1 is the left thumb and 2 the right one; onRangeChanged updates the
            // offset and then sends a cut change asking for a reload, while onThumbDragged updates
            // it and only reports the new selected duration.
            @Override
            public void onRangeChanged(int thumbIndex, float leftThumbRatio, float rightThumbRatio) {
                if (thumbIndex == 1) {
                    updateLeftPosition(leftThumbRatio);
                } else if (thumbIndex == 2) {
                    updateRightPosition(rightThumbRatio);
                }
                notifyCutChange(true);
            }

            @Override
            public void onThumbDragged(int thumbIndex, float leftThumbRatio, float rightThumbRatio) {
                if (thumbIndex == 1) {
                    updateLeftPosition(leftThumbRatio);
                    if (cutChangeListener != null) {
                        cutChangeListener.onSelectedDurationChanged(selectedDuration);
                    }
                } else if (thumbIndex == 2) {
                    updateRightPosition(rightThumbRatio);
                    if (cutChangeListener != null) {
                        cutChangeListener.onSelectedDurationChanged(selectedDuration);
                    }
                }
            }

            @Override
            public void onPreLinePressed() {
                if (cutChangeListener != null) {
                    cutChangeListener.onTouchStarted(false);
                }
            }

            // Moving the playback line seeks inside the selection without changing it; releasing
            // it sends a cut change of the restart-play type, because needReloadVideo is false
            // there.
            @Override
            public void onPreLineRatioChanged(float preLineRatio) {
                if (cutChangeListener != null) {
                    cutChangeListener.onSeek(Math.round(selectedDuration * 1.0 * preLineRatio + getLeftTime()));
                }
            }

            @Override
            public void onPreLineReleased() {
                notifyCutChange(false);
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        // Horizontal scrolling is off whenever the whole video fits in one screen width; the check
        // reads duration and visibleDuration at each call, so it follows later setVideoData calls.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context) {
            @Override
            public boolean canScrollHorizontally() {
                //scroll only when the video is longer than one screen
                return duration > visibleDuration;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        // With clipToPadding off, thumbnails draw into the padding set by updatePadding, so the
        // strip starts under the slider's left space yet can scroll beneath both edges.
        recyclerView.setClipToPadding(false);

        adapter = new ThumbnailAdapter(this.context);
        recyclerView.setAdapter(adapter);

        recyclerView.postDelayed(() -> logPadding(), 200);
    }

    private void logPadding() {
        Log.i(TAG, " current padding: " + recyclerView.getPaddingLeft() + " right: " + recyclerView.getPaddingRight());
    }

    /**
     * Thumb ratios are fractions of one screen, so the offsets are relative to viewOffset: a ratio
     * of 0.2 with visibleDuration 15000 gives leftOffset 3000. getQuality() times 1000 serves as
     * the minimum selection in milliseconds; at or below it, left dragging is turned off and
     * leftOffset is pulled back so the selection equals that minimum. It always returns true.
     */
    private boolean updateLeftPosition(float leftThumbRatio) {
        long leftOffset = Math.round(visibleDuration * leftThumbRatio);
        if (rightOffset - leftOffset <= EditSession.getInstance().getQuality() * 1000) {
            rangeSlider.setCanDragLeft(false);
        }
        this.leftOffset = leftOffset;
        selectedDuration = rightOffset - leftOffset;
        if (selectedDuration <= EditSession.getInstance().getQuality() * 1000) {
            selectedDuration = EditSession.getInstance().getQuality() * 1000;
            this.leftOffset = rightOffset - selectedDuration;
        }
        return true;
    }

    /**
     * Same as updateLeftPosition for the right thumb: it clamps rightOffset to leftOffset plus the
     * minimum and turns off right dragging instead.
     */
    private boolean updateRightPosition(float rightThumbRatio) {
        long rightOffset = Math.round(visibleDuration * rightThumbRatio);
        if (rightOffset - leftOffset <= EditSession.getInstance().getQuality() * 1000) {
            rangeSlider.setCanDragRight(false);
        }
        this.rightOffset = rightOffset;
        selectedDuration = rightOffset - leftOffset;
        if (selectedDuration <= EditSession.getInstance().getQuality() * 1000) {
            selectedDuration = EditSession.getInstance().getQuality() * 1000;
            this.rightOffset = leftOffset + selectedDuration;
        }
        return true;
    }

    /**
     * Absolute cut start in the video: the time at the screen's scrolled start plus the left
     * thumb's offset; getRightTime adds the right offset the same way.
     */
    public long getLeftTime() {
        return viewOffset + leftOffset;
    }

    public long getRightTime() {
        return viewOffset + rightOffset;
    }

    /**
     * Thumb pixel positions and scroll distance captured by saveState and reapplied by
     * restoreState; they stay zero until saveState runs.
     */
    private int savedLeftPixel = 0;
    private int savedRightPixel = 0;
    private float savedScroll = 0;

    /**
     * reset first scrolls back to the start and clears the thumbs, then the saved scroll is
     * replayed. viewOffset is recomputed here with the same pixel-to-time ratio as onScrolled,
     * because a programmatic scroll does not set isUserScrolling and so onScrolled leaves
     * viewOffset alone.
     */
    public void restoreState() {
        reset();
        Log.i(TAG, " left: " + rangeSlider.getMoveLeftPixel() + " right: " + rangeSlider.getMoveRightPixel());
        if (savedScroll >= 0) {
            recyclerView.scrollBy((int) (savedScroll), 0);
            viewOffset = Math.round(visibleDuration * 1.0 * savedScroll / ((recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()) * 1.0));
        }
        rangeSlider.moveLeftThumbByPixel(savedLeftPixel);
        rangeSlider.moveRightThumbByPixel(savedRightPixel);
    }

    /**
     * Scrolls back by the accumulated distance, clears viewOffset, resets the slider and sends a
     * cut change that asks for a reload.
     */
    public void reset() {
        if (savedScroll >= 0) {
            recyclerView.scrollBy((int) (-scrolledDistance), 0);
            viewOffset = 0;
        }
        rangeSlider.reset();
        notifyCutChange(true);
    }

    public void saveState() {
        savedLeftPixel = rangeSlider.getMoveLeftPixel();
        savedRightPixel = rangeSlider.getMoveRightPixel();
        savedScroll = scrolledDistance;
    }

    public void setCutChangeListener(Edit.CutChangeListener cutChangeListener) {
        this.cutChangeListener = cutChangeListener;
    }

    public int getThumbnailCount() {
        return thumbnailCount;
    }

    // 设置视频数据
    public void setVideoData(long duration, int maxCutDuration, int thumbnailCount) {
        // The selection starts as the whole video capped at maxCutDuration, and that same length
        // becomes the duration of one screen width.
        this.duration = duration;
        if (duration > maxCutDuration) {
            selectedDuration = maxCutDuration;
        } else {
            selectedDuration = duration;
        }
        this.thumbnailCount = thumbnailCount;

        //visibleDuration是指一屏显示的时长
        this.visibleDuration = selectedDuration;

        // 所有图片的总宽度
        int screenWidth = (int) (ScreenUtils.getScreenWidth(getContext()) - rangeSlider.getLeftSpace() - rangeSlider.getRightSpace());

        //if the video's duration is larger than maxCutDuration, then expand the screenWidth
        if (this.duration > maxCutDuration) {
            // Stretches the strip so that pixels per millisecond match one screen: a 60000 ms
            // video with maxCutDuration 15000 and 1000 px of usable width gets 4000 px.
            screenWidth = (int) Math.round(this.duration * 1.0 / maxCutDuration * screenWidth);
        }

        // 每个缩略图的宽度
        if (this.thumbnailCount <= 0) {
            this.thumbnailCount = 1;
        }
        thumbnailWidth = screenWidth / this.thumbnailCount;

        // 当缩略图的数量较小而不足以填充屏幕时，则可以按照满屏处理
        totalWidth = thumbnailCount * thumbnailWidth;
        if (totalWidth < screenWidth) {
            totalWidth = screenWidth;
        }

        //when set new video data, clear left & right offset
        leftOffset = 0;
        rightOffset = this.selectedDuration;
        //when set new video data, clear previous view offset
        this.viewOffset = 0;

        // Locks both thumbs when the starting selection is already at or below the minimum length.
        updateDragEnabled(this.rightOffset);
    }

    private void updateDragEnabled(long selectedDuration) {
        if (selectedDuration <= EditSession.getInstance().getQuality() * 1000) {
            rangeSlider.setCanDragLeft(false);
            rangeSlider.setCanDragRight(false);
        } else {
            rangeSlider.setCanDragLeft(true);
            rangeSlider.setCanDragRight(true);
        }
    }

    /**
     * Moves the thumbs to a given range after 200 ms on the slider's message queue; the private
     * method takes its arguments in the order leftTime, duration, rightTime.
     */
    public void scrollToTimeDelayed(final long leftTime, final long rightTime,
                                    final long duration) {
        rangeSlider.postDelayed(() -> scrollToTime(leftTime, duration, rightTime), 200);
    }

    private void scrollToTime(long leftTime, long duration, long rightTime) {
        // Times map onto the slider's range width: with 800 px, duration 10000, leftTime 2000 and
        // rightTime 9000, the left thumb moves 160 px right and the right thumb 80 px left, hence
        // the negated value.
        float leftPixel = leftTime * 1f / duration * rangeSlider.getRangeWidth();
        float rightPixel = (duration - rightTime) * 1f / duration * rangeSlider.getRangeWidth();
        rangeSlider.moveLeftThumbByPixel((int) leftPixel);
        rangeSlider.moveRightThumbByPixel(-(int) rightPixel);
    }

    /**
     * Every thumbnail gets the width computed in setVideoData, so that call must come first.
     */
    public void updateThumbnail(int index, long timeMs, Bitmap bitmap) {
        int w = thumbnailWidth;
        adapter.addThumbnail(index, timeMs, bitmap, w);
    }

    /**
     * Pads the list by the slider's side spaces so the thumbnails line up with the slider's range.
     */
    public void updatePadding() {
        recyclerView.setPadding(Math.round(rangeSlider.getLeftSpace()), 0, Math.round(rangeSlider.getRightSpace()), 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.release();
        }
    }

    public void onVideoProgress(long currentTimeMs) {
        // Playback updates are dropped while the user scrolls the strip or drags the slider, so
        // they don't move the line under the user's input.
        if (isUserScrolling || rangeSlider.isDragging()) {
            return;
        }
        // Times before the cut start are clamped to it so the ratio is not negative; left time
        // 3000, selected 10000 and current 5500 give 0.25.
        if (currentTimeMs < getLeftTime()) {
            currentTimeMs = getLeftTime();
        }
        Log.i(TAG, " onVideoPreProgress left time: " + getLeftTime());
        float radio = (float) ((currentTimeMs - getLeftTime()) * 1.0 / (selectedDuration * 1.0));
        rangeSlider.setPreLinePosition(radio);
    }

    //formulate the time information, and notify the listener of the current cut range
    private void notifyCutChange(boolean needReloadVideo) {
        // The playback-line time is computed the same way as the seek time in onScrolled.
        long preLineTime = Math.round((selectedDuration * 1.0 * rangeSlider.getPreLineRadio() + getLeftTime()));
        if (null != cutChangeListener) {
            cutChangeListener.onCutChanged(getLeftTime(), getRightTime(), needReloadVideo ? Edit.CutChangeType.TYPE_CHANGE_TIME : Edit.CutChangeType.TYPE_RESTART_PLAY, preLineTime);
        }
        // Both thumbs are enabled or disabled again from the current selection length after every
        // notification.
        updateDragEnabled(selectedDuration);
    }
}
