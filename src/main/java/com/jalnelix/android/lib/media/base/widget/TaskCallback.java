/*
 * Callback fired when a task completes, with no result.
 */
package com.jalnelix.android.lib.media.base.widget;

public interface TaskCallback {
    void onComplete();
}
