package com.jalnelix.android.lib.media.mediakit.filter;

/**
 * A piece of GL work queued on a filter; it runs on the rendering thread before the filter's next
 * frame.
 */
public interface FilterTask {
    void run();
}
