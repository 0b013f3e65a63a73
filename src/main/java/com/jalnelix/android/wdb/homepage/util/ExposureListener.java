/*
 * Declares the exposure contract: register a single view or a list root with a callback, report
 * views that are visible, and reset so reported views can report again.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.view.View;

public interface ExposureListener {
    /**
     * 添加埋点
     *
     * @param rootView      根视图
     */
    void addExposureCallback(View rootView, ItemExposureCallback callback);

    void addListExposureCallback(View rootView, ItemExposureCallback callback);


    /**
     * 根据需要埋点的视图和position上报曝光
     */
    void dispatchExposure();

    /**
     * 重置曝光事件
     */
    void resetExposure();

    interface ItemExposureCallback {
        /**
         * Receives the item's position, or -1 for a single view that has no Integer tag.
         */
        void onItemExposed(int position);
    }
}
