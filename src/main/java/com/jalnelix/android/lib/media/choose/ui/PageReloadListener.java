package com.jalnelix.android.lib.media.choose.ui;

/**
 * A preview page that can load its content again.
 */
public interface PageReloadListener {
    void reloadPage();
}
