/*
 * Base for buyer app screens. It parses the launching intent's data URI into query params and a
 * base URL, and registers an exit broadcast receiver and a login status listener. It wraps the
 * content layout in a BackGestureView and routes request results to empty hooks for subclasses.
 * Static fields shared by every instance track when the app goes to the background. When the same
 * page comes back, onResume reports a return-from-background event. Subclasses override the empty
 * hooks for results, login status, list events and gestures.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.internal.util.Predicate;
import com.geili.fenvolin.flurry.android.FlurryAgent;
import com.fenvolin.lib.event.ReportEvent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.error.NetError;
import com.fenvolin.url.UrlUtil;
import com.fenvolin.qualator.buyer.check.IntentChecker;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.session.SessionManager;
import com.fenvolin.qualator.buyer.stat.StatReporter;
import com.fenvolin.qualator.buyer.util.AppLogs;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.ListEvent;
import com.fenvolin.qualator.buyer.util.LocalPrefs;
import com.fenvolin.qualator.buyer.util.ViewCompatUtil;
import com.fenvolin.qualator.buyer.view.BackGestureView;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;

/**
 * Activity的基类
 */
public abstract class BaseActivity extends FragmentActivity implements LoginStatusNotificationCenter.LoginStatusListener {

    public static final Logger logger = AppLogs.getLogger();
    public String enterFrom;

    /**
     * Null until an intent with a non-empty data URI arrives; a later intent without one leaves
     * the old values in place.
     */
    protected ArrayMap<String, String> urlParams;
    protected String sourceUrl;
    /**
     * True between onStart and onStop.
     */
    private boolean started = false;
    /**
     * Bound to this page in onResume and unbound in onPause.
     */
    protected Handler handler = new ActivityRequestHandler();
    protected String requestId;
    protected View.OnClickListener backClickListener = new BackClickListener(this);
    /**
     * Listens for the exit_app action on the app-wide local broadcast manager from onCreate until
     * onDestroy.
     */
    private BroadcastReceiver exitReceiver = new ExitReceiver(this);

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(this.getIntent());
        // requestWindowFeature has to come before setContentView, so it stays in onCreate ahead of
        // any content being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent startIntent = getIntent();
        // finish does not return from onCreate, so the receiver and listener below are still
        // registered, matching the unregister calls in onDestroy.
        if(!IntentChecker.isValid(startIntent)){
            finish();
        }
        if(startIntent != null){
            requestId = startIntent.getStringExtra("reqID");
            enterFrom = startIntent.getStringExtra("enter_from");
        }

        IntentFilter exitIntentFilter = new IntentFilter();
        exitIntentFilter.addAction("com.fenvolin.qualator.buyer.exit_app");
        exitIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        getBroadcastManager().registerReceiver(exitReceiver,exitIntentFilter);
        // Clearing the shared hash means a newly created page does not fire the
        // return-from-background report meant for a page stopped earlier.
        backgroundTaskHash = -1;
        LoginStatusNotificationCenter.getInstance().register(this);
    }

    @Override
    public void setContentView(int contentResId){
        // The layout is inflated with no parent and placed in a BackGestureView filling the
        // screen. The final call uses the View overload, so it does not recurse into this method.
        ViewGroup parentView = (ViewGroup)LayoutInflater.from(this).inflate(contentResId, null);
        BackGestureView gestureView = new BackGestureView(this);
        gestureView.addView(parentView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        if(shouldBackGesture()){
            gestureView.setListener(new GestureCallback());
        }
        setContentView(gestureView);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not call setIntent, so getIntent still returns the original intent, and
        // applySpm writes "spm" onto that one.
        parseIntent(intent);
        if(intent != null){
            requestId = intent.getStringExtra("reqID");
            enterFrom = intent.getStringExtra("enter_from");
        }
    }

    private void parseIntent(Intent intent) {
        String url = getUriString(intent);
        if (!TextUtils.isEmpty(url)) {
            urlParams = UrlUtil.parseParams(url);
            sourceUrl = UrlUtil.getBaseUrl(url);
            applySpm();
        }
    }

    /**
     * Copies a non-empty "spm" URL parameter into the activity intent's extras, so later readers
     * of getIntent see it.
     */
    private void applySpm(){
        try {
            if (urlParams != null && urlParams.containsKey("spm")) {
                String val = urlParams.get("spm");
                if (!TextUtils.isEmpty(val)) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra("spm", val);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null intent or one without data.
     */
    protected String getUriString(Intent intent){
        String result = null;
        if(intent!=null){
            Uri uri = intent.getData();
            if(uri!=null){
                result = uri.toString();
            }
        }
        return result;
    }

    protected String getUriParam(Intent intent){
        String uri = getUriString(intent);
        String result = null;
        if(!TextUtils.isEmpty(uri)){
            // Only reached for a non-empty URI; otherwise null is returned.
            result = UrlUtil.getParam(uri);
        }
        return result;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch resets the shared back counter to 0.
        AppUtil.BACK_COUNT = 0;
        return super.dispatchTouchEvent(ev);
    }

    public boolean isStarted(){
        return started;
    }

    @Override
    protected void onStart() {
        started = true;
        super.onStart();
        LoginStatusNotificationCenter.getInstance().activate(this);
        //刷新一下状态
        onLoginStatusChanged(LoginStatusNotificationCenter.getInstance().getStatus(this));
        ViewCompatUtil.fix4182(getWindow().getDecorView());
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    /**
     * Shared by all instances. It holds the hashCode of the page stopped while the app went to the
     * background, and -1 otherwise. wasBackgrounded is set in that same case and cleared by the
     * next resume of any page.
     */
    private static long backgroundTaskHash = -1;
    private static boolean wasBackgrounded = false;

    @Override
    protected void onResume() {
        super.onResume();
        ((RequestHandler) handler).bindTarget(this);
        LocalPrefs.putLong(this, "last_used", System.currentTimeMillis());
        //同一页面从后台切回时上报打开事件
        if(backgroundTaskHash == hashCode()){
            ReportEvent loggerEvent = new ReportEvent();
            loggerEvent.setAction("open");
            loggerEvent.setType("backProcess");
            loggerEvent.setPage("");
            loggerEvent.setArgs("");
            StatReporter.report(loggerEvent);
        }
        backgroundTaskHash = -1;
        if(wasBackgrounded){
            wasBackgrounded = false;
            AppUtil.onForeground(this);
        }
        SessionManager.setActive(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        LoginStatusNotificationCenter.getInstance().deactivate(this);
        FlurryAgent.onEndSession(this);
        // If the app is still in the foreground, another page has covered this one, so no
        // background state is recorded.
        if(AppUtil.isAppOnForeground(this)){
            backgroundTaskHash = -1;
        }
        else{
            backgroundTaskHash = hashCode();
            wasBackgrounded = true;
            AppUtil.onBackground();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((RequestHandler) handler).unbindTarget();
    }


    protected LocalBroadcastManager getBroadcastManager(){
        return AppUtil.getLocalBroadcastManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginStatusNotificationCenter.getInstance().unregister(this);
        getBroadcastManager().unregisterReceiver(exitReceiver);
    }

    /**
     * Called by ActivityRequestHandler only while a target is bound and not finishing.
     */
    protected void onRequestSuccess(int reqId, Object result){

    }

    protected void onRequestFail(int reqId, NetError error){

    }

    /**
     * A list that this page shows changed elsewhere (ListEvent); a page with such a list loads it
     * again.
     */
    protected void onListEvent(ListEvent event){

    }

    @Override
    public void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        // Subclasses see only real status values through handleLoginStatus.
        if(status == null || status == LoginStatusNotificationCenter.STATUS.NONE){
            return;
        }
        handleLoginStatus(status);
    }

    protected void handleLoginStatus(LoginStatusNotificationCenter.STATUS status){

    }

    public void executeRequest(AbsBusinessRequest request){
        if(request != null){
            request.execute();
        }
    }

    @Override
    public void finish() {
        // After finishing, a page opened from a push into its own task, or by a browsable link,
        // starts MainTabsActivity. SINGLE_TOP with CLEAR_TOP reuses an existing main tabs instance
        // and clears activities above it.
        super.finish();
        if (isJumpFromPush() || isBrowsableIntent(getIntent())) {
            Intent intent = new Intent(this, MainTabsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            logger.debug("start from push，back to main activity");
        }
    }

    public boolean isBrowsableIntent(Intent intent){
        // True only for an intent that has data and carries CATEGORY_BROWSABLE.
        return intent != null && intent.getData() != null && intent.hasCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * A static class holds no implicit reference to a page; it reaches one only through getTarget,
     * and skips pages that are finishing.
     */
    private static class ActivityRequestHandler extends RequestHandler<BaseActivity>{

        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        protected void onSuccess(int reqId, Object result) {
            super.onSuccess(reqId, result);
            if(getTarget() != null && !getTarget().isFinishing()){
                getTarget().onRequestSuccess(reqId, result);
            }
        }

        @Override
        protected void onFail(int reqId, NetError error) {
            super.onFail(reqId, error);
            if(getTarget() != null && !getTarget().isFinishing()){
                getTarget().onRequestFail(reqId, error);
            }
        }
    }

    public void onTopHook(){

    }

    /**
     * Returning false leaves the gesture view without a listener, so swipes do nothing.
     */
    public boolean shouldBackGesture(){
        return true;
    }

    /** Hands the gesture view's swipes to this page's gesture methods. */
    private class GestureCallback implements BackGestureView.SwipeCallback {
        @Override
        public void onBack() {
            onGestureBack();
        }

        @Override
        public void onForward() {
        }

        @Override
        public boolean canGoBack(MotionEvent event) {
            // onGestureStart runs each time a back swipe is checked, before onGestureTouch
            // decides; by default back is allowed and forward is refused.
            onGestureStart();
            return onGestureTouch(event);
        }

        @Override
        public boolean canGoForward(MotionEvent event) {
            return onGestureMove(event);
        }
    }

    public void onGestureBack(){
        // Goes through finish, so the push and link redirect there applies to gesture backs too.
        finish();
        logger.debug("obtain gesture back");
    }

    public void onGestureStart(){

    }

    public boolean onGestureTouch(MotionEvent event) {
        return true;
    }

    public boolean onGestureMove(MotionEvent event) {
        return false;
    }

    protected boolean isJumpFromPush() {
        Intent intent = getIntent();
        boolean isFromMain = false;
        // True only if the intent has jump_from_push set, the top task's base activity name does
        // not contain MainTabsActivity, and that task holds exactly one activity. Example: a push
        // opens this page in a fresh task, so its base is this page and the count is 1, which
        // gives true.
        if (intent != null && intent.getBooleanExtra("jump_from_push", false)) {
            final ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName topComponent = am.getRunningTasks(1).get(0).baseActivity;
            int runningActivityCount = am.getRunningTasks(1).get(0).numActivities;
            if (topComponent.getClassName().indexOf(MainTabsActivity.class.getSimpleName()) < 0 && runningActivityCount == 1) {
                isFromMain = true;
            }
        }
        return isFromMain;
    }

}
