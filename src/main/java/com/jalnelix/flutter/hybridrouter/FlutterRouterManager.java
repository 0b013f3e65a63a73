package com.jalnelix.flutter.hybridrouter;

/** What a Flutter page's activity asks the hybrid router about its engine and its page stack. */
public class FlutterRouterManager {
    private static final FlutterRouterManager INSTANCE = new FlutterRouterManager();

    public static FlutterRouterManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldSkipDebugArgs() {
        return HybridRouter.getInstance().shouldSkipDebugArgs();
    }

    public boolean containsNativePage(String nativePageId) {
        return HybridRouter.getInstance().containsNativePage(nativePageId);
    }
}
