package com.jalnelix.flutter.hybridrouter.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.flutter.hybridrouter.HybridRouter;
import com.jalnelix.flutter.hybridrouter.engine.FixFlutterView;

import java.util.Map;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * A native activity that shows one Flutter route on the shared engine of {@link HybridRouter}.
 * Subclasses get the engine, plugin and view hooks below; the route comes from the intent (see
 * {@link FlutterRouteOptions#toBundle()}).
 */
public abstract class HybridFlutterActivity extends FragmentActivity implements FlutterPageHost {
    /** Set by the opener: the new page shows the opener's screenshot under it. */
    public static final String EXTRA_SHOW_PAGE_SCREENSHOT = "hybrid_show_page_screenshot";
    /** Set by the opener: the new page is transparent. */
    public static final String EXTRA_TRANSPARENT = "hybrid_transparent";

    /** What the next page this activity opens is told. */
    protected boolean nextPageShowPageScreenshot;
    protected boolean nextPageIsTransparent;
    /** Whether this activity is the top resumed one. */
    protected boolean topAcResumed;

    private final String nativePageId = HybridRouter.newNativePageId();
    private final PageResults pageResults = new PageResults();
    private FlutterRouteOptions startRouteOptions;
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startRouteOptions = getStartRouteOptions();
        doEnterAnimation(startRouteOptions == null ? 0 : startRouteOptions.transitionType);

        HybridRouter router = HybridRouter.getInstance();
        router.init(getApplication(), getFlutterShellArgs().toArray());
        flutterEngine = router.getFlutterEngine();
        try {
            configureFlutterEngine(flutterEngine);
            onRegisterPluginV2(flutterEngine);
        } catch (Throwable throwable) {
            onFlutterInitFailure(throwable);
        }

        flutterView = new FixFlutterView(this, getRenderMode());
        final FlutterView view = flutterView;
        view.addOnFirstFrameRenderedListener(new FlutterUiDisplayListener() {
            @Override
            public void onFlutterUiDisplayed() {
                onFirstFrameRendered(view);
            }

            @Override
            public void onFlutterUiNoLongerDisplayed() {
            }
        });
        FlutterSplashView splashView = new FlutterSplashView(this);
        splashView.showFlutterView(flutterView, provideSplashScreen());
        setContentView(splashView);
        flutterView.attachToFlutterEngine(flutterEngine);
        afterFlutterViewAttachToEngine(flutterView, flutterEngine);
        afterUpdateSystemUiOverlays(flutterView);

        router.addPage(this, startRouteOptions);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HybridRouter.getInstance().resumePage(this);
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        topAcResumed = isTopResumedActivity;
    }

    @Override
    protected void onDestroy() {
        if (flutterView != null) {
            beforeFlutterViewDetachFromEngine(flutterView, flutterEngine);
            flutterView.detachFromFlutterEngine();
        }
        if (flutterEngine != null) {
            cleanUpFlutterEngine(flutterEngine);
        }
        HybridRouter.getInstance().removePage(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (!pageResults.dispatch(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The next page learns from its intent how this page asked it to appear.
        if (intent != null) {
            intent.putExtra(EXTRA_SHOW_PAGE_SCREENSHOT, nextPageShowPageScreenshot);
            intent.putExtra(EXTRA_TRANSPARENT, nextPageIsTransparent);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void finish() {
        super.finish();
        doExitAnimation(startRouteOptions == null ? 0 : startRouteOptions.transitionType);
    }

    @Override
    public void closePage(Map<String, Object> result) {
        PageResults.finishWithResult(this, result);
    }

    /** Transitions: 0 default, 1 from the bottom, 2 from the right, 3 none, 4 fullscreen. */
    protected void doEnterAnimation(int type) {
        if (type == 3) {
            overridePendingTransition(0, 0);
        }
    }

    protected void doExitAnimation(int type) {
        if (type == 3) {
            overridePendingTransition(0, 0);
        }
    }

    /** Android 10 and later report the top resumed activity. */
    protected boolean isAndroidQPhone() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public boolean isTransparent() {
        return (startRouteOptions != null && startRouteOptions.isTransparent())
                || getIntent().getBooleanExtra(EXTRA_TRANSPARENT, false);
    }

    public boolean isShowLastPageScreenShot() {
        return getIntent().getBooleanExtra(EXTRA_SHOW_PAGE_SCREENSHOT, false);
    }

    @Override
    public FlutterRouteOptions getStartRouteOptions() {
        if (startRouteOptions != null) {
            return startRouteOptions;
        }
        return FlutterRouteOptions.fromBundle(getIntent().getExtras());
    }

    /** The route this page shows. */
    public FlutterRouteOptions getCurrentRoutePageOptions() {
        return getStartRouteOptions();
    }

    @Override
    public String getNativePageId() {
        return nativePageId;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public int generateRequestCodeByChannel(MethodChannel.Result result) {
        return pageResults.add(result);
    }

    @Override
    public int generateRequestCodeByCallback(ActivityResultCallback callback) {
        return pageResults.add(callback);
    }

    public FlutterShellArgs getFlutterShellArgs() {
        return new FlutterShellArgs(new String[0]);
    }

    public RenderMode getRenderMode() {
        return RenderMode.surface;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void onFlutterInitFailure(Throwable throwable) {
    }

    /** The v1 registry hook; this engine registers v2 plugins through onRegisterPluginV2. */
    public void onRegisterPlugin(PluginRegistry registry) {
    }

    public void onRegisterPluginV2(FlutterEngine engine) {
    }

    public void afterUpdateSystemUiOverlays(FlutterView flutterView) {
    }

    public void onFirstFrameRendered(FlutterView flutterView) {
    }

    public void afterFlutterViewAttachToEngine(FlutterView flutterView, FlutterEngine flutterEngine) {
    }

    public void beforeFlutterViewDetachFromEngine(FlutterView flutterView, FlutterEngine flutterEngine) {
    }

    /** The view shown until the first frame; none by default. */
    public View provideSplashScreen() {
        return null;
    }
}
