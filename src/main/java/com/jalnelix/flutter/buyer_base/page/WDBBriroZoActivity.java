/*
 * Hosts Flutter pages in a hybrid-router activity and hands most of the work to a
 * FlutterPageHelper: plugin registration, status bar setup, route starts and show, hide and
 * dealloc reporting. Routes opened from Dart pass through RouteInterceptManager before the helper
 * starts them. Per-page lifecycle events from PagePlugin are mirrored as invisible fragments
 * tagged by spm, and SybeZa is refreshed after each change. When the superclass has no start
 * route, one is built from the intent. Enter and exit transitions are chosen by type only when
 * running under WDB_PACKAGE, and finish() or finishNoAnimation() can force the no-transition type.
 */
package com.jalnelix.flutter.buyer_base.page;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.IPageAlias;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.wdb.business.common.base.IPageUrlLinkListener;
import com.jalnelix.android.wdb.business.tool.MXSmartBarUtils;
import com.jalnelix.flutter.buyer_base.baseplugin.plugins.PagePlugin;
import com.jalnelix.flutter.buyer_base.page.intercept.RouteInterceptManager;
import com.jalnelix.flutter.buyer_base.page.intercept.LoginInterceptInstaller;
import com.jalnelix.flutter.hybridrouter.FlutterRouterManager;
import com.jalnelix.flutter.hybridrouter.page.FlutterRouteOptions;
import com.jalnelix.flutter.hybridrouter.page.HybridFlutterActivity;
import com.jalnelix.flutter.hybridrouter.page.FlutterPageRouter;
import com.jalnelix.flutter.hybridrouter.page.NativePageOptions;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.conflicttab.SlidPopPlugin;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.android.RenderMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterShellArgs;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Set;

public class WDBBriroZoActivity extends HybridFlutterActivity implements IPageUrlLinkListener, PagePlugin.PageLifecycleListener, IWDBFlutterNativeContainer, FlutterPageRouter {

    protected FlutterPageHelper hookDelegate = new FlutterPageHelper(this);

    @Override
    public void openFlutterPage(FlutterRouteOptions options, MethodChannel.Result callback) {
        // The request code is taken before the intercepts run, so it is generated even when an
        // intercept stops the route.
        int requestCode = generateRequestCodeByChannel(callback);
        // runIntercepts returning false means an intercept handled or blocked the route, and no
        // activity is started.
        boolean isInteruputed = !RouteInterceptManager.Companion.getInstance().runIntercepts(options);
        // A transparent target keeps the screenshot of this page visible behind it.
        nextPageShowPageScreenshot = options.isTransparent();
        if (!isInteruputed) {
            hookDelegate.startRouteActivity(this, options, requestCode);
        }
    }

    @Override
    public void openNativePage(NativePageOptions options, MethodChannel.Result callback) {
        // -1 marks a route that returns no result, so no request code is generated for it.
        int requestCode = -1;
        if (!hookDelegate.isNoResult(options)) {
            requestCode = generateRequestCodeByChannel(callback);
        }
        // The result of the native intercepts is not checked, so openRoute below runs in every
        // case.
        RouteInterceptManager.Companion.getInstance().runNativeIntercepts(options);
        nextPageShowPageScreenshot = options.isShowPageScreenshot();
        nextPageIsTransparent = options.isTransparent();

        hookDelegate.openRoute(this, options, requestCode);
    }

    /**
     * Lazily cached copy of the "needLogin" extra; null means it has not been read yet.
     */
    private Boolean bCheckLogin = null;

    /**
     * Reads the extra once and then returns the cached value, so an intent set later by
     * onNewIntent does not change it; a missing extra counts as false.
     */
    private boolean enableCheckLogin() {
        if (null != bCheckLogin) {
            return bCheckLogin;
        }

        if (null == bCheckLogin) {
            bCheckLogin = getIntent().getBooleanExtra("needLogin", false);
        }

        return bCheckLogin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is deferred until login only when the intent asks for it and login callbacks
        // have been installed.
        if (enableCheckLogin() && LoginInterceptInstaller.Companion.getLoginCallbacks() != null) {
            LoginInterceptInstaller.Companion.getLoginCallbacks().deferUntilLogin(this);
        }
        View rootView = getWindow().getDecorView();
        // Measures from the decor view so the pre-draw time covers the whole window.
        hookDelegate.recordPreDrawTime(rootView);
        // supportSlideBack() is true here, so the wrapper is always created; onDestroy removes the
        // same wrapper from SlidPopPlugin.
        if (supportSlideBack()) {
            slidPopWrapper = new FlutterSlidPopWrapper(this);
            slidPopWrapper.wrapActivity(this);
            SlidPopPlugin.Companion.pushWrapper(slidPopWrapper);
        }
    }

    /** Lets the page be slid away to the right; the Flutter side re-enables it on each pop. */
    private FlutterSlidPopWrapper slidPopWrapper;

    /**
     * When true, doExitAnimation treats any exit as type 3, so both pending transitions are 0.
     */
    boolean finishNoAnimation = false;
    public void finishNoAnimation() {
        finishNoAnimation = true;
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On Android Q phones show and hide are reported from onTopResumedActivityChanged instead,
        // so they are not reported twice.
        if (isAndroidQPhone()) {
            return;
        }
        hookDelegate.onPageShow();
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        super.onTopResumedActivityChanged(isTopResumedActivity);
        if (isAndroidQPhone()) {
            // Follows topAcResumed from the superclass, not the parameter, to decide between show
            // and hide.
            if(topAcResumed){
                hookDelegate.onPageShow();
            }else {
                hookDelegate.onPageHide();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAndroidQPhone()) {
            return;
        }
        hookDelegate.onPageHide();
    }

    @Override
    public void onDestroy() {
        // The helper is told the page is gone before the slide-back wrapper is dropped and the
        // superclass tears down the Flutter view.
        hookDelegate.onPageDealloc();
        if (slidPopWrapper != null) {
            SlidPopPlugin.Companion.removeWrapper(slidPopWrapper);
        }
        super.onDestroy();
    }

    @Override
    protected void doEnterAnimation(int type) {
        // Custom transitions apply only inside the WDB_PACKAGE app; other host apps keep the
        // superclass transitions.
        if (WDB_PACKAGE.equals(getPackageName())) {
            // Types: 0 default, 1 slide up from the bottom, 2 slide in from the right, 3 none, 4
            // full screen from the top; any other value sets no transition under WDB_PACKAGE.
            if (type == 0) {
                super.doEnterAnimation(type);
            } else if (type == 2) {
                // With a transparent page or a screenshot of the last page shown, the exit
                // animation of the page below is 0, so it stays still behind the new one.
                if(isTransparent() || isShowLastPageScreenShot()){
                    overridePendingTransition(R.anim.wdb_anim_slide_in_from_right, 0);
                }else {
                    overridePendingTransition(R.anim.wdb_anim_slide_in_from_right, R.anim.wdb_anim_slide_out_from_right);
                }
            }  else if (type == 3) {
                overridePendingTransition(0, 0);
            } else if (type == 1) {
                if(isTransparent() || isShowLastPageScreenShot()){
                    overridePendingTransition(R.anim.wdb_bundle_dialog_slide_in_from_bottom, 0);
                }else {
                    overridePendingTransition(R.anim.wdb_bundle_dialog_slide_in_from_bottom, R.anim.wdb_anim_top_out);
                }
            } else if (type == 4) {
                // Type 4 also hides the smart bar and, on Android P and later, lets the window
                // draw into the short-edge display cutout.
                MXSmartBarUtils.hideSmartBar(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams lp = this.getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    this.getWindow().setAttributes(lp);
                }
                overridePendingTransition(R.anim.wdb_anim_top_in, R.anim.wdb_anim_bottom_out);
            }
        } else {
            super.doEnterAnimation(type);
        }
    }

    @Override
    protected void doExitAnimation(int type) {
        // Applied before the type checks, so finishNoAnimation() and the finish() rule override
        // any stored type.
        if (finishNoAnimation){
            type = 3;
        }
        if (WDB_PACKAGE.equals(getPackageName())) {
            if (type == 0) {
                // Type 0 sets no override and keeps the system's default exit transition.
                return;
            } else if (type == 2) {
                if(isTransparent() || isShowLastPageScreenShot()){
                    overridePendingTransition(0, R.anim.wdb_anim_slide_out_from_left);
                }else {
                    overridePendingTransition(R.anim.wdb_anim_slide_in_from_left, R.anim.wdb_anim_slide_out_from_left);
                }
            } else if (type == 3) {
                overridePendingTransition(0, 0);
            } else if (type == 1) {
                if(isTransparent() || isShowLastPageScreenShot()){
                    overridePendingTransition(0, R.anim.wdb_bundle_dialog_slide_out_to_bottom);
                }else {
                    overridePendingTransition(R.anim.wdb_anim_top_in, R.anim.wdb_bundle_dialog_slide_out_to_bottom);
                }
            } else if (type == 4) {
                overridePendingTransition(R.anim.wdb_anim_bottom_in, R.anim.wdb_anim_top_out);
            }
        } else {
            super.doExitAnimation(type);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        // Only an engine that is not yet running Dart marks the page as newly created; a reused
        // engine that is already executing does not.
        if (!flutterEngine.getDartExecutor().isExecutingDart()) {
            hookDelegate.setCreatePage(true);
        }
    }


    @Override
    public void onFlutterInitFailure(Throwable throwable) {
        hookDelegate.trackError(throwable);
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

    public String getPagePath() {
        FlutterRouteOptions options = getCurrentRoutePageOptions();
        // Returns an empty string, not null, when there is no current route.
        return null == options ? "" : options.pageName;
    }

    @Override
    public FlutterShellArgs getFlutterShellArgs() {
        // The helper adjusts the superclass arguments first, so any port it adds is seen by the
        // check below.
        FlutterShellArgs args = hookDelegate.configureShellArgs(super.getFlutterShellArgs());
        boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        // debuggable builds get a fixed VM service port unless one is already set
        if (isDebuggable && !FlutterRouterManager.getInstance().shouldSkipDebugArgs()) {
            boolean argExists = false;
            for (String arg : args.toArray()) {
                // Both the current and the older flag name count as an existing port, so a second
                // port is never appended.
                if (arg.startsWith("--vm-service-port=")
                        || arg.startsWith("--observatory-port=")) {
                    argExists = true;
                    break;
                }
            }
            if (!argExists) {
                args.add("--vm-service-port=8181");
                // Turns off VM service auth codes, so tools can connect to port 8181 without a
                // token.
                args.add("--disable-service-auth-codes");
            }
        }
        return args;
    }

    @Override
    public FlutterRouteOptions getStartRouteOptions() {
        // Options from the superclass win; the intent is parsed only when it gives none.
        FlutterRouteOptions options = super.getStartRouteOptions();
        if(null != options){
            return options;
        }

        Intent intentArgs = getIntent();
        // Without the page extra there is no route to build and null is returned.
        String pagePath = intentArgs.getStringExtra("extra_flutter_PAGE");
        if (pagePath == null) {
            return null;
        }
        HashMap<String, Object> queryParameters = new HashMap<>();
        Uri data = intentArgs.getData();
        if (data != null) {
            Set<String> names = data.getQueryParameterNames();
            for (String item : names) {
                queryParameters.put(item, data.getQueryParameter(item));
            }
        }
        // Extras are copied after the URI query, so an extra with the same key replaces the query
        // value; e.g. ?transparent=1 with an extra transparent of "0" leaves "0".
        Bundle bundle = intentArgs.getExtras();
        if (bundle != null) {
            Set<String> names = bundle.keySet();
            for (String item : names) {
                queryParameters.put(item, bundle.get(item));
            }
        }
        int alpha = 0;
        if (!queryParameters.isEmpty()) {
            try {
                // A missing key, a non-String value or non-numeric text throws, and the exception
                // leaves alpha at 0.
                alpha = Integer.parseInt((String) queryParameters.get("transparent"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int transitionType = 0;
        if (!queryParameters.isEmpty()) {
            try {
                transitionType = Integer.parseInt((String) queryParameters.get("transitionType"));
                // Values outside 0 to 4 fall back to 0; e.g. "7" gives 0 and "2" gives 2.
                if (transitionType < 0 || transitionType > 4) {
                    transitionType = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return new FlutterRouteOptions.Builder(pagePath)
                .setArguments(queryParameters)
                .setTransparent(alpha)
                .setTransitionType(transitionType)
                .build();
    }

    @Override
    public RenderMode getRenderMode() {
        // Flutter draws into a TextureView rather than a SurfaceView.
        return RenderMode.texture;
    }

    @Override
    public void onPageLifecycleEvent(String pageId, String spm, int lifecycle) {
        // 0 adds the page fragment, 1 shows it, 2 hides it, 3 and 4 remove it; any other value is
        // ignored.
        switch (lifecycle) {
            case 3:
            case 4: {
                removePageName(pageId, spm);
            }
            break;
            case 0: {
                addPageName(pageId, spm);
            }
            break;
            case 1: {
                resumePageName(pageId, spm);
            }
            break;
            case 2: {
                pausePageName(pageId, spm);
            }
            break;
        }
    }

    /**
     * Empty full-size fragment that stands in for one Flutter page in the fragment tree and
     * reports its id through spm().
     */
    public static class SpmPageFragment extends Fragment implements IPageAlias {
        /**
         * Holds the page id passed to addPageName, not the spm tag under which the fragment is
         * stored.
         */
        public String spmId = null;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = new PlaceholderView(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public String spm() {
            return spmId;
        }

        private static class PlaceholderView extends View {

            public PlaceholderView(Context context) {
                super(context);
            }
        }
    }

    /**
     * Any fragment already under this tag is removed first, so a repeated add never leaves two
     * fragments for one spm.
     */
    private void addPageName(String pageId, String spm) {
        Fragment fragment = findFragment(spm);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        // A null pageId only removes the old fragment and adds nothing.
        if (pageId != null) {
            SpmPageFragment spmPageFragment = new SpmPageFragment();
            spmPageFragment.spmId = pageId;
            // Committed synchronously and allowed after state save, so the fragment exists before
            // updateSybeZa runs.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, spmPageFragment, spm).commitNowAllowingStateLoss();
        }
        // Every add, show, hide and remove ends with a SybeZa refresh, even when no fragment was
        // found.
        updateSybeZa();
    }

    private void resumePageName(String pageId, String spm) {
        Fragment fragment = findFragment(spm);
        if (fragment != null) {
            // A page that was never added is not created here; only an existing fragment is shown.
            getSupportFragmentManager().beginTransaction().show(fragment).commitNowAllowingStateLoss();
        }
        updateSybeZa();
    }

    private void pausePageName(String pageId, String spm) {
        final Fragment fragment = findFragment(spm);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().hide(fragment).commitNowAllowingStateLoss();
        }
        updateSybeZa();
    }

    @Override
    public void finish() {
        // A page the router no longer knows as a native page closes with no transition.
        if (!FlutterRouterManager.getInstance().containsNativePage(getNativePageId())) {
            finishNoAnimation = true;
        }
        super.finish();
        // ActivityStore checks the task after the finish request has been made.
        ActivityStore.detectAppTask(this);
    }

    private void removePageName(String pageId, String spm) {
        Fragment fragment = findFragment(spm);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        updateSybeZa();
    }

    private Fragment findFragment(String spm) {
        // A null spm always means no fragment, so callers skip the transaction.
        if (spm == null) {
            return null;
        }
        return getSupportFragmentManager().findFragmentByTag(spm);
    }

    private void updateSybeZa() {
        // SybeZa 重新设置View Tree覆盖关系
        try {
            // Any Throwable from SybeZa is dropped. The fragment change that triggered this call
            // has already been committed.
            TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(this);
            if (trickFrameLayout != null) {
                SybeZa.INSTANCE.updateTrickViewByView(trickFrameLayout);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls, such as in getStartRouteOptions,
        // see the new one.
        setIntent(intent);
    }
    /**
     * Returned as-is by getUrlLink; null until a caller sets it.
     */
    public String urlLink;
    @Override
    public String getUrlLink() {
        return urlLink;
    }

    /**
     * Compared with getPackageName() in both animation methods.
     */
    private final String WDB_PACKAGE = "com.fenvolin.qualator.buyer";
    /**
     * Intent builder preset to this activity class.
     */
    public static class ActivityBuilder extends IntentBuilder<ActivityBuilder> {
        public ActivityBuilder() {
            super(WDBBriroZoActivity.class);
        }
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

    @Nullable
    @Override
    public View provideSplashScreen() {
        // No splash view is shown, unlike the fragment, which asks the helper for one.
        return null;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // ActivityStore records the start after the superclass call returns.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // Recorded before the superclass call, so it is recorded whether or not an activity is
        // actually started.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public boolean supportSlideBack() {
        // Makes onCreate install the slide-back wrapper.
        return true;
    }
}
