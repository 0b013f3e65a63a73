package com.jalnelix.android.lib.media.base.flow;

/**
 * Lets a capture step show or hide the host's tab bar. Tabs show while nothing is picked and no
 * panel covers the page.
 */
public interface CaptureLifecycleListener {

    void onShowTabs();

    void onHideTabs();

    default void onShow() {
        onShowTabs();
    }

    default void onHide() {
        onHideTabs();
    }

    default void onSelectionEmpty() {
        onShowTabs();
    }

    default void onSelectionNotEmpty() {
        onHideTabs();
    }

    default void onBeautyPanelOpened() {
        onHideTabs();
    }

    default void onBeautyPanelClosed() {
        onShowTabs();
    }
}
