/*
 * A deprecated subclass of the exposure library's scroll listener that keeps the older misspelled
 * method names, each forwarding straight to the matching base method.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportView;

@Deprecated
public class ReportOnScrollListener extends ExposureRecyclerScrollListener {

    public ReportOnScrollListener(ExposureReportView exposureReportView) {
        super(exposureReportView);
    }

    public void closeExpouseFilter() {
        super.closeExposureFilter();
    }

    public boolean clearExpouseFilter() {
        return super.clearExposureFilter();
    }
}
