package com.jalnelix.flutter.hybridrouter;

import com.jalnelix.flutter.hybridrouter.page.PageContainer;

/** The hybrid router's page stack, seen as PageContainers. */
public class HybridPageManager {
    private static final HybridPageManager INSTANCE = new HybridPageManager();

    public static HybridPageManager getInstance() {
        return INSTANCE;
    }

    public PageContainer getCurrentPage() {
        return HybridRouter.getInstance().getCurrentPage();
    }
}
