package com.jalnelix.flutter.hybridrouter;

import com.jalnelix.flutter.hybridrouter.page.HybridPage;

/** The hybrid router's pages as the Kotlin plugins ask for them. */
public class FlutterManager {
    private static final FlutterManager INSTANCE = new FlutterManager();

    public static FlutterManager getInstance() {
        return INSTANCE;
    }

    /** The current Flutter page, or null. */
    public HybridPage getCurrentPage() {
        return HybridRouter.getInstance().getCurrentPage();
    }

    /** The native page that currently hosts Flutter, or null. */
    public HybridPage getNativePage() {
        return HybridRouter.getInstance().getCurrentPage();
    }

    public HybridPage getPageById(String nativePageId) {
        return HybridRouter.getInstance().getPage(nativePageId);
    }
}
