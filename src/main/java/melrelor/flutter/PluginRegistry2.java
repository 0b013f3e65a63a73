/*
 * Collects the app's Flutter plugins and wires them up in two ways. The static registerAll hands a
 * legacy Registrar to each plugin's own static register entry. An instance instead builds
 * SafeFlutterPlugin objects once, adds them to the engine, attaches each with the binding, and
 * later detaches those same objects. The instance's plugin list is the state shared by
 * attachToEngine and detachFromEngine, so detach only reaches plugins that an earlier attach
 * created. Attaching also adds two route interceptors to the RouteInterceptManager singleton.
 */
package melrelor.flutter;

import com.jalnelix.flutter.buyer_base.baseplugin.plugins.AppDebugPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.EmojiConfigPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.ErrorReportPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.FpsPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.ImageLoadPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.ImagePickerPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.JsBridgePlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.LoginPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.MediaProcessPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.MicrophonePermissionPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.NativeBroadcastPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.NativeCommonPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.NativeConfigPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.NativeSharePlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.NfcPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.NotificationPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.PagePlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.RoutePlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.SendMediaPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.SharedPreferencesPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.SoundPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.StatusBarPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.StickyPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.SystemNoticePlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.SystemSettingPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.SystemTimePlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.ThorPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.TrickPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.UploadPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.UtPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.VideoPreloadPlugin;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.WDBMessagerPlugin;
import com.jalnelix.flutter.buyer_base.page.intercept.FeedDetailIntercept;
import com.jalnelix.flutter.buyer_base.page.intercept.FeedTopicIntercept;
import com.jalnelix.flutter.buyer_base.page.intercept.RouteInterceptManager;

import melrelor.conflicttab.ConflictTabViewPlugin;
import melrelor.conflicttab.SlidPopPlugin;
import melrelor.extension.ExtensionPlugin;
import melrelor.nativeplugins.FeedImagePreviewPlugin;
import melrelor.nativeplugins.LocationPlugin2;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;

/**
 * Registers the in-app Flutter plugins.
 */
public class PluginRegistry2 {
    /**
     * The order here is the order in which plugins get their channels. The entry name differs by
     * plugin (registerWith, register, register2, or a Kotlin Companion's registerWith), so each
     * line must match that plugin's API. SystemSettingPlugin and SlidPopPlugin are added on the
     * engine path only, not here.
     */
    public static void registerAll(PluginRegistry.Registrar registrar) {
        ThorPlugin.registerWith(registrar);
        ImagePickerPlugin.registerWith(registrar);
        UtPlugin.registerWith(registrar);
        NativeConfigPlugin.registerWith(registrar);
        LoginPlugin.register2(registrar);
        ImageLoadPlugin.registerWith(registrar);
        ErrorReportPlugin.registerWith(registrar);
        FpsPlugin.registerWith(registrar);
        AppDebugPlugin.registerWith(registrar);
        UploadPlugin.register(registrar);
        PagePlugin.registerWith(registrar);
        NotificationPlugin.register(registrar);
        RoutePlugin.register(registrar);
        NativeSharePlugin.registerWith(registrar);
        WDBMessagerPlugin.registerWith(registrar);
        SystemNoticePlugin.registerWith(registrar);
        NativeBroadcastPlugin.registerWith(registrar);
        SystemTimePlugin.registerWith(registrar);
        SendMediaPlugin.register(registrar);
        MediaProcessPlugin.register(registrar);
        TrickPlugin.register(registrar);
        FeedImagePreviewPlugin.registerWith(registrar);
        JsBridgePlugin.registerWith(registrar);
        NativeCommonPlugin.registerWith(registrar);
        EmojiConfigPlugin.registerWith(registrar);
        ExtensionPlugin.registerWith(registrar);
        ConflictTabViewPlugin.registerWith(registrar);
        StatusBarPlugin.registerWith(registrar);
        SoundPlugin.registerWith(registrar);
        VideoPreloadPlugin.register(registrar);
        LocationPlugin2.registerWith(registrar);
        SharedPreferencesPlugin.registerWith(registrar);
        StickyPlugin.Companion.registerWith(registrar);
        NfcPlugin.Companion.registerWith(registrar);
        MicrophonePermissionPlugin.register(registrar);
    }

    /**
     * Filled by createPlugins on the first attach and never cleared, so every later attach and
     * detach reuses the same instances. An empty list means no attach has happened yet.
     */
    private ArrayList<SafeFlutterPlugin> plugins = new ArrayList<>();

    /**
     * Precondition: the plugins list is empty, because createPlugins appends without clearing and
     * a second call would add every plugin again. Plugins go to the engine in list order.
     */
    private void registerPlugins(FlutterEngine flutterEngine) {
        createPlugins();
        for (SafeFlutterPlugin plugin : plugins) {
            flutterEngine.getPlugins().add(plugin);
        }
    }

    /**
     * Builds one instance of each engine plugin in a fixed order. That order sets both the engine
     * registration order and the order in which the onSafe attach and detach hooks run. Each class
     * must extend SafeFlutterPlugin for the add to compile.
     */
    private void createPlugins() {
        plugins.add(new ThorPlugin());
        plugins.add(new ImagePickerPlugin());
        plugins.add(new UtPlugin());
        plugins.add(new NativeConfigPlugin());
        plugins.add(new LoginPlugin());
        plugins.add(new ImageLoadPlugin());
        plugins.add(new ErrorReportPlugin());
        plugins.add(new FpsPlugin());
        plugins.add(new AppDebugPlugin());
        plugins.add(new UploadPlugin());
        plugins.add(new PagePlugin());
        plugins.add(new NotificationPlugin());
        plugins.add(new RoutePlugin());
        plugins.add(new NativeSharePlugin());
        plugins.add(new VideoPreloadPlugin());
        plugins.add(new WDBMessagerPlugin());
        plugins.add(new SystemNoticePlugin());
        plugins.add(new NativeBroadcastPlugin());
        plugins.add(new SystemTimePlugin());
        plugins.add(new SendMediaPlugin());
        plugins.add(new MediaProcessPlugin());
        plugins.add(new TrickPlugin());
        plugins.add(new FeedImagePreviewPlugin());
        plugins.add(new JsBridgePlugin());
        plugins.add(new NativeCommonPlugin());
        plugins.add(new EmojiConfigPlugin());
        plugins.add(new ExtensionPlugin());
        plugins.add(new ConflictTabViewPlugin());
        plugins.add(new StatusBarPlugin());
        plugins.add(new SoundPlugin());
        plugins.add(new LocationPlugin2());
        plugins.add(new SystemSettingPlugin());
        plugins.add(new SharedPreferencesPlugin());
        plugins.add(new StickyPlugin());
        plugins.add(new SlidPopPlugin());
        plugins.add(new NfcPlugin());
        plugins.add(new MicrophonePermissionPlugin());
    }

    public void attachToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Plugins are created only when the list is empty, so on a repeat attach the existing
        // instances are attached again without being added to the engine a second time.
        if (plugins == null || plugins.isEmpty()) {
            registerPlugins(binding.getFlutterEngine());
        }
        // Calls the onSafe hook directly rather than onAttachedToEngine, so an exception from one
        // plugin is not caught here and stops the plugins after it.
        for (SafeFlutterPlugin plugin : plugins) {
            plugin.onSafeAttachedToEngine(binding);
        }

        //这里注册一些拦截器
        RouteInterceptManager.Companion.getInstance().addIntercept(new FeedDetailIntercept());
        // These are added after all plugins are attached, and anew on each call; detachFromEngine
        // does not remove them.
        RouteInterceptManager.Companion.getInstance().addIntercept(new FeedTopicIntercept());
    }

    public void detachFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Walks the same list in creation order; if attach never ran, the list is empty and
        // nothing happens. As in attach, the hook is called directly, so one plugin's exception
        // skips the rest.
        for (SafeFlutterPlugin plugin : plugins) {
            plugin.onSafeDetachedFromEngine(binding);
        }
    }
}
