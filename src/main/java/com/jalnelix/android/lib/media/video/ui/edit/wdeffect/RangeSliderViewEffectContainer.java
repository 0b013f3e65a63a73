/*
 * Shows an effect's time span as a slider whose middle view is as wide as the span's duration in
 * pixels, with start and end handles and top and bottom bars that can be shown or hidden. setRange
 * stores the EffectTimelineController, start, duration and maximum; updateDuration and
 * updateStartAndDuration recompute from those stored values. Each of the three pads the stored
 * duration by 100 ms when the span ends exactly at the maximum, so the getters return the padded
 * duration but the unpadded end time.
 */
package com.jalnelix.android.lib.media.video.ui.edit.wdeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.video.R;

public class RangeSliderViewEffectContainer extends LinearLayout {

    private View rootView = null;
    private View startView;
    private View endView;
    private View middleView;
    private View sliderTopView;
    private View sliderBottomView;
    private View sliderLeftView;
    private View sliderRightView;
    private int middleWidth;
    // 滑块中间区域背景色
    private int middleRangeColor;
    private long startTimeMs;
    private long endTimeMs;
    private final String logTag = "RangeSliderViewEffectContainer";
    private long duration;
    /**
     * Stored only by setRange; adjustStartViewMargin reads it, so setRange must run before that
     * call.
     */
    private EffectTimelineController rangeMapper;
    /**
     * Zero until setRange runs, so before then the padding check matches only a span that ends at
     * 0.
     */
    private long maxDuration;

    public RangeSliderViewEffectContainer(Context context) {
        super(context);
        initViews(context);
    }

    public RangeSliderViewEffectContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RangeSliderViewEffectContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    private void initViews(Context context) {
        // Inflating with this as the root attaches the layout to this container and returns it, so
        // rootView is this view and the later findViewById calls search the same tree.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.wdv_layout_effect_range_slider, this);
        startView = rootView.findViewById(R.id.iv_start_view);
        endView = rootView.findViewById(R.id.iv_end_view);
        middleView = rootView.findViewById(R.id.middle_view);

        sliderTopView = findViewById(R.id.video_process_slider_top);
        sliderBottomView = findViewById(R.id.video_process_slider_bottom);

        sliderLeftView = findViewById(R.id.video_process_slider_left);
        sliderRightView = findViewById(R.id.video_process_slider_right);

    }

    // 设置起始时间、时长与最大时长
    public void setRange(EffectTimelineController rangeMapper, long startTimeMs, long duration, long maxDuration) {
        this.rangeMapper = rangeMapper;
        this.startTimeMs = startTimeMs;
        this.duration = duration;
        this.maxDuration = maxDuration;
        // End time uses the unpadded duration: start 2000, duration 3000, max 5000 gives end 5000,
        // so the stored duration becomes 3100 while getEndTimeMs still returns 5000.
        this.endTimeMs = startTimeMs + duration;

        // 如果正好占满
        if (endTimeMs == maxDuration){
            this.duration = duration + 100L;
        }

        this.middleWidth = rangeMapper.timeToPixel(this.duration);

        //移动条左右隐藏掉
        sliderLeftView.setVisibility(View.GONE);
        sliderRightView.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParamsMiddle = middleView.getLayoutParams();
        layoutParamsMiddle.width = middleWidth;
        middleView.setLayoutParams(layoutParamsMiddle);
    }

    /**
     * Keeps the start time and maximum from earlier calls; the given mapper is used only for this
     * width and is not stored.
     */
    public void updateDuration(EffectTimelineController rangeMapper, long duration) {
        this.duration = duration;
        this.endTimeMs = startTimeMs + duration;

        // 如果正好占满
        if (endTimeMs == maxDuration){
            this.duration = duration + 100L;
        }

        // Width is taken from the padded field, as in setRange.
        this.middleWidth = rangeMapper.timeToPixel(this.duration);

        ViewGroup.LayoutParams layoutParamsMiddle = middleView.getLayoutParams();
        layoutParamsMiddle.width = middleWidth;

        DebugLogger.logWithTag(logTag, "update=>" + middleWidth);

        middleView.setLayoutParams(layoutParamsMiddle);
    }

    /**
     * Moves the start as well as the duration, but like updateDuration it neither stores the
     * mapper nor changes the maximum.
     */
    public void updateStartAndDuration(EffectTimelineController rangeMapper, long startTimeMs, long duration) {
        this.startTimeMs = startTimeMs;
        this.duration = duration;
        this.endTimeMs = startTimeMs + duration;

        // 如果正好占满
        if (endTimeMs == maxDuration){
            this.duration = duration + 100L;
        }

        // Width is taken from the padded field, as in setRange.
        this.middleWidth = rangeMapper.timeToPixel(this.duration);

        ViewGroup.LayoutParams layoutParamsMiddle = middleView.getLayoutParams();
        layoutParamsMiddle.width = middleWidth;

        DebugLogger.logWithTag(logTag, "update2=>" + middleWidth);
        middleView.setLayoutParams(layoutParamsMiddle);
    }

    public void setMiddleRangeColor(int color) {
        middleView.setBackgroundColor(color);
        this.middleRangeColor = color;
    }

    public int getMiddleRangeColor() {
        return middleRangeColor;
    }

    /**
     * Sets the start handle's left margin to the x position that the stored mapper reports for
     * this container, e.g. a container at 240 gets a 240 px margin.
     */
    public void adjustStartViewMargin() {
        MarginLayoutParams layoutParams = (MarginLayoutParams) startView.getLayoutParams();
        layoutParams.leftMargin = rangeMapper.getContainerX(this);
        DebugLogger.logWithTag(logTag, "changeStartViewLayoutParams=>" + layoutParams.leftMargin);
        startView.setLayoutParams(layoutParams);
    }

    /**
     * INVISIBLE keeps the handles' space in layout; the left and right bars are not touched here
     * or in showHandles, so they stay hidden after setRange.
     */
    public void hideHandles() {
        startView.setVisibility(INVISIBLE);
        endView.setVisibility(INVISIBLE);

        sliderTopView.setVisibility(INVISIBLE);
        sliderBottomView.setVisibility(INVISIBLE);
    }

    public void showHandles() {
        startView.setVisibility(VISIBLE);
        endView.setVisibility(VISIBLE);

        sliderTopView.setVisibility(VISIBLE);
        sliderBottomView.setVisibility(VISIBLE);
    }

    /**
     * Because the layout was inflated into this view, the returned group is this container itself.
     */
    public ViewGroup getContainer() {
        return (ViewGroup) rootView;
    }

    public View getStartView() {
        return startView;
    }

    public View getEndView() {
        return endView;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }

    /**
     * Exceeds getEndTimeMs minus getStartTimeMs by 100 when the span reaches the maximum.
     */
    public long getDuration() {
        return duration;
    }

    public long getMaxDuration() {
        return maxDuration;
    }
}
