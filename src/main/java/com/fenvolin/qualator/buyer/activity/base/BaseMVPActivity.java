/*
 * Base for MVP screens that wires shared lifecycle behavior: swipe-back touch handling, parsing
 * the launch URI's query into urlParams, login-status listening, an exit broadcast receiver, IM
 * listener registration and analytics sessions. onCreate registers the receivers and listeners,
 * and onDestroy releases them. onStart and onStop attach and detach login status, open and close
 * the Flurry session, and toggle started. inBackground is set by onStop and onSaveInstanceState
 * and cleared by onCreate, onStart and onResume, and onBackPressed does nothing while it is set.
 * finish routes back to the main screen when that screen still needs launching, unless navigation
 * is in progress or the URL opts out.
 */
package com.fenvolin.qualator.buyer.activity.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.geili.fenvolin.flurry.android.FlurryAgent;
import com.fenvolin.lib.im.ui.IMListenerRegistry;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.url.UrlParser;
import com.fenvolin.qualator.buyer.activity.MainTabsActivity;
import com.fenvolin.qualator.buyer.route.Router;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.DecorViewUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.mvp.AuthMvpActivity;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.UTEvent;
import com.jalnelix.optimize.launch.LaunchHelper;
import com.jalnelix.swipeback.SwipeBackListener;
import com.jalnelix.swipeback.helper.SwipeBackHelper;
import com.qualator.android.lib.navcpt.NavigationState;

public abstract class BaseMVPActivity<V extends MvpView, P extends MvpPresenter<V>> extends AuthMvpActivity<V, P> implements LoginStatusNotificationCenter.LoginStatusListener, SwipeBackListener {

    public static final Logger LOG = LogUtil.getLogger();

    private SwipeBackHelper swipeBackHelper;
    /**
     * Guards onBackPressed, so back presses after state has been saved are ignored instead of
     * reaching the framework.
     */
    private boolean inBackground;

    /**
     * Stays null until an intent carries a non-empty data URI; an intent without data leaves the
     * previous map in place.
     */
    protected ArrayMap<String, String> urlParams;
    private boolean started = false;

    protected View.OnClickListener onClickListener = new BaseClickListener(this);

    /**
     * Subclasses return true to draw under a transparent status bar.
     */
    protected boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inBackground = false;
        swipeBackHelper = new SwipeBackHelper(this, this);
        parseUrlParams(getIntent());
        // Makes the hardware volume keys adjust media volume while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (isStatusBarTransparent()) {
            AppUtil.makeStatusBarTransparent(this);
            // The content view stops fitting system windows so the layout extends under the
            // transparent bar; this is only done on API 21 and above.
            if (Build.VERSION.SDK_INT >= 21) {
                View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
                contentView.setFitsSystemWindows(false);
            }
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvolin.qualator.buyer.exit_app");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered with the app-wide local broadcast manager and unregistered in onDestroy
        // through the same manager.
        getLocalBroadcastManager().registerReceiver(exitReceiver, intentFilter);//注册退出消息
        LoginStatusNotificationCenter.getInstance().register(this);
        try {
            // A failure here is only logged at debug level, so creation continues without IM
            // listeners.
            IMListenerRegistry.register(this); //注册im监听
        } catch (Exception ex) {
            LOG.debug(ex.getMessage(), ex);
        }
    }

    /**
     * Returns null when the id is not found; otherwise it makes an unchecked cast, so a wrong T
     * only fails with ClassCastException where the result is used.
     */
    public <T extends View> T findViewSafe(@IdRes int id) {
        View itemView;
        if ((itemView = findViewById(id)) == null) {
            return null;
        }
        return (T) itemView;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and passes the root to the View overload; a layout whose root is
        // not a ViewGroup fails at this cast.
        setContentView((ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseUrlParams(intent);
    }

    protected void parseUrlParams(Intent intent) {
        String url = getIntentDataString(intent);
        if (!TextUtils.isEmpty(url)) {
            // Replaces urlParams wholesale, then copies any spm value into the current intent.
            urlParams = UrlParser.parseParams(url, true);
            copySpmToIntent();
        }
    }

    /**
     * 把url参数中的spm拷贝到intent中
     */
    private void copySpmToIntent() {
        if (urlParams != null && urlParams.containsKey("spm")) {
            try {
                String targetSpm = urlParams.get("spm");
                // An empty spm value leaves the intent's existing spm extra untouched.
                if (TextUtils.isEmpty(targetSpm))
                    return;

                Intent intent = getIntent();
                if (intent == null)
                    return;

                intent.putExtra("spm", targetSpm);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected String getIntentDataString(Intent intent) {
        if (intent != null) {
            Uri url = intent.getData();
            return url != null ? url.toString() : null;
        }
        return null;
    }

    protected String getDecodedIntentData(Intent intent) {
        String url = getIntentDataString(intent);
        // Decoding runs only on a non-empty URI; a missing or empty one gives null.
        return !TextUtils.isEmpty(url) ? UrlParser.decode(url) : null;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Every touch resets the shared back counter. When the swipe-back helper consumes the
        // event, normal dispatch to the views is skipped.
        AppUtil.BACK_COUNT = 0;
        boolean handled = swipeBackHelper.onTouchEvent(ev);
        if (handled)
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

    public boolean isStarted() {
        return this.started;
    }

    @Override
    protected void onStart() {
        // Set before super.onStart so that code running during the superclass start already sees
        // the activity as started.
        this.started = true;
        super.onStart();
        inBackground = false;
        LoginStatusNotificationCenter.getInstance().attach(this);
        // Replays the current login status on each start; onLoginStatusReceived filters out null
        // and NONE.
        onLoginStatusReceived(LoginStatusNotificationCenter.getInstance().getStatus(this));
        DecorViewUtil.attach(getWindow().getDecorView());
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
        this.started = false;
        LoginStatusNotificationCenter.getInstance().detach(this);
        FlurryAgent.onEndSession(this);
    }

    protected LocalBroadcastManager getLocalBroadcastManager() {
        return AppUtil.getLocalBroadcastManager();
    }

    @Override
    protected void onDestroy() {
        // The steps share one try, so an exception in a step skips the remaining ones and is only
        // logged; the IM unregister has its own try, and super.onDestroy always runs.
        try {
            swipeBackHelper.release();
            LoginStatusNotificationCenter.getInstance().unregister(this);//注销登录状态监听
            getLocalBroadcastManager().unregisterReceiver(exitReceiver); //反注册退出消息
            try {
                IMListenerRegistry.unregister(this);//反注册im监听
            } catch (Exception ex) {
                LOG.debug(ex.getMessage(), ex);
            }
            if (Fresco.hasBeenInitialized()) {
                // The initialization check keeps this from reaching into the image pipeline before
                // Fresco has been set up.
                Fresco.getImagePipeline().clearMemoryCaches();
            }
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        } finally {
            super.onDestroy();
        }
    }

    public void onLoginStatusReceived(LoginStatusNotificationCenter.STATUS status) {
        // Only real status changes reach onLoginStatusChanged, which is an empty hook for
        // subclasses here.
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            onLoginStatusChanged(status);
        }
    }

    public void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {

    }

    /**
     * Created with the instance, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver exitReceiver = new ExitAppReceiver(this);

    @Override
    public void finish() {
        // The activity is finished first and a route may follow. For example, a URL with
        // normal_activity_finish=TRUE matches case-insensitively and suppresses the route to
        // "last".
        super.finish();
        if (LaunchHelper.needLaunch(this, MainTabsActivity.class)) {
            if (isNotInNavigation() && !isNormalActivityFinish()) {    //跳转到首页
                Router.route(this, "last");
                LOG.debug("start from push，back to main activity");
            }
        }
    }

    /**
     * url上带有"normal_activity_finish=true"参数时，finish后不跳转到首页
     */
    private boolean isNormalActivityFinish() {
        return urlParams != null && "true".equalsIgnoreCase(urlParams.get("normal_activity_finish"));
    }

    private boolean isNotInNavigation() {
        return !NavigationState.isInNavigation();
    }

    public void refresh() {
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void dispatchOriginalTouchEvent(MotionEvent ev) {
        // Calls the framework dispatch directly, bypassing this class's override, so the back
        // counter reset and the swipe-back helper are skipped.
        super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here on, back presses are ignored until onStart or onResume clears the flag.
        inBackground = true;
    }

    @Override
    public void onBackPressed() {
        getIntent();
        if (!inBackground) {
            try {
                // If the framework's back handling throws IllegalStateException, event 3015 is
                // reported for this page class and the activity is finished directly.
                super.onBackPressed();
            } catch (IllegalStateException exception) {
                commitBackFailedEvent();
                finish();
            }
        }
    }

    /**
     * 返回键处理失败时上报事件
     */
    private void commitBackFailedEvent() {
        WDUT.commitEvent(new UTEvent.Builder().setPage(this.getClass().getName()).setEventId(3015));
    }
}
