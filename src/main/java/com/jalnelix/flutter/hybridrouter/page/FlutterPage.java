package com.jalnelix.flutter.hybridrouter.page;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

/** A native page that shows a Flutter route. */
public interface FlutterPage {
    Context getContext();

    Activity getActivity();

    /** Id the router and the Dart side know this native page by. */
    String getNativePageId();

    /** A request code whose activity result is answered on the given channel result. */
    int generateRequestCodeByChannel(MethodChannel.Result result);
}
