package com.jalnelix.flutter.hybridrouter.page;

import io.flutter.plugin.common.MethodChannel;

/** Opens the pages a Flutter page asks for; the callback gets the opened page's result. */
public interface FlutterPageRouter {
    void openFlutterPage(FlutterRouteOptions options, MethodChannel.Result callback);

    void openNativePage(NativePageOptions options, MethodChannel.Result callback);
}
