package com.jalnelix.flutter.buyer_assemble.view;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Makes the live card platform views a Flutter page embeds; the creation params come as a map.
 */
public class LiveCardViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public LiveCardViewFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        Map<String, Object> creationParams = args instanceof Map ? (Map<String, Object>) args : new HashMap<String, Object>();
        return new LiveCardPlatformView(context, viewId, creationParams, messenger);
    }
}
