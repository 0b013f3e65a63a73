package com.jalnelix.flutter.hybridrouter.page;

/** The host of a Flutter page (activity or fragment) that page helpers work through. */
public interface FlutterPageHost extends HybridPage {
    /** The route the page was opened with, or null. */
    FlutterRouteOptions getStartRouteOptions();
}
