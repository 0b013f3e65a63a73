package io.flutter.plugins;

import com.example.buyer_recycle.BuyerRecyclePlugin;
import com.example.vd_flutter_apm.VdFlutterApmPlugin;
import com.jalnelix.flutter.buyer_base.BuyerBasePlugin;
import com.jalnelix.flutter.buyer_setting.SettingsPlugin;
import com.jalnelix.flutter.vd_texture.VdTexturePlugin;
import com.jalnelix.flutter.wdb_spine.SpineResourcePlugin;
import com.jalnelix.flutter.wdbbusinessplugin.plugins.WdbFeedSendPlugin;
import com.jalnelix.flutter.wdbbusinessplugin.plugins.WdbFollowFeedsPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

/**
 * The app's Flutter plugin list, as the Flutter build generates it: FlutterPageHelper looks it up
 * by name and registers every plugin on the page's engine (an engine keeps one of each class).
 */
public final class AppPluginRegistrant {
    private AppPluginRegistrant() {
    }

    public static void registerWithV2(FlutterPlugin.FlutterPluginBinding binding) {
        PluginRegistry plugins = binding.getFlutterEngine().getPlugins();
        plugins.add(new BuyerBasePlugin());
        plugins.add(new WdbFollowFeedsPlugin());
        plugins.add(new WdbFeedSendPlugin());
        plugins.add(new SettingsPlugin());
        plugins.add(new VdTexturePlugin());
        plugins.add(new SpineResourcePlugin());
        plugins.add(new BuyerRecyclePlugin());
        plugins.add(new VdFlutterApmPlugin());
    }
}
