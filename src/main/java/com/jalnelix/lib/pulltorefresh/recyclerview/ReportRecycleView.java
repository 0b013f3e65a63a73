/*
 * Ties the exposure-reporting recycler view to the pull-to-refresh scroll listener type and
 * exposes it as a TriggerReportRecycleView, adding no behavior of its own.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.lib.exposure.view.ExposureReportRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecycleViewOnScrollListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.TriggerReportRecycleView;

public class ReportRecycleView extends ExposureReportRecyclerView<RecycleViewOnScrollListener> implements TriggerReportRecycleView {

    /**
     * Each of the three constructors only forwards to the superclass, matching the standard View
     * signatures used by code and XML inflation.
     */
    public ReportRecycleView(Context context) {
        super(context);
    }

    public ReportRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
