package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.ugckit.EditTime;
import com.jalnelix.android.lib.media.ugckit.VideoEditViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Joins the thumbnail strip to the cut video's time: the time under the play head, the seeks and
 * scrolls that change it, and the ranges (one per element, found by type and the element's hash
 * code) laid over the strip. Times are in ms of the source video; the strip starts at the cut
 * start.
 */
public class VideoTimelineController {

    public interface TimelineListener {
        void onScrollTime(long time);

        void onSeekTime(long time);
    }

    private long duration;
    private long currentTime;
    private int viewWidth;
    private VideoProgressView progressView;
    private TimelineListener listener;
    private VideoEditViewModel viewModel;
    private final List<RangeSliderViewContainer> ranges = new ArrayList<>();
    private boolean userScrolling;

    public VideoTimelineController(long duration) {
        this.duration = duration;
    }

    public void bindProgressView(VideoProgressView progressView) {
        this.progressView = progressView;
        progressView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    userScrolling = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                layoutRanges();
                if (userScrolling) {
                    currentTime = pixelToTime(VideoTimelineController.this.progressView.getScrolledOffset());
                    if (listener != null) {
                        listener.onScrollTime(currentTime);
                    }
                }
            }
        });
    }

    public void setTimelineListener(TimelineListener listener) {
        this.listener = listener;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setVideoEditViewModel(VideoEditViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        layoutRanges();
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Sets the time under the play head without moving the strip; start() moves it there.
     */
    public void setPlayTime(long time) {
        currentTime = time;
    }

    public void start() {
        seekTo(currentTime);
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * Moves the strip so that time lies under the play head, and tells the listener.
     */
    public void seekTo(long time) {
        currentTime = time;
        if (progressView != null) {
            progressView.scrollToOffset(timeToPixel(time));
            layoutRanges();
        }
        if (listener != null) {
            listener.onSeekTime(time);
        }
    }

    long getCutStart() {
        EditTime editTime = viewModel == null ? null : viewModel.getEditTime();
        return editTime == null ? 0 : editTime.getCutStartTime();
    }

    private int contentWidth() {
        if (progressView != null) {
            return progressView.getContentWidth();
        }
        return viewWidth;
    }

    int timeToPixel(long time) {
        if (duration <= 0) {
            return 0;
        }
        return (int) ((time - getCutStart()) * contentWidth() / duration);
    }

    long pixelToTime(float pixel) {
        int width = contentWidth();
        if (width <= 0) {
            return getCutStart();
        }
        return getCutStart() + (long) (pixel * duration / width);
    }

    /**
     * Duration in ms that a drag of deltaX px stands for.
     */
    long pixelsToDuration(float deltaX) {
        int width = contentWidth();
        return width <= 0 ? 0 : (long) (deltaX * duration / width);
    }

    public void addRange(RangeSliderViewContainer range) {
        ranges.add(range);
        if (progressView != null) {
            ViewGroup layer = progressView.getRangeLayer();
            if (range.getParent() == null) {
                layer.addView(range, new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            layoutRange(range);
        }
    }

    /**
     * Places the range over the strip from its start to its end, as the strip is scrolled now.
     */
    void layoutRange(RangeSliderViewContainer range) {
        if (progressView == null) {
            return;
        }
        int halfWidth = progressView.getViewWidth() / 2;
        int left = timeToPixel(range.getPlayerTimeUs()) - progressView.getScrolledOffset() + halfWidth;
        int right = timeToPixel(range.getEndTimeUs()) - progressView.getScrolledOffset() + halfWidth;
        ViewGroup.LayoutParams params = range.getLayoutParams();
        if (params != null) {
            params.width = Math.max(right - left, 1);
            range.setLayoutParams(params);
        }
        range.setTranslationX(left);
    }

    private void layoutRanges() {
        for (RangeSliderViewContainer range : ranges) {
            layoutRange(range);
        }
    }

    /**
     * The hash code of the element whose range of this type covers time (ends included), or -1.
     */
    public int findRangeAt(int type, long time) {
        for (RangeSliderViewContainer range : ranges) {
            if (range.getType() == type && range.getPlayerTimeUs() <= time && range.getEndTimeUs() >= time) {
                return range.getElementHashCode();
            }
        }
        return -1;
    }

    public RangeSliderViewContainer findRange(int type, int hashCode) {
        for (RangeSliderViewContainer range : ranges) {
            if (range.getType() == type && range.getElementHashCode() == hashCode) {
                return range;
            }
        }
        return null;
    }

    public void deselectRange(int hashCode) {
        for (RangeSliderViewContainer range : ranges) {
            if (range.getElementHashCode() == hashCode) {
                range.setEditing(false);
            }
        }
    }

    public void deselectAll() {
        for (RangeSliderViewContainer range : ranges) {
            range.setEditing(false);
        }
    }

    public void removeRange(int type, int hashCode) {
        Iterator<RangeSliderViewContainer> iterator = ranges.iterator();
        while (iterator.hasNext()) {
            RangeSliderViewContainer range = iterator.next();
            if (range.getType() == type && range.getElementHashCode() == hashCode) {
                detach(range);
                iterator.remove();
            }
        }
    }

    public void clearRanges(int type) {
        Iterator<RangeSliderViewContainer> iterator = ranges.iterator();
        while (iterator.hasNext()) {
            RangeSliderViewContainer range = iterator.next();
            if (range.getType() == type) {
                detach(range);
                iterator.remove();
            }
        }
    }

    private static void detach(RangeSliderViewContainer range) {
        if (range.getParent() instanceof ViewGroup) {
            ((ViewGroup) range.getParent()).removeView(range);
        }
    }
}
