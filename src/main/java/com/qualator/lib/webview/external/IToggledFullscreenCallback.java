package com.qualator.lib.webview.external;

/**
 * Told when a page's video enters or leaves full screen.
 */
public interface IToggledFullscreenCallback {
    void toggledFullscreen(boolean fullscreen);
}
