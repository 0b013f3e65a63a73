/*
 * Bridges the vd_texture_channel method channel to ImageTextureManager. Either registerWith or
 * onAttachedToEngine builds the manager and channel, and null checks make each of them get created
 * once per instance. loadImage first tries to reuse a texture already recorded for its uniqueId,
 * then loads from url, path or asset in that order; releaseImage goes straight to the manager.
 */
package com.jalnelix.flutter.vd_texture;

import android.text.TextUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import melrelor.image.ImageOptions;

/**
 * VdTexturePlugin
 */
public class VdTexturePlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Must match the channel name used on the Dart side.
     */
    private static final String CHANNEL = "vd_texture_channel";

    /**
     * The MethodChannel that will the communication between Flutter and native Android
     * <p>
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached from the Activity
     */
    private MethodChannel channel;


    /**
     * Created during setup; onDetachedFromEngine leaves it in place.
     */
    private ImageTextureManager textureManager;


    // This static function is optional and equivalent to onAttachedToEngine.
    // Only one of onAttachedToEngine or registerWith will be called
    // depending on the user's project.
    public static void registerWith(Registrar registrar) {
        VdTexturePlugin instance = new VdTexturePlugin();
        instance.setupWithRegistrar(registrar);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        textureManager = new ImageTextureManager(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getTextureRegistry());
        // The manager already exists at this point, so setupWithBinding only creates the channel.
        setupWithBinding(flutterPluginBinding);
    }

    private void setupWithRegistrar(Registrar registrar) {
        if (textureManager == null) {
            textureManager = new ImageTextureManager(registrar.context(), registrar.textures());
        }
        if (channel == null) {
            channel = new MethodChannel(registrar.messenger(), CHANNEL);
            channel.setMethodCallHandler(this);
        }
    }

    private void setupWithBinding(FlutterPluginBinding flutterPluginBinding) {
        if (textureManager == null) {
            textureManager = new ImageTextureManager(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getTextureRegistry());
        }
        if (channel == null) {
            channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL);
            channel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing both the handler and the field lets a later attach create a new channel through
        // setupWithBinding's null check.
        channel.setMethodCallHandler(null);
        channel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (call.method.equals("loadImage")) {
            handleLoadImage(call, result);
        } else if (call.method.equals("releaseImage")) {
            handleReleaseImage(call, result);
        } else {
            // Reached for any method other than loadImage and releaseImage.
            result.notImplemented();
        }
    }

    private void handleLoadImage(MethodCall call, Result result) {
        String url = call.argument("url");
        String path = call.argument("path");
        String asset = call.argument("asset");
        String fit = call.argument("fit");
        String uniqueId = call.argument("uniqueId");
        // Width and height default to -1 when absent; a present value is unboxed from an Integer
        // argument.
        int width = call.hasArgument("width") ? (int) call.argument("width") : -1;
        int height = call.hasArgument("height") ? (int) call.argument("height") : -1;

        //判断组件是否已经创建做好了ID关联
        if (textureManager.replyExistingTexture(uniqueId, result)) {
            // A live texture for this uniqueId has already been replied to, so no new texture or
            // fetch is started.
            return;
        }

        // TextUtils.isEmpty treats null and empty strings alike; url wins over path, and path over
        // asset.
        if (!TextUtils.isEmpty(url)) {
            textureManager.loadFromUrl(new ImageOptions(url, width, height, fit, uniqueId), result);
        } else if (!TextUtils.isEmpty(path)) {
            textureManager.loadFromFile(new ImageOptions(path, width, height, fit, uniqueId), result);
        } else if (!TextUtils.isEmpty(asset)) {
            textureManager.loadFromAsset(new ImageOptions(asset, width, height, fit, uniqueId), result);
        } else {
            // Sent when all three source arguments are null or empty.
            result.error("INVALID_ARGUMENT", "No url, path or asset given", null);
        }
    }

    private void handleReleaseImage(MethodCall call, Result result) {
        if (textureManager != null) {
            textureManager.releaseImage(call, result);
        }
    }
}
