/*
 * Service2 contract for a flow entry that creates a CaptureFragmentStep from a config and a map,
 * and that sorts by priority.
 */
package com.jalnelix.android.lib.media.base.flow;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;

import java.util.Map;

import melrelor.service.Service2;

public interface FlowItem<T extends CaptureConfig> extends Comparable, Service2 {
    WDCaptureAssetType getAssetType();
    CaptureFragmentStep createStep(T t, Map map);
    int getPriority();

    @Override
    default int compareTo(Object o) {
        return comparePriority((FlowItem) o);
    }

    /**
     * Lower priority sorts first: priorities 1 and 5 give 1 - 5 = -4.
     */
    default int comparePriority(FlowItem flowItem) {
        return getPriority() - flowItem.getPriority();
    }
}
