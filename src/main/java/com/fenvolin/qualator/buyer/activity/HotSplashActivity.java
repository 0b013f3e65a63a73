/*
 * Full-screen splash driven by two intent extras, a file path and serialized render data, that
 * closes itself once the splash is over. onCreate prepares the window and hides the root layout.
 * After two posts to the decor view, showSplash takes one of three paths: a third-party SDK ad
 * loaded into adContainer, a video, or an image read from the path when Fresco is ready. Callbacks
 * from the content view and the ad manager end in finishSplashSafely, and missing or unusable data
 * closes the activity at once.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fenvolin.compat.permission.WDPermissionActivity;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.view.SplashContentView;
import com.jalnelix.android.lib.splash.SplashManager;
import com.jalnelix.android.lib.splash.SplashResult;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.MXSmartBarUtils;
import com.vidan.android.navtomain.ActivityStore;
import com.windmill.sdk.WindMillError;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import melrelor.advertise.ToBidAdManager;
import melrelor.startup.SplashStatusTask;

public class HotSplashActivity extends WDPermissionActivity {
    // splash data
    public final static String EXTRA_FIRST_STR = "extra_first_str";
    /**
     * Holds a serialized SplashResult.RenderData, read together with the path string in
     * EXTRA_FIRST_STR.
     */
    public final static String EXTRA_SECOND_RESULT = "extra_second_result";

    /**
     * Set on the first onWindowReady so the splash check is scheduled at most once per instance.
     */
    private boolean contentShown = false;

    private SplashContentView splashContentView;
    private FrameLayout rootLayout;
    private ViewGroup adContainer;
    /**
     * Created only by showSdkAd and null for video and image splashes, so dismissSdkAd and finish
     * check it before destroying.
     */
    private ToBidAdManager sdkAdController;

    private void postSplashCheck() {
        getWindow().getDecorView().post(this::runSplashCheck);
    }

    private void runSplashCheck() {
        showSplash();
    }

    /**
     * Lets callers on any thread end the splash: on the main looper it finishes directly,
     * otherwise finishSplash goes through runOnUiThread.
     */
    private void finishSplashSafely() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishSplash();
        } else {
            runOnUiThread(this::finishSplash);
        }
    }

    private void showSplash() {

        if (getIntent() == null) {
            finishSplashSafely();
            return;
        }

        String first = getIntent().getStringExtra(EXTRA_FIRST_STR);
        Serializable serializable = getIntent().getSerializableExtra(EXTRA_SECOND_RESULT);

        // Both extras are required; a missing path or render data closes the activity with no
        // splash.
        if (TextUtils.isEmpty(first) || serializable == null) {
            finishSplashSafely();
            return;
        }

        // The cast assumes the extra is RenderData; any other serializable type throws
        // ClassCastException here.
        SplashResult.RenderData renderData = (SplashResult.RenderData) serializable;
        Pair<String, SplashResult.RenderData> pair = new Pair<String, SplashResult.RenderData>(first, renderData);

        splashContentView.skipButtonEnabled = SplashManager.isFlashSplash();

        if (pair.second == null) {
            finishSplashSafely();
            Logger.getLogger("SPLASH-Y").d("[hotsplash] Null ");
            return;
        }

        // Video and image splashes get a visible white root, while the SDK branch hides it again
        // until the ad presents.
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // SDK ads return early, skipping the video, image and extra-config handling below, and the
        // pending SplashStatusTask callback is cancelled before loading.
        if (pair.second.isSDKAd()) {
            rootLayout.setVisibility(View.GONE);
            Logger.getLogger("SPLASH-Y").d("[hotsplash] isSDKAd");
            SplashStatusTask.cancelWxCallback();
            showSdkAd();
            return;
        }

        if (pair.second.isVideo()) {
            Logger.getLogger("SPLASH-Y").d("[hotsplash] isVideo");
            showVideoSplash(pair, false);
        } else {
            // If building the Uri throws, the error is logged and uri stays null, which, like an
            // uninitialised Fresco, leads straight to finishing.
            Uri uri = null;
            try {
                uri = Uri.fromFile(new File(pair.first));
            } catch (Exception e) {
                LogUtil.getLogger().w(e.getMessage(), e);
            }
            if (uri != null && Fresco.hasBeenInitialized()) {
                Logger.getLogger("SPLASH-Y").d("[hotsplash] showSplashImg ");
                showImageSplash(uri, pair);
            } else {
                Logger.getLogger("SPLASH-Y").d("[hotsplash] onFinishCallBack ");
                finishSplashSafely();
            }
        }

        // For extra-config data the content view also gets the ad overlay, and page analytics
        // record showType 5 for a question or 6 for flow; with neither flag no property is added.
        if (pair.second.isExtraConfigType()) {
            Logger.getLogger("SPLASH-Y").d("[hotsplash] showQuestion ");
            splashContentView.showAdSplash(pair.second);
            if (pair.second.showQuestion()) {
                Map<String, String> params = new HashMap<>(1);
                params.put("showType", "5");
                WDUT.appendPageProperty(this, params);
            } else if (pair.second.showFlow()) {
                Map<String, String> params = new HashMap<>(1);
                params.put("showType", "6");
                WDUT.appendPageProperty(this, params);
            }
        }

        Logger.getLogger("SPLASH-Y").d("[hotsplash] ---------  " + Thread.currentThread().getName());
    }


    /**
     * The listener is installed before the view starts rendering, so the callbacks that close the
     * activity are in place first; onAdReady and onUrlChanged do nothing.
     */
    private void showImageSplash(Uri uri, Pair<String, SplashResult.RenderData> pair) {
        splashContentView.setOnSplashCallBackListener(new SplashContentView.SplashCallback() {

            @Override
            public void onSplashEnd(int reason) {
                finishSplashSafely();
            }
            @Override
            public void onAdReady() {}

            @Override
            public void onSplashShown() {
                finishSplashSafely();
            }

            @Override
            public void onUrlChanged(String url) {
            }

        });
        splashContentView.showImageSplash(uri, pair);
    }

    /**
     * With isShowError true the view gets getPackageName() through onRedirectUrlReady instead of
     * playing; showSplash always passes false.
     */
    private void showVideoSplash(Pair<String, SplashResult.RenderData> pair, boolean isShowError) {

        splashContentView.setOnSplashCallBackListener(new SplashContentView.SplashCallback() {

            @Override
            public void onSplashEnd(int reason) {
                finishSplashSafely();
            }
            @Override
            public void onAdReady() { }
            @Override
            public void onSplashShown() {
                finishSplashSafely();
            }

            @Override
            public void onUrlChanged(String url) {
            }
        });


        if (isShowError)
            splashContentView.onRedirectUrlReady(getPackageName());
        else
            splashContentView.showVideoSplash(pair);
    }

    /**
     * Destroys the SDK ad on the main thread; the Runnable checks the field again because it reads
     * it when it runs.
     */
    private void dismissSdkAd() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (sdkAdController != null) {
                sdkAdController.destroySplashAd();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sdkAdController != null) {
                        sdkAdController.destroySplashAd();
                    }
                }
            });
        }
    }

    /**
     * adContainer becomes visible now, but rootLayout stays hidden until onAdPresented; failure,
     * close and timeout each destroy the ad and then close the activity, and clicks are ignored.
     */
    private void showSdkAd() {
        adContainer.setVisibility(View.VISIBLE);
        sdkAdController = new ToBidAdManager();
        sdkAdController.initAndLoadSplashAd(this, adContainer, 0,
                new ToBidAdManager.SplashAdCallback() {
                    @Override
                    public void onAdPresented() {
                        rootLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailed(WindMillError error, String bidId) {
                        dismissSdkAd();
                        finishSplashSafely();
                    }

                    @Override
                    public void onAdClicked(String bidId) {
                    }

                    @Override
                    public void onAdClosed(String bidId) {
                        dismissSdkAd();
                        finishSplashSafely();
                    }

                    @Override
                    public void onTimeout() {
                        dismissSdkAd();
                        finishSplashSafely();
                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // No enter animation, hidden system UI and, on Android P and above, short-edge cutout
        // layout are all applied before super.onCreate and inflation.
        overridePendingTransition(0, 0);
        MXSmartBarUtils.hideSystemUi(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        splashContentView = findViewById(R.id.splash_layout);
        rootLayout = findViewById(R.id.splash_root_layout);
        adContainer = findViewById(R.id.splash_ad_container);
        // Kept hidden until showSplash decides which path to render.
        rootLayout.setVisibility(View.GONE);
        // Posting defers the splash until the views found above are attached; onWindowReady then
        // posts once more through postSplashCheck.
        getWindow().getDecorView().post(this::onWindowReady);
    }

    private void onWindowReady() {
        if (contentShown) {
            return;
        }
        contentShown = true;
        Log.d("BRAND_SPLASH", "HotSplashActivity trigger showContent");
        postSplashCheck();
    }

    /**
     * Calling overridePendingTransition right after finish applies the fade-out as this activity's
     * exit animation.
     */
    private void finishSplash() {
        finish();
        overridePendingTransition(0, R.anim.wdb_anim_fade_out);
    }

    /**
     * Any SDK ad is destroyed whichever path closed the activity, and ActivityStore is told after
     * super.finish.
     */
    @Override
    public void finish() {
        if (sdkAdController != null) {
            sdkAdController.destroySplashAd();
        }
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    public boolean supportSlideBack() {
        return false;
    }

    /**
     * Because keys are consumed, back cannot close the splash; it ends through its own finish
     * paths.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // consume every key, including back
        return true;
    }

    /**
     * ActivityStore records each launch from this activity; Activity.startActivity routes through
     * startActivityForResult, so plain starts are recorded too.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
