/*
 * Lets Flutter code on "wdb_statusbar_channel" restyle the status bar and navigation bar of the
 * Activity behind the current HybridRouter page. The page is looked up once per call. Both style
 * methods reply true whether or not a page with a context was found, so the reply confirms receipt
 * rather than a change, and unknown methods reply notImplemented.
 */
package com.jalnelix.flutter.buyer_base.baseplugin.plugins;

import android.app.Activity;

import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.page.FlutterPage;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.JSONMethodCodec;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;

import melrelor.flutter.SafeFlutterPlugin;
import melrelor.flutter.SafeMethodCallHandler.SafeResult;

public class StatusBarPlugin extends SafeFlutterPlugin {
    /**
     * Static, so the latest engine attach owns it; registerWith declares a local of the same name
     * that shadows this field and leaves it unset.
     */
    private static MethodChannel channel;
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "wdb_statusbar_channel", JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(new StatusBarPlugin());
    }

    @Override
    protected void onSafeMethodCall(MethodCall call, SafeResult result) throws Exception {
        // Read once before the switch for both cases; it may be null, which each case checks
        // before casting the page's context to Activity.
        final FlutterPage flutterPage = HybridRouter.getInstance().getCurrentPage();
        switch (call.method) {
            case "statusBarStyle":
            {
                if (flutterPage != null && flutterPage.getContext() != null) {
                    JSONObject params = (JSONObject) call.arguments;
                    // optBoolean gives false when "lightStyle" is absent; true leads to
                    // setDarkThemeTranslucent and false to setLightThemeTranslucent.
                    boolean lightStyle = params.optBoolean("lightStyle");
                    if(lightStyle){
                        WDBStatusBarUtils.setDarkThemeTranslucent((Activity) flutterPage.getContext(), 0);
                    }else{
                        WDBStatusBarUtils.setLightThemeTranslucent((Activity) flutterPage.getContext(), 0);
                    }
                }
                result.success(true);
            }
            break;
            case "navBarStyle":
            {
                if(flutterPage != null && flutterPage.getContext() != null){
                    JSONObject params = (JSONObject)call.arguments;
                    // optInt gives 0 when "navBarColor" is missing or not a number, and that 0 is
                    // passed on as the colour.
                    int color = params.optInt("navBarColor");
                    boolean lightStyle = params.optBoolean("lightStyle");
                    if(lightStyle){
                        WDBStatusBarUtils.setDarkThemeNavBar((Activity) flutterPage.getContext(), color);
                    }else{
                        WDBStatusBarUtils.setLightThemeNavBar((Activity) flutterPage.getContext(), color);
                    }
                }
                result.success(true);
            }
            break;
            default:
                // Unknown method names get notImplemented so the Dart caller sees a missing-method
                // error rather than a silent success.
                result.notImplemented();
        }
    }

    @Override
    public void onSafeAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "wdb_statusbar_channel", JSONMethodCodec.INSTANCE);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onSafeDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel = null;
    }

}
