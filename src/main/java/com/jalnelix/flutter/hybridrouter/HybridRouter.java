package com.jalnelix.flutter.hybridrouter;

import android.app.Application;
import android.text.TextUtils;

import com.jalnelix.flutter.hybridrouter.page.FlutterPageRouter;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;
import com.jalnelix.flutter.hybridrouter.page.HybridPage;
import com.jalnelix.flutter.hybridrouter.page.NativePageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Keeps the shared Flutter engine and the stack of native pages that show Flutter routes. The
 * Dart side asks through the "hybrid_router" channel to open Flutter or native pages and to close
 * one; the router tells it which route each new page shows.
 */
public class HybridRouter implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "hybrid_router";

    private static final HybridRouter INSTANCE = new HybridRouter();
    private static final AtomicInteger PAGE_IDS = new AtomicInteger();

    private Application application;
    private FlutterEngine flutterEngine;
    private MethodChannel channel;
    /** Native pages, the one last resumed at the end. */
    private final List<HybridPage> pages = new ArrayList<>();

    public static HybridRouter getInstance() {
        return INSTANCE;
    }

    /** Creates the shared engine and its channel once; later calls do nothing. */
    public void init(Application application) {
        init(application, null);
    }

    /** As init, starting the engine with the given shell arguments. */
    public synchronized void init(Application application, String[] shellArgs) {
        if (flutterEngine != null) {
            return;
        }
        this.application = application;
        flutterEngine = new FlutterEngine(application, shellArgs);
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Application getApplication() {
        return application;
    }

    /** A new id for a native page, unique in this process. */
    public static String newNativePageId() {
        return "native_page_" + PAGE_IDS.incrementAndGet();
    }

    /** The page last resumed, or null when no page is open. */
    public synchronized HybridPage getCurrentPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public synchronized HybridPage getPage(String nativePageId) {
        if (TextUtils.isEmpty(nativePageId)) {
            return null;
        }
        for (HybridPage page : pages) {
            if (nativePageId.equals(page.getNativePageId())) {
                return page;
            }
        }
        return null;
    }

    public boolean containsNativePage(String nativePageId) {
        return getPage(nativePageId) != null;
    }

    /** Shell arguments only reach an engine that is not yet running Dart. */
    public boolean shouldSkipDebugArgs() {
        return flutterEngine != null && flutterEngine.getDartExecutor().isExecutingDart();
    }

    /** Adds the page and tells the Dart side which route it shows. */
    public synchronized void addPage(HybridPage page, FlutterRouteOptions options) {
        pages.remove(page);
        pages.add(page);
        if (channel != null && options != null) {
            Map<String, Object> route = new HashMap<>();
            route.put("nativePageId", page.getNativePageId());
            route.put("pageName", options.pageName);
            route.put("args", toChannelValue(options.args));
            route.put("transparent", options.transparent);
            route.put("transitionType", options.transitionType);
            channel.invokeMethod("pushRoute", route);
        }
    }

    /** Moves a resumed page to the top. */
    public synchronized void resumePage(HybridPage page) {
        if (pages.remove(page)) {
            pages.add(page);
        }
    }

    public synchronized void removePage(HybridPage page) {
        if (pages.remove(page) && channel != null) {
            Map<String, Object> route = new HashMap<>();
            route.put("nativePageId", page.getNativePageId());
            channel.invokeMethod("popRoute", route);
        }
    }

    /** Tells the Dart side that the page's host got a new intent with this url. */
    public void notifyNewIntent(HybridPage page, String url) {
        if (channel == null || page == null) {
            return;
        }
        Map<String, Object> args = new HashMap<>();
        args.put("nativePageId", page.getNativePageId());
        args.put("url", url);
        channel.invokeMethod("onNewIntent", args);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "openFlutterPage": {
                HybridPage page = getCurrentPage();
                if (!(page instanceof FlutterPageRouter)) {
                    result.error("-1", "no page to open from", null);
                    return;
                }
                FlutterRouteOptions options = new FlutterRouteOptions.Builder((String) call.argument("pageName"))
                        .arguments((Map<String, Object>) call.argument("args"))
                        .setTransparent(intArg(call, "transparent"))
                        .setTransitionType(intArg(call, "transitionType"))
                        .build();
                if (TextUtils.isEmpty(options.pageName)) {
                    result.error("-1", "pageName is empty", null);
                    return;
                }
                ((FlutterPageRouter) page).openFlutterPage(options, result);
                break;
            }
            case "openNativePage": {
                HybridPage page = getCurrentPage();
                String url = call.argument("url");
                if (!(page instanceof FlutterPageRouter) || TextUtils.isEmpty(url)) {
                    result.error("-1", page == null ? "no page to open from" : "url is empty", null);
                    return;
                }
                Boolean screenshot = call.argument("showPageScreenshot");
                NativePageOptions options = new NativePageOptions(url, (Map<String, Object>) call.argument("args"),
                        intArg(call, "transitionType"), intArg(call, "transparent"), Boolean.TRUE.equals(screenshot));
                ((FlutterPageRouter) page).openNativePage(options, result);
                break;
            }
            case "closePage": {
                String id = call.argument("nativePageId");
                HybridPage page = id == null ? getCurrentPage() : getPage(id);
                if (page == null) {
                    result.error("-1", "no page " + id, null);
                    return;
                }
                page.closePage((Map<String, Object>) call.argument("result"));
                result.success(true);
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /**
     * Route arguments may come from intent extras; values a channel can't carry (parcelables,
     * bundles) are sent as their text.
     */
    private static Object toChannelValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toChannelValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toChannelValue(item));
            }
            return list;
        }
        return String.valueOf(value);
    }

    private static int intArg(MethodCall call, String key) {
        Object value = call.argument(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
