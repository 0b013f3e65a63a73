package com.jalnelix.android.lib.media.choose.ui;

/**
 * A preview page told when the shared element transition that opened it has ended.
 */
public interface PreviewPage {
    void onShown();
}
