package com.jalnelix.android.lib.exposure.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportView;

/**
 * A RecyclerView that reports the items coming into view through its exposure scroll listener,
 * and tells its first and last visible positions whatever its layout manager.
 */
public class ExposureReportRecyclerView<L extends ExposureRecyclerScrollListener> extends RecyclerView
        implements ExposureReportView {
    private L exposureScrollListener;

    public ExposureReportRecyclerView(Context context) {
        super(context);
    }

    public ExposureReportRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExposureReportRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the exposure listener (replacing the previous one). */
    public void setOnScrollListener(L listener) {
        if (exposureScrollListener != null) {
            removeOnScrollListener(exposureScrollListener);
        }
        exposureScrollListener = listener;
        if (listener != null) {
            addOnScrollListener(listener);
        }
    }

    public L getOnScrollListener() {
        return exposureScrollListener;
    }

    /** Sets who hears of the items coming into view (checked 500 ms after scrolling stops). */
    public void setTriggerRecycleToReportListener(ExposureReportListener listener) {
        if (exposureScrollListener != null) {
            exposureScrollListener.setTriggerRecycleToReport(listener);
        }
    }

    /** Sets who hears of the items coming into view, checked that long after scrolling stops. */
    public void setTriggerRecycleToReportListener(ExposureReportListener listener, int timeInterval) {
        if (exposureScrollListener != null) {
            exposureScrollListener.setTriggerRecycleToReport(listener, timeInterval);
        }
    }

    /** Stops reporting: the pending check is dropped and the listener let go. */
    public void removeTriggerRecycleToReportListener() {
        if (exposureScrollListener != null) {
            exposureScrollListener.clearRunnable();
            exposureScrollListener.setTriggerRecycleToReport(null);
        }
    }

    /** Forgets which items were already reported; false without a listener. */
    public boolean clearExpouseFilter() {
        return exposureScrollListener != null && exposureScrollListener.clearExposureFilter();
    }

    /** Reports what is in view, on the next pass of the view's queue. */
    public void callReport() {
        callReport(0);
    }

    /** Reports what is in view after delayMillis. */
    public void callReport(int delayMillis) {
        final L listener = exposureScrollListener;
        if (listener == null || listener.getTriggerRecycleToReport() == null) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.callReport();
            }
        }, delayMillis);
    }

    @Override
    public int getFirstVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            int min = NO_POSITION;
            for (int position : positions) {
                if (position != NO_POSITION && (min == NO_POSITION || position < min)) {
                    min = position;
                }
            }
            return min;
        }
        return NO_POSITION;
    }

    @Override
    public int getLastVisiblePosition() {
        LayoutManager manager = getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            int max = NO_POSITION;
            for (int position : positions) {
                max = Math.max(max, position);
            }
            return max;
        }
        return NO_POSITION;
    }
}
