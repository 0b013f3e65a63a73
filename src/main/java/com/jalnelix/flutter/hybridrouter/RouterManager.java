package com.jalnelix.flutter.hybridrouter;

import com.jalnelix.flutter.hybridrouter.page.RouterPage;

/** The hybrid router's page stack, seen as RouterPages. */
public class RouterManager {
    private static final RouterManager INSTANCE = new RouterManager();

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    public RouterPage getCurrentPage() {
        return HybridRouter.getInstance().getCurrentPage();
    }
}
