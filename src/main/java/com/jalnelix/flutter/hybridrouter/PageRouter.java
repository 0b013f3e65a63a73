package com.jalnelix.flutter.hybridrouter;

import com.jalnelix.flutter.hybridrouter.page.RouterPage;

/** The hybrid router's page stack, seen as RouterPages. */
public class PageRouter {
    private static final PageRouter INSTANCE = new PageRouter();

    public static PageRouter getInstance() {
        return INSTANCE;
    }

    public RouterPage getCurrentPage() {
        return HybridRouter.getInstance().getCurrentPage();
    }
}
