/*
 * Registers the buyer_assemble Flutter plugin under both embedding APIs: registerWith for the
 * Registrar path and onAttachedToEngine for the engine binding. Each path sets a new handler on
 * the buyer_assemble channel, adds the media template plugin and registers a LiveCardViewFactory
 * under buyer_assemble/live_card_view. Calls then reach onSafeMethodCall, which answers the one
 * method it knows.
 */
package com.jalnelix.flutter.buyer_assemble;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalnelix.android.wdb.follow.util.FollowLocalVideoHelper;
import com.jalnelix.flutter.buyer_assemble.view.LiveCardViewFactory;
import com.jalnelix.flutter.hybridrouter.HybridRouterManager;
import com.jalnelix.flutter.hybridrouter.page.FlutterPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

import melrelor.flutter.SafeMethodCallHandler;
import melrelor.media5.MediaCreateTemplatePlugin;

public class FlutterBuyerAssemblePlugin extends SafeMethodCallHandler implements FlutterPlugin {

  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "buyer_assemble");
    channel.setMethodCallHandler(new FlutterBuyerAssemblePlugin());

    MediaCreateTemplatePlugin.registerWith(registrar);

    PlatformViewRegistry platformViewRegistry = registrar.platformViewRegistry();
    platformViewRegistry.registerViewFactory("buyer_assemble/live_card_view", new LiveCardViewFactory(registrar.messenger()));
  }

  /**
   * Only getLocalVideoPathByVideoId is handled; any other method name falls through the switch
   * without a call on result.
   */
  @Override
  protected void onSafeMethodCall(MethodCall call, SafeResult result) {
    Object args = call.arguments;
    String method = call.method;
    switch (method) {
      case "getLocalVideoPathByVideoId": {
        // vid is read from the call's arguments by key, so a missing vid reaches the helper as
        // null.
        String videoId = call.argument("vid");
        // The context comes from the current hybrid-router Flutter page. With no page the reply is
        // still success, with a null path rather than an error.
        FlutterPage flutterPage = HybridRouterManager.getInstance().getCurrentPage();
        String path = null;
        if (flutterPage != null) {
          Context context = flutterPage.getContext();
          path = FollowLocalVideoHelper.getLocalVideoPathByVideoId(context, videoId);
        }
        result.success(path);
        break;
      }
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    final MethodChannel channel = new MethodChannel(binding.getBinaryMessenger(), "buyer_assemble");
    channel.setMethodCallHandler(new FlutterBuyerAssemblePlugin());

    binding.getFlutterEngine().getPlugins().add(new MediaCreateTemplatePlugin());

    PlatformViewRegistry platformViewRegistry = binding.getPlatformViewRegistry();
    platformViewRegistry.registerViewFactory("buyer_assemble/live_card_view", new LiveCardViewFactory(binding.getBinaryMessenger()));
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

  }
}
