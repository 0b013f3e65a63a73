package com.jalnelix.flutter.hybridrouter.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
 * A fragment that shows one Flutter route (from its arguments, see
 * {@link FlutterRouteOptions#toBundle()}) on the shared engine of {@link HybridRouter}, for tabs
 * and other native containers.
 */
public abstract class HybridFlutterFragment extends Fragment implements FlutterPageHost {
    /** What the next page this fragment opens is told. */
    protected boolean nextPageShowPageScreenshot;
    protected boolean nextPageIsTransparent;

    private final String nativePageId = HybridRouter.newNativePageId();
    private final PageResults pageResults = new PageResults();
    private FlutterEngine flutterEngine;
    private FlutterView flutterView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HybridRouter router = HybridRouter.getInstance();
        router.init(requireActivity().getApplication(), getFlutterShellArgs().toArray());
        flutterEngine = router.getFlutterEngine();
        try {
            configureFlutterEngine(flutterEngine);
            onRegisterPluginV2(flutterEngine);
        } catch (Throwable throwable) {
            onFlutterInitFailure(throwable);
        }
        router.addPage(this, getStartRouteOptions());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        flutterView = new FixFlutterView(requireContext(), getRenderMode());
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
        FlutterSplashView splashView = new FlutterSplashView(requireContext());
        splashView.showFlutterView(flutterView, provideSplashScreen());
        flutterView.attachToFlutterEngine(flutterEngine);
        afterFlutterViewAttachToEngine(flutterView, flutterEngine);
        afterUpdateSystemUiOverlays(flutterView);
        return splashView;
    }

    @Override
    public void onResume() {
        super.onResume();
        HybridRouter.getInstance().resumePage(this);
    }

    @Override
    public void onDestroyView() {
        if (flutterView != null) {
            beforeFlutterViewDetachFromEngine(flutterView, flutterEngine);
            flutterView.detachFromFlutterEngine();
            flutterView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (flutterEngine != null) {
            cleanUpFlutterEngine(flutterEngine);
        }
        HybridRouter.getInstance().removePage(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (!pageResults.dispatch(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent != null) {
            intent.putExtra(HybridFlutterActivity.EXTRA_SHOW_PAGE_SCREENSHOT, nextPageShowPageScreenshot);
            intent.putExtra(HybridFlutterActivity.EXTRA_TRANSPARENT, nextPageIsTransparent);
        }
        super.startActivityForResult(intent, requestCode);
    }

    /** A new intent of the host activity reaches the Flutter route through the router. */
    public void onNewIntent(Intent intent) {
        if (intent != null) {
            HybridRouter.getInstance().notifyNewIntent(this, intent.getDataString());
        }
    }

    @Override
    public void closePage(Map<String, Object> result) {
        PageResults.finishWithResult(getActivity(), result);
    }

    @Override
    public FlutterRouteOptions getStartRouteOptions() {
        return FlutterRouteOptions.fromBundle(getArguments());
    }

    @Override
    public String getNativePageId() {
        return nativePageId;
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
        return RenderMode.texture;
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
