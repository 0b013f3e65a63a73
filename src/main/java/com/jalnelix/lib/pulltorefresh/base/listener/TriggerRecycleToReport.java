/*
 * A deprecated alias that adds nothing to the exposure report listener.
 */
package com.jalnelix.lib.pulltorefresh.base.listener;

import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;

@Deprecated
public interface TriggerRecycleToReport extends ExposureReportListener {
}
