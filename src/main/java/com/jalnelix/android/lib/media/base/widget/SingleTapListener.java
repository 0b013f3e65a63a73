/*
 * Callback for a single tap, carrying no event data.
 */
package com.jalnelix.android.lib.media.base.widget;

public interface SingleTapListener {
    void onSingleTapUp();
}
