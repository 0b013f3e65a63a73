/*
 * Exposes app sound effects to Dart. playSound plays a named sound through SoundPoolHelper,
 * saveCanPlaySound stores the on/off switch, and canPlaySound reads it back. The static channel
 * follows the latest registration and is cleared on detach.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.SoundPoolHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler;

public class SoundPlugin extends SafeFlutterPlugin {

    private static final String CHANNEL_NAME = "wdb_app_sound_plugin";

    private static MethodChannel channel;

    public static void registerWith(PluginRegistry.Registrar registrar) {
        channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        channel.setMethodCallHandler(new SoundPlugin());
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(),CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeMethodCallHandler.SafeResult result) throws Exception {
        boolean canPlaySound;
        switch (call.method){
            case "playSound":
                Map<String, Object> arguments = (Map<String, Object>) call.arguments;
                // soundType is turned to text and matched against VDSoundEnum constant names. A
                // name that matches no constant makes valueOf throw, and a missing soundType
                // throws even earlier, on toString.
                String playSoundType = arguments.get("soundType").toString();
                SoundPoolHelper.getInstance().play(AppUtil.getAppContext(), SoundPoolHelper.VDSoundEnum.valueOf(playSoundType), false);
                result.success(null);
                break;
            case "saveCanPlaySound":
                Map<String, Object> arguments2 = (Map<String, Object>) call.arguments;
                // Casts through Boolean, so the argument must be a bool; a missing one throws.
                canPlaySound = (boolean) arguments2.get("canPlaySound");
                SoundPoolHelper.getInstance().syncCanPlaySoundSwitch(canPlaySound);
                result.success(null);
                break;
            case "canPlaySound":
                // Replies with the switch value as loaded by SoundPoolHelper.
                canPlaySound = SoundPoolHelper.getInstance().loadCanPlaySoundSwitch();
                result.success(canPlaySound);
        }
    }
}
