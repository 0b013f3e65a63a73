/*
 * Bridges three IM notification preferences (pop-up, sound and vibration) to the Flutter channel
 * wd_buyer_settings_notify. register builds the channel with a handler bound to the application
 * context, and each incoming call reaches onSafeMethodCall, which reads or writes one preference
 * through the IMNotifySetting singleton. Getters reply with a map holding a single "status"
 * boolean. Setters take a bare boolean argument and reply with null once the open or close call
 * returns.
 */
package com.jalnelix.flutter.buyer_setting;

import android.content.Context;

import com.jalnelix.android.wdb.im.extent.IMNotifySetting;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import melrelor.flutter.SafeMethodCallHandler;

public class NotifySettingHandler extends SafeMethodCallHandler {

    /**
     * Application context taken from the plugin binding and passed to every IMNotifySetting call
     * below.
     */
    private final Context context;

    public static void register(FlutterPlugin.FlutterPluginBinding binding) {
        new MethodChannel(binding.getBinaryMessenger(), "wd_buyer_settings_notify")
                .setMethodCallHandler(new NotifySettingHandler(binding.getApplicationContext()));
    }

    public NotifySettingHandler(Context context) {
        this.context = context;
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception {
        switch (call.method) {
            case "getNotifyActiveStatus": {
                boolean enablePop = IMNotifySetting.getInstance().enablePop(context);
                // The map wrapper lets the Dart side read the flag under "status", the same shape
                // as the sound and vibration getters.
                Map<String, Boolean> resultMap = new HashMap<>();
                resultMap.put("status", enablePop);
                result.success(resultMap);
                break;
            }
            case "setNotifyActiveStatus": {
                // The argument must be a bare Boolean, not a map. A null or other type makes this
                // cast throw, and the exception leaves the method before any reply is sent.
                boolean opened = (boolean) call.arguments;
                if (opened) {
                    IMNotifySetting.getInstance().openPop(context);
                } else {
                    IMNotifySetting.getInstance().closePop(context);
                }
                // Setters reply with null and do not return the new state, so the Dart side must
                // call the matching getter to confirm it.
                result.success(null);
                break;
            }
            case "getNotifyVoiceStatus": {
                Map<String, Boolean> resultMap = new HashMap<>();
                resultMap.put("status", IMNotifySetting.getInstance().isSoundEnable(context));
                result.success(resultMap);
                break;
            }
            case "setNotifyVoiceStatus": {
                boolean opened = (boolean) call.arguments;
                if (opened) {
                    IMNotifySetting.getInstance().openSound(context);
                } else {
                    IMNotifySetting.getInstance().closeSound(context);
                }
                result.success(null);
                break;
            }
            case "getNotifyShakeStatus": {
                Map<String, Boolean> resultMap = new HashMap<>();
                resultMap.put("status", IMNotifySetting.getInstance().isVibratorEnable(context));
                result.success(resultMap);
                break;
            }
            case "setNotifyShakeStatus": {
                boolean opened = (boolean) call.arguments;
                if (opened) {
                    IMNotifySetting.getInstance().openVibrator(context);
                } else {
                    IMNotifySetting.getInstance().closeVibrator(context);
                }
                result.success(null);
                break;
            }
            default: {
                // Any method name not matched above gets Flutter's not-implemented reply, which
                // the Dart side sees as a MissingPluginException.
                result.notImplemented();
            }
        }
    }
}
