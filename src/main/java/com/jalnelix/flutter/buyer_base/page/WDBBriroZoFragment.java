/*
 * Embeds a Flutter page as a fragment and hands plugin registration, status bar setup, splash
 * view, shell arguments and show, hide and dealloc reporting to a FlutterPageHelper. Routes opened
 * from Dart pass through RouteInterceptManager before the helper starts them, as in the activity
 * version. Page lifecycle events are not handled here but forwarded to the host activity when it
 * listens for them, so the spm placeholder fragments live in the activity. Slide-back is turned
 * off for this container.
 */
package com.jalnelix.flutter.buyer_base.page;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.wdb.business.common.base.IPageUrlLinkListener;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.PagePlugin;
import com.jalnelix.flutter.buyer_base.page.intercept.RouteInterceptManager;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;
import com.jalnelix.flutter.hybridrouter.page.HybridFlutterFragment;
import com.jalnelix.flutter.hybridrouter.page.FlutterPageRouter;
import com.jalnelix.flutter.hybridrouter.page.NativePageOptions;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class WDBBriroZoFragment extends HybridFlutterFragment implements IPageAlias, IPageUrlLinkListener, PagePlugin.PageLifecycleListener, IWDBFlutterNativeContainer, FlutterPageRouter {

    private FlutterPageHelper hookDelegate = new FlutterPageHelper(this);

    @Override
    public void openFlutterPage(FlutterRouteOptions options, MethodChannel.Result callback) {
        // The request code is generated before the intercepts run, even for a route they stop.
        int requestCode = generateRequestCodeByChannel(callback);

        boolean isInteruputed = !RouteInterceptManager.Companion.getInstance().runIntercepts(options);
        // Both flags follow isTransparent(), so a transparent target also keeps this page's
        // screenshot behind it.
        nextPageShowPageScreenshot = options.isTransparent();
        nextPageIsTransparent = options.isTransparent();
        if (!isInteruputed) {
            hookDelegate.startRouteActivity(this, options, requestCode);
        }
    }

    @Override
    public void openNativePage(NativePageOptions options, MethodChannel.Result callback) {
        // Unlike the activity version, a request code is generated for every native route, whether
        // or not it returns a result.
        int requestCode = generateRequestCodeByChannel(callback);
        // The native intercepts' result is ignored; openRoute runs in every case.
        RouteInterceptManager.Companion.getInstance().runNativeIntercepts(options);
        nextPageShowPageScreenshot = options.isShowPageScreenshot();
        nextPageIsTransparent = options.isTransparent();
        hookDelegate.openRoute(this, options, requestCode);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Measures from the fragment's own view rather than the window.
        hookDelegate.recordPreDrawTime(view);
    }

    @Override
    public void onRegisterPlugin(PluginRegistry registry) {
        hookDelegate.registerPlugins(registry);
    }

    @Override
    public void onRegisterPluginV2(FlutterEngine engine) {
        hookDelegate.registerPluginsV2(engine);
    }

    @Override
    public void afterUpdateSystemUiOverlays(FlutterView mFlutterView) {
        hookDelegate.setupStatusBar();
    }

    @Override
    public void onFirstFrameRendered(FlutterView view) {
        hookDelegate.onFirstFrameRendered();
    }

    @Override
    public View provideSplashScreen() {
        return hookDelegate.provideSplashScreen();
    }

    @Override
    public FlutterShellArgs getFlutterShellArgs() {
        return hookDelegate.configureShellArgs(super.getFlutterShellArgs());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show is reported after the superclass resumes.
        hookDelegate.onPageShow();
    }

    @Override
    public void onPause() {
        // Hide is reported before the superclass pauses.
        hookDelegate.onPageHide();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        hookDelegate.onPageDealloc();
        super.onDestroy();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // A new page is marked only when the engine is not yet running Dart.
        if (!flutterEngine.getDartExecutor().isExecutingDart()) {
            hookDelegate.setCreatePage(true);
        }
    }

    @Override
    public void onFlutterInitFailure(Throwable throwable) {
    }

    @Override
    public void onPageLifecycleEvent(String pageId, String spm, int lifecycle) {
        FragmentActivity activity = getActivity();
        // Events reach the activity only when it implements the listener, as WDBBriroZoActivity
        // does; otherwise they are dropped.
        if(activity instanceof PagePlugin.PageLifecycleListener){
            ((PagePlugin.PageLifecycleListener) activity).onPageLifecycleEvent(pageId, spm, lifecycle);
        }
    }

    @Override
    public String spm() {
        // The alias is the start route's page name, or an empty string when there is no route.
        FlutterRouteOptions options = getStartRouteOptions();
        return null == options ? "" : options.pageName;
    }

    /**
     * Returned as-is by getUrlLink; null until a caller sets it.
     */
    public String urlLink;
    @Override
    public String getUrlLink() {
        return urlLink;
    }

    @Override
    public void afterFlutterViewAttachToEngine(FlutterView flutterView, FlutterEngine flutterEngine) {
        // default do nothing
    }

    @Override
    public void beforeFlutterViewDetachFromEngine(FlutterView flutterView, FlutterEngine flutterEngine) {
        // default do nothing
    }

    @Override
    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
        // default do nothing
    }

    @Override
    public boolean supportSlideBack() {
        return false;
    }

    /**
     * Fragment builder preset to this fragment class.
     */
    public static class Builder extends FragmentBuilder<Builder> {

        public Builder() {
            super(WDBBriroZoFragment.class);
        }
    }

}
