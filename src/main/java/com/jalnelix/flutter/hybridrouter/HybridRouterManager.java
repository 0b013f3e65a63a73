package com.jalnelix.flutter.hybridrouter;

import com.jalnelix.flutter.hybridrouter.page.FlutterPage;

/** The hybrid router's page stack, seen as FlutterPages. */
public class HybridRouterManager {
    private static final HybridRouterManager INSTANCE = new HybridRouterManager();

    public static HybridRouterManager getInstance() {
        return INSTANCE;
    }

    public FlutterPage getCurrentPage() {
        return HybridRouter.getInstance().getCurrentPage();
    }
}
