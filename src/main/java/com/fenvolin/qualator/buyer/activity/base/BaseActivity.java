/*
 * Base screen class that, on creation, turns the query string of the intent's data URI into params
 * and lets those values override the reqID and enter_from extras. Intents that ProductUrlUtil
 * rejects are finished at once; the rest register for the exit-app local broadcast and for login
 * status callbacks, which onDestroy undoes. Lifecycle callbacks keep the started and stateSaved
 * flags and a shared background flag, and they bind the request handler to the activity only
 * between onResume and onPause, so request results reach onRequestSuccess and onRequestFail only
 * while bound and not finishing. Touches pass through the gesture tracker and swipe-back helper,
 * and finish can reopen the home tab when the main tabs screen isn't running.
 */
package com.fenvolin.qualator.buyer.activity.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.geili.fenvolin.flurry.android.FlurryAgent;
import com.fenvolin.common.UrlUtil;
import com.fenvolin.compat.permission.WDPermissionActivity;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.router.FeedEventTracker;
import com.fenvolin.qualator.buyer.router.ProductUrlUtil;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.DecorViewUtil;
import com.fenvolin.qualator.buyer.util.LocalPrefs;
import com.fenvolin.qualator.buyer.util.LogFactory;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.android.lib.ut.bean.UTEvent;
import com.jalnelix.autotrack.gesture.GestureTracker;
import com.jalnelix.optimize.launch.LaunchUtil;
import com.jalnelix.swipeback.SwipeBackDelegate;
import com.jalnelix.swipeback.helper.SwipeBackHelper;

public abstract class BaseActivity extends WDPermissionActivity implements LoginStatusNotificationCenter.LoginStatusListener, SwipeBackDelegate {

    public static final Logger logger = LogFactory.getLogger();

    /**
     * Static, so it is shared by every BaseActivity: set in onStop when the app is no longer in
     * the foreground, and cleared by the next onResume of any subclass, which then calls
     * AppUtil.onForeground once.
     */
    private static boolean wentToBackground = false;
    /**
     * True from onStart until onStop; read through isStarted.
     */
    private boolean started = false;

    /**
     * Taken from the reqID extra, then overridden by a reqID URL parameter when one is present.
     */
    protected String requestId;

    protected String enterFrom;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * 所有的请求应该统一使用基类提供的Handler
     */
    public Handler handler = new TargetRequestHandler();
    /**
     * Null until an intent with a non-empty data string is parsed. Each parse builds a new map,
     * but an intent without data leaves the previous map in place.
     */
    protected ArrayMap<String, String> params;
    protected View.OnClickListener clickListener = new BaseClickListener(this);
    private GestureTracker gestureTracker;

    /**
     * 退出应用广播监听
     */
    private BroadcastReceiver exitReceiver = new ExitAppReceiver(this);
    /**
     * Set by onSaveInstanceState and onStop and cleared by onCreate, onStart and onResume; while
     * it is true, onBackPressed does nothing.
     */
    private boolean stateSaved;

    private SwipeBackHelper swipeBackHelper;

    protected boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateSaved = false;
        // Created before any touch can arrive, because dispatchTouchEvent and onDestroy use it
        // without a null check.
        swipeBackHelper = new SwipeBackHelper(getWindow(), this);
        gestureTracker = new GestureTracker(this);
        // Runs before the validity check so that params is ready for the overrides below and for
        // subclasses after super.onCreate returns.
        parseIntentParams(getIntent());
        // Hardware volume keys adjust the media stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (isStatusBarTransparent()) {
            //虚拟按键和状态栏设置为透明
            AppUtil.makeStatusBarTransparent(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Without this the content view would be padded for the system bars, and the
                // layout would not draw under the now transparent bars.
                getWindow().getDecorView().findViewById(android.R.id.content).setFitsSystemWindows(false);
            }
        }

        Intent intent = getIntent();
        // An invalid intent finishes the screen here and skips registering the receiver and the
        // login listener.
        if (!ProductUrlUtil.isIntentValid(intent)) {
            finish();
        } else {
            if (intent != null) {
                requestId = intent.getStringExtra("reqID");
                enterFrom = intent.getStringExtra("enter_from");
            }
            // URL parameters win over extras: with a reqID extra of "a" and a URI containing
            // reqID=b, requestId ends up as "b".
            if (params != null && params.get("reqID") != null) {
                requestId = params.get("reqID");
            }
            if (params != null && params.get("enter_from") != null) {
                enterFrom = params.get("enter_from");
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fenvolin.qualator.buyer.exit_app");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Undone in onDestroy.
            getLocalBroadcastManager().registerReceiver(exitReceiver, intentFilter);
            LoginStatusNotificationCenter.getInstance().register(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent, so the root's layout_ attributes get no parent to
        // apply to. The cast requires the layout root to be a ViewGroup.
        ViewGroup layoutView = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(layoutView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // params is rebuilt only if the new intent carries data; otherwise the old map stays and
        // can still override the values read below.
        parseIntentParams(intent);
        if (intent != null) {
            // Extras come from the new intent, but applyIntentParams writes spm onto getIntent(),
            // which this method does not replace.
            requestId = intent.getStringExtra("reqID");
            enterFrom = intent.getStringExtra("enter_from");
        }
        if (params != null && params.get("reqID") != null) {
            requestId = params.get("reqID");
        }
        if (params != null && params.get("enter_from") != null) {
            enterFrom = params.get("enter_from");
        }
    }

    private void parseIntentParams(Intent intent) {
        String url = getDataString(intent);
        if (!TextUtils.isEmpty(url)) {
            // Each value is passed through ProductUrlUtil.decodeParam before it is stored.
            ArrayMap<String, String> ps = UrlUtil.parseParams(url);
            params = new ArrayMap<>();
            for (String key : ps.keySet()) {
                params.put(key, ProductUrlUtil.decodeParam(ps.get(key)));
            }
            applyIntentParams();
        }
    }

    /**
     * 应用传进来的参数
     */
    private void applyIntentParams() {
        // Copies a non-empty spm parameter into an intent extra so that code reading extras sees
        // it as well.
        if (params != null && params.containsKey("spm")) {
            try {
                String spmCnt = params.get("spm");
                if (!TextUtils.isEmpty(spmCnt)) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra("spm", spmCnt);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (params != null && params.get("reqID") != null) {
            requestId = params.get("reqID");
        }
        if (params != null && params.get("enter_from") != null) {
            enterFrom = params.get("enter_from");
        }
    }

    /**
     * Returns the full data URI as a string, or null when there is no intent or no data.
     */
    protected String getDataString(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                return data.toString();
            }
        }
        return null;
    }

    protected String getDecodedDataString(Intent intent) {
        String dataString = getDataString(intent);
        if (!TextUtils.isEmpty(dataString)) {
            // Decodes the whole URI string, not individual parameters.
            return UrlUtil.decode(dataString);
        } else {
            return null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //有点击事件就重置BACK_COUNT
        AppUtil.BACK_COUNT = 0;
        // The tracker only observes the event and does not affect dispatch.
        if (gestureTracker != null) {
            gestureTracker.onTouchEvent(ev);
        }
        // When the swipe-back helper consumes the event, normal dispatch is skipped entirely.
        return swipeBackHelper.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected void onStart() {
        // Set before super.onStart, so it already reads true during that call.
        this.started = true;
        super.onStart();
        stateSaved = false;
        LoginStatusNotificationCenter.getInstance().activate(this);
        // Pushes the current status right away, so a change that happened while stopped is handled
        // on start; onLoginStatusChanged filters out NONE.
        onLoginStatusChanged(LoginStatusNotificationCenter.getInstance().getStatus(this));
        DecorViewUtil.init(getWindow().getDecorView());
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
        ((RequestHandler) handler).bindTarget(this);
        // Stores the resume time in milliseconds.
        LocalPrefs.putLong(this, "last_used", System.currentTimeMillis());
        if (wentToBackground) {
            wentToBackground = false;
            AppUtil.onForeground(this);
        }
        if (AccountStore.needRefresh(this)) {
            AccountStore.setNeedRefresh(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stateSaved = true;
        this.started = false;
        LoginStatusNotificationCenter.getInstance().deactivate(this);
        FlurryAgent.onEndSession(this);
        // Only when no app screen is in the foreground does this stop count as the app going to
        // the background.
        if (!AppUtil.isAppOnForeground(this)) {
            wentToBackground = true;
            AppUtil.onBackground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((RequestHandler) handler).unbindTarget();
    }

    protected LocalBroadcastManager getLocalBroadcastManager() {
        return AppUtil.getLocalBroadcastManager();
    }

    @Override
    protected void onDestroy() {
        swipeBackHelper.release();
        LoginStatusNotificationCenter.getInstance().unregister(this);
        getLocalBroadcastManager().unregisterReceiver(exitReceiver);
        // An IllegalStateException from the platform's onDestroy is logged rather than crashing
        // the app.
        try {
            super.onDestroy();
        } catch (IllegalStateException e) {
            logger.error(e.getMessage(),e);
        }
    }

    protected void onRequestSuccess(int reqCode, Object result) {}

    protected void onRequestFail(int reqCode, NetError error) {}

    @Override
    public void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        // Null and NONE are filtered out, so subclasses' handleLoginStatus only sees concrete
        // states.
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            handleLoginStatus(status);
        }
    }

    protected void handleLoginStatus(LoginStatusNotificationCenter.STATUS status) {}

    public void executeRequest(AbsBusinessRequest request) {
        // A null request is silently ignored.
        if (request != null) {
            request.execute();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The check runs after super.finish. If the main tabs screen isn't running and
        // shouldBackToHome agrees, the home tab is opened so that leaving a screen opened from
        // outside, such as a push, does not exit the app.
        if (LaunchUtil.isNotRunning(this, MainTabsActivity.class)) {
            if (shouldBackToHome()) {
                FeedEventTracker.openTab(this, "home");
                logger.info("start from push，back to main activity");
            }
        }

    }

    private boolean shouldBackToHome(){
        Intent intent = getIntent();
        // True when an intent exists, extra_link_web is false, and either extra_link_type is
        // missing (default -1) or isLogining is false. For example, type 2 with isLogining true
        // gives false, and type -1 gives true.
        if (intent != null &&
                (intent.getIntExtra("extra_link_type",-1) == -1 || !intent.getBooleanExtra("isLogining", false))
                && !intent.getBooleanExtra("extra_link_web", false)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * A static nested class holds no implicit reference to an activity; it reaches one only
     * through bindTarget.
     */
    private static class TargetRequestHandler extends RequestHandler<BaseActivity> {
        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        protected void onSuccess(int seq, Object result) {
            super.onSuccess(seq, result);
            // Results are dropped when no activity is bound or the bound one is finishing.
            if (getTarget() != null && !getTarget().isFinishing()) {
                getTarget().onRequestSuccess(seq, result);
            }
        }

        @Override
        protected void onFail(int seq, NetError err) {
            super.onFail(seq, err);
            if (getTarget() != null && !getTarget().isFinishing()) {
                getTarget().onRequestFail(seq, err);
            }
        }
    }

    /**
     * Empty hook for subclasses.
     */
    public void onPageReady(){

    };

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public void dispatchSwipeTouchEvent(MotionEvent ev) {
        // Calls the platform dispatch directly, bypassing this class's override so that the swipe
        // helper doesn't handle the same event twice.
        super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (intent != null) {
            // Clearing the link type makes shouldBackToHome depend only on extra_link_web when
            // finish runs from a back press.
            intent.putExtra("extra_link_type", -1);
        }
        // After state is saved, the back press is ignored rather than risking a fragment
        // transaction.
        if (!stateSaved) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                //收集埋点
                commitExitEvent();
                finish();
            }
        }
    }

    private void commitExitEvent() {
        WDUT.commitEvent(new UTEvent.Builder().setPageName(this.getClass().getName()).setEventId(3015));
    }
}
