package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.ugckit.VideoEditViewModel;

/**
 * One element's time range over the timeline strip: a bar from its start to its end with a
 * handle at each end. While it is being edited the handles show, and dragging one moves that end;
 * the listener hears the range relative to the cut start.
 */
public class RangeSliderViewContainer extends FrameLayout {

    /**
     * Ranges of text bubbles, the only type laid over this timeline.
     */
    public static final int TYPE_BUBBLE = 2;
    /**
     * Shortest range a drag leaves, in ms.
     */
    private static final long MIN_DURATION = 500;

    /**
     * Screen x bounds a handle drag is clamped to: those of the strip the ranges lie over.
     */
    static float minX = 0;
    static float maxX = Float.MAX_VALUE;

    public interface RangeSliderListener {
        /**
         * trigType 0: the start handle was moved, 1: the end handle.
         */
        void onRangeChangeEnd(long startDuration, long endDuration, int trigType);

        void onRangeChanging(long startDuration, long endDuration);
    }

    private final View startHandle;
    private final View endHandle;
    private VideoTimelineController controller;
    private VideoEditViewModel viewModel;
    private RangeSliderListener listener;
    private long startTime;
    private long endTime;
    private long maxDuration;
    private int elementHashCode;

    public RangeSliderViewContainer(Context context) {
        super(context);
        int handleWidth = Math.round(12 * context.getResources().getDisplayMetrics().density);
        View bar = new View(context);
        bar.setBackgroundColor(0x66FF4444);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startHandle = new View(context);
        startHandle.setBackgroundColor(0xFFFFFFFF);
        addView(startHandle, new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT, Gravity.START));
        endHandle = new View(context);
        endHandle.setBackgroundColor(0xFFFFFFFF);
        addView(endHandle, new LayoutParams(handleWidth, LayoutParams.MATCH_PARENT, Gravity.END));
        new RangeSliderChildTouchListener(startHandle).setCallback(new HandleDrag(0));
        new RangeSliderChildTouchListener(endHandle).setCallback(new HandleDrag(1));
    }

    public void setVideoEffectViewModel(VideoEditViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * The range starts at startTime and lasts duration; its end stays within the cut start plus
     * maxDuration. A new range is being edited.
     */
    public void init(VideoTimelineController controller, long startTime, long duration, long maxDuration) {
        this.controller = controller;
        this.startTime = startTime;
        this.endTime = startTime + duration;
        this.maxDuration = maxDuration;
        setEditing(true);
    }

    /**
     * A range rebuilt from saved elements shows without its handles.
     */
    public void applyRestoredState() {
        setEditing(false);
    }

    public void setDurationChangeListener(RangeSliderListener listener) {
        this.listener = listener;
    }

    public void setElementHasCode(int elementHashCode) {
        this.elementHashCode = elementHashCode;
    }

    public int getElementHashCode() {
        return elementHashCode;
    }

    public int getType() {
        return TYPE_BUBBLE;
    }

    public long getPlayerTimeUs() {
        return startTime;
    }

    public long getEndTimeUs() {
        return endTime;
    }

    void setEditing(boolean editing) {
        startHandle.setVisibility(editing ? VISIBLE : INVISIBLE);
        endHandle.setVisibility(editing ? VISIBLE : INVISIBLE);
    }

    private long cutStart() {
        return controller == null ? 0 : controller.getCutStart();
    }

    private void updateBounds() {
        if (getParent() instanceof View) {
            Rect rect = new Rect();
            ((View) getParent()).getGlobalVisibleRect(rect);
            minX = rect.left;
            maxX = rect.right;
        }
    }

    private class HandleDrag implements RangeSliderChildTouchListener.TouchCallback {
        private final int trigType;

        HandleDrag(int trigType) {
            this.trigType = trigType;
        }

        @Override
        public void onDragMove(float deltaX, int rawX) {
            if (controller == null) {
                return;
            }
            updateBounds();
            long delta = controller.pixelsToDuration(deltaX);
            if (trigType == 0) {
                startTime = Math.max(cutStart(), Math.min(startTime + delta, endTime - MIN_DURATION));
            } else {
                endTime = Math.min(cutStart() + maxDuration, Math.max(endTime + delta, startTime + MIN_DURATION));
            }
            controller.layoutRange(RangeSliderViewContainer.this);
            if (listener != null) {
                listener.onRangeChanging(startTime - cutStart(), endTime - cutStart());
            }
        }

        @Override
        public void onDragEnd() {
            if (listener != null) {
                listener.onRangeChangeEnd(startTime - cutStart(), endTime - cutStart(), trigType);
            }
        }
    }
}
