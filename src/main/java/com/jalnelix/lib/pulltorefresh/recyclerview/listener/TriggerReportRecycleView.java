/*
 * A deprecated empty interface adding nothing to ExposureReportView.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

import com.jalnelix.android.lib.exposure.listener.ExposureReportView;

@Deprecated
public interface TriggerReportRecycleView extends ExposureReportView{

}
