/*
 * Maps video time onto the horizontal scroll of a thumbnail strip and manages the effect range
 * containers laid over it. bindProgressView must come first: pixel widths, the RecyclerView and
 * the parent that container views are added to all come from that progress view. setDurationMs and
 * setViewWidth supply the rest of the mapping. Each scroll adds its dx to a running offset,
 * converts the offset to the current time and realigns every container. Listener callbacks fire
 * during drags and once scrolling goes idle. Containers are kept in the order they were added, and
 * resolveOverlap makes the range just edited take precedence over the others.
 */
package com.jalnelix.android.lib.media.video.ui.edit.wdeffect;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.base.util.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EffectTimelineController {

    private RecyclerView recyclerView;
    private float viewWidth;
    /**
     * Last state seen by the scroll listener; onScrolled reads it to decide whether to notify.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private long currentTimeMs;
    private long durationMs = 0;
    /**
     * Total horizontal scroll in pixels, built up from each onScrolled dx rather than read back
     * from the RecyclerView.
     */
    private float currentScroll;
    private int thumbnailCount;
    private float totalWidth;
    private VideoEffectProgressView progressView;
    private TimelineListener listener;

    /**
     * Effect ranges in the order they were added. Later entries win in findContainerIndex, and
     * removeLastContainer takes the last one. Null until the first add.
     */
    private List<RangeSliderViewEffectContainer> containers;

    public interface TimelineListener{
        void onPositionChanged(long currentTimeMs);
        /**
         * 同步到当前位置
         * @param currentTimeMs
         */
        void onPositionSettled(long currentTimeMs);
    }


    /**
     * Width of the timeline view. Half of it is where time zero sits when the strip is unscrolled.
     */
    public void setViewWidth(int measuredWidth) {
        this.viewWidth = measuredWidth;
    }

    /**
     * Requires bindProgressView first, since the view is added to the progress view's parent. The
     * margin adjustment is posted so it runs after the new view is laid out.
     */
    public void addContainer(RangeSliderViewEffectContainer rangeSliderView) {
        if (rangeSliderView == null) {
            DebugLogger.logDebugMessage("addRangeSliderView, rangeSliderView is null !");
            return;
        }

        if (containers == null) {
            containers = new ArrayList<>();
        }

        containers.add(rangeSliderView);
        progressView.getParentView().addView(rangeSliderView);

        rangeSliderView.post(new Runnable() {
            @Override
            public void run() {
                rangeSliderView.adjustStartViewMargin();
            }
        });
    }

    /**
     * 调整已存在的容器区间
     * @param target
     */
    private void resolveOverlap(RangeSliderViewEffectContainer target){
        // Every overlapping container is adjusted; the loop stops early only after a split. The
        // target itself and containers that only touch it at an endpoint are never changed.
        int position=0;
        // Example with a target of 2000-5000 ms: a container at 3000-4000 is removed, 4000-7000
        // becomes 5000-7000, 1000-3000 becomes 1000-2000, and 1000-8000 becomes 1000-2000 plus a
        // new container at 5000-8000.
        while(position < containers.size()){
            RangeSliderViewEffectContainer container = containers.get(position);
            long containerStart = container.getStartTimeMs();
            long containerEnd = container.getEndTimeMs();
            long targetStart = target.getStartTimeMs();
            long targetEnd = target.getEndTimeMs();
            if(container != target && containerStart >= targetStart && containerEnd <= targetEnd){
                // 覆盖：移除
                removeContainer(container);
                // No increment here, because the removal shifts the next container into this
                // index.
                continue;
            }
            if(containerStart > targetStart && containerEnd > targetEnd && targetEnd > containerStart){
                // 覆盖后面，调整起点
                container.updateStartAndDuration(this, targetEnd, containerEnd - targetEnd);
                position++;
                continue;
            }

            if(containerStart < targetStart && containerEnd < targetEnd && targetStart < containerEnd){
                // 覆盖前面，调整终点
                container.updateStartAndDuration(this,  containerStart, targetStart - containerStart);
                position++;
                continue;
            }

            if(containerStart < targetStart && containerEnd > targetEnd){
                // 包含，存在一个左边一个右边的情况
                container.updateStartAndDuration(this, containerStart, targetStart - containerStart);
                // 创建右边容器
                long maxDuration = target.getMaxDuration();
                int middleRangeColor = container.getMiddleRangeColor();
                createSplitContainer(target.getContext(), targetEnd, containerEnd - targetEnd, maxDuration, middleRangeColor);
                // addContainer appends the new right-hand container, and the loop ends here rather
                // than visiting it.
                break;
            }

            position++;
        }
    }

    /**
     * The new container takes the color of the one being split, so both halves look the same.
     */
    private void createSplitContainer(Context context, long containerStart, long duration, long maxDuration, int color){
        RangeSliderViewEffectContainer container = new RangeSliderViewEffectContainer(context);
        container.setRange(this, containerStart, duration, maxDuration);
        container.setMiddleRangeColor(color);
        addContainer(container);
    }

    /**
     * Returns false only when there is no progress view or no containers. Otherwise the target's
     * view is detached even if the target was not in the list.
     */
    public boolean removeContainer(RangeSliderViewEffectContainer target) {
        if (progressView == null) {
            DebugLogger.logDebugMessage("removeRangeSliderView(type, index), mVideoProgressView is null");
            return false;
        }

        if (containers == null || containers.size() == 0) {
            DebugLogger.logDebugMessage("removeRangeSliderView(type, index), mRangeSliderViewContainerList is empty");
            return false;
        }

        if(containers.contains(target)){
            containers.remove(target);
        }
        if(target != null){
            progressView.getParentView().removeView(target);
        }
        return true;
    }


    /**
     * Removes and returns the container at the end of the list: the most recently added one unless
     * swapContainers moved another there. Returns null when nothing can be removed.
     */
    public RangeSliderViewEffectContainer removeLastContainer() {
        if (progressView == null) {
            DebugLogger.logDebugMessage("removeRangeSliderView(type, index), mVideoProgressView is null");
            return null;
        }
        if (null == containers || containers.size() == 0) {
            DebugLogger.logDebugMessage("removeRangeSliderView(type, index), mRangeSliderViewContainerList is empty");
            return null;
        }
        int last = this.containers.size() - 1;
        RangeSliderViewEffectContainer lastContainer = this.containers.remove(last);
        if (lastContainer != null) {
            progressView.getParentView().removeView(lastContainer);
        }
        return lastContainer;
    }


    /**
     * Searches newest first, so where ranges overlap the later container wins. Both ends count,
     * with end = start + duration. Returns -1 when none matches or the list is empty.
     */
    public int findContainerIndex(int type, long timeMs) {

        if (null == containers || containers.size() == 0) {
            DebugLogger.logDebugMessage("getRangeSliderView(type, index), rangeSliderViewContainer is empty");
            return -1;
        }

        // 从后往前查找包含目标时间的容器下标
        int index = -1;
        RangeSliderViewEffectContainer effectContainer;
        for (int i = containers.size() - 1; i >= 0; i--) {
            effectContainer = containers.get(i);
            if ((effectContainer.getStartTimeMs() <= timeMs
                    && (effectContainer.getDuration() + effectContainer.getStartTimeMs()) >= timeMs)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setAllContainersVisible(int type, boolean visible) {
        if (null == containers || containers.size() == 0) {
            DebugLogger.logDebugMessage("showAllRangeSliderView(type), rangeSliderViewContainer is empty");
            return;
        }

        for (RangeSliderViewEffectContainer container : containers) {
            if (visible) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    int getContainerX(RangeSliderViewEffectContainer container){
        // Left edge for a container whose start handle sits just left of its start time: the
        // playhead at viewWidth/2, plus the start time in pixels, minus the scroll and the handle
        // width. Example: width 1080, start at 250 px, scroll 100, handle 30 gives 540 + 250 - 100
        // - 30 = 660.
        return Math.round( viewWidth / 2f - container.getStartView().getMeasuredWidth() + timeToPixel(container.getStartTimeMs()) - currentScroll );
    }

    int computeContainerX(RangeSliderViewEffectContainer rangeSliderViewContainer) {
        // Same position without the handle offset, so the example above gives 540 + 250 - 100 =
        // 690.
        return Math.round( viewWidth / 2f  + timeToPixel(rangeSliderViewContainer.getStartTimeMs()) - currentScroll );
    }

    /**
     * Maps time linearly onto the whole thumbnail strip. Example: duration 10000 ms and 10
     * thumbnails of 100 px, so 2500 ms gives 250 px. A nonzero duration must be set first.
     */
    public int timeToPixel(long timeMs){
        float ratio = (float)timeMs * 1f / (float)getDurationMs();
        return Math.round( computeTotalWidth() * ratio );
    }

    /**
     * Inverse of timeToPixel, truncated to whole milliseconds: in the same setup, 250 px gives
     * 2500 ms.
     */
    long pixelToTime(float pixelOffset){
        float ratio = pixelOffset / computeTotalWidth();
        return (long) (getDurationMs() * ratio);
    }

    public void setListener(TimelineListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called before the timeline is used: every conversion between pixels and time and
     * every container add or remove goes through this progress view.
     */
    public void bindProgressView(VideoEffectProgressView progressView) {
        this.progressView = progressView;
        this.recyclerView = progressView.getRecyclerView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                DebugLogger.logDebugMessage("onScrollStateChanged, new state = " + newState);
                DebugLogger.logMessage("onScrollStateChanged=>newState = " + newState);
                // The settled time is reported only once scrolling stops, then each container's
                // start handle is realigned.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    DebugLogger.logDebugMessage("onScrollStateChanged, state idle, mCurrentTimeMs = " + currentTimeMs);
                    if(listener != null){
                        listener.onPositionSettled(getCurrentTimeMs());
                    }
                    if (containers != null && containers.size() > 0) {
                        for (RangeSliderViewEffectContainer rangeSliderView : containers) {
                            rangeSliderView.adjustStartViewMargin();
                        }
                    }
                }
                // Stored after the idle check, so onScrolled can tell finger drags apart from
                // flings and programmatic scrolls.
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                DebugLogger.logMessage("onScrolled=>dx = " + dx);
                DebugLogger.logDebugMessage("onScrolled, dx = " + dx + "__mCurrentScroll:" +currentScroll);
                // Adds this call's dx to the running offset. The position is never read back from
                // the RecyclerView, so this must see every scroll.
                currentScroll = currentScroll + dx;
                DebugLogger.logMessage("onScrolled=>mCurrentScroll = " + currentScroll);
                // compute current time
                long timeMs = (long)( (currentScroll / (float)computeTotalWidth()) * getDurationMs() );

                currentTimeMs = timeMs;
                // Only finger drags report live positions. Flings report once they settle, and
                // scrolls from seekTo update the time without notifying.
                if(scrollState == RecyclerView.SCROLL_STATE_DRAGGING){
                    notifyCurrentTime();
                }

                if (containers != null && containers.size() > 0) {
                    for (RangeSliderViewEffectContainer rangeSliderView : containers) {
                        rangeSliderView.adjustStartViewMargin();

                    }
                }
            }
        });
    }

    public void seekTo(long time){

        currentTimeMs =  time;

        // Scrolls by the gap between the target pixel and the current scroll, and onScrolled then
        // recomputes currentTimeMs from the new offset. Example: 2500 ms of 10000 ms over 1000 px
        // with scroll 100 gives dx 150. Rounding in the pixel conversion can shift the final time
        // slightly.
        float dx = time / (float)getDurationMs() * computeTotalWidth() - currentScroll;
        Log.i("TAG", " curent time:  " +currentTimeMs + " duration: "+ getDurationMs() + " numbnail count: " + thumbnailCount);
        recyclerView.scrollBy((int) dx, 0);
    }

    /**
     * Applies the new value to the container, then trims, splits or removes the other containers
     * so none overlaps it.
     */
    public void updateContainerStart(RangeSliderViewEffectContainer container, long mSelectStartTimeMs) {
        container.updateDuration(this, mSelectStartTimeMs);
        resolveOverlap(container);
    }

    public void notifyCurrentTime(){
        if(listener != null){
            listener.onPositionChanged(getCurrentTimeMs());
        }
    }

    public long getCurrentTimeMs() {
        return currentTimeMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * Reads the strip size from the progress view on every call, so it follows changes in the
     * thumbnail count. Requires bindProgressView.
     */
    public float computeTotalWidth(){
        thumbnailCount = progressView.getThumbnailCount();
        totalWidth = thumbnailCount * progressView.getSingleThumbnailWidth();
        return totalWidth;
    }

    /**
     * Reorders only the list, not the views, which changes which container findContainerIndex
     * prefers and which one removeLastContainer takes.
     */
    public void swapContainers(int fromPosition, int toPosition) {
        Collections.swap(containers, fromPosition, toPosition);
    }


    public void removeAllContainers() {
        if(containers == null || containers.size() == 0){
            return;
        }

        // Detaches each container's view as it is dropped from the list.
        while (containers.size()>0){
            RangeSliderViewEffectContainer container = containers.get(0);
            containers.remove(container);
            progressView.getParentView().removeView(container);
        }
        containers.clear();
    }

    public void refreshContainers(){
        if(containers == null || progressView == null){
            return;
        }
        for(RangeSliderViewEffectContainer container: containers){
            // Posted so each relayout runs after the progress view's pending layout pass.
            progressView.post(()-> relayoutContainer(container));
        }
    }

    private void relayoutContainer(RangeSliderViewEffectContainer container){
        // Passes the container's unchanged duration back through updateDuration with this
        // controller, so the container is updated against the timeline's current state.
        container.updateDuration(this, container.getDuration());
    }
}
