/*
 * Base activity for MVP screens that reads parameters from the launch URI on create and on each
 * new intent. It copies the "spm" value into the intent's extras and can start a splash screen
 * when the URI asks for one. Between onStart and onStop it marks itself active, observes login
 * status and runs an analytics session. For its whole life it listens for a local exit broadcast.
 * A flag set by onSaveInstanceState makes back presses be ignored until the next start or resume.
 */
package com.jalnelix.android.wdb.business.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.geili.fenvolin.flurry.android.FlurryAgent;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.handler.ResponseError;
import com.fenvolin.util.Urls;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.android.lib.mvp.AuthMvpActivity;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.sybeza.IPageNameView;
import com.jalnelix.android.wdb.business.common.window.WindowDecorHelper;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;

public abstract class BaseMVPActivity<V extends MvpView, P extends MvpPresenter<V>> extends AuthMvpActivity<V, P> implements LoginStatusNotificationCenter.LoginStatusObserver, IPageNameView {

    protected static final Logger logger = LogUtil.getLogger();
    protected static final String SPM = "spm";
    public static final String TAG_JUMP_FROM_PUSH = "jump_from_push";
    public static final String ACTION_EXIT_APP = "com.fenvolin.qualator.buyer.exit_app";
    /**
     * True only between onStart and onStop; read through isActive.
     */
    private boolean mActive = false;
    /**
     * Replaced by the parsed URI parameters whenever an intent carries a non-empty data URI, and
     * otherwise left as it was; the parser result may be null, which later code checks for.
     */
    protected ArrayMap<String, String> mParams = new ArrayMap<>();
    /**
     * Set once state is saved and cleared again in onCreate, onStart and onResume; onBackPressed
     * does nothing while it is set.
     */
    private boolean mStateSaved;

    /** The parameters of the launch URI; null when it had none. */
    public ArrayMap<String, String> getArrayParams() {
        return mParams;
    }

    protected View.OnClickListener mBackListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            finish();
        }

    };

    /**
     * Subclasses return true to get a transparent status bar and content that does not fit system
     * windows.
     */
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStateSaved = false;
        // Parameters are parsed before the window setup and registrations, so subclasses can read
        // mParams right after super.onCreate.
        initParamAndFragment(getIntent());
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (isFullScreen()) {
            WDBStatusBarUtils.transparentStatusBar(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView()
                        .findViewById(android.R.id.content).setFitsSystemWindows(false);
            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseMVPActivity.ACTION_EXIT_APP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Paired with the unregister in onDestroy, so the exit broadcast reaches the activity even
        // while it is stopped.
        getLocalBroadcastManager().registerReceiver(mBaseReceiver, filter);
        // This login flag lasts from create to destroy, while the observer itself is added in
        // onStart and removed in onStop.
        LoginStatusNotificationCenter.getInstance().registerLoginStatusFlag(this);
    }

    public <T extends View> T findView(@IdRes int resId) {
        View view = findViewById(resId);
        // The cast is unchecked and erased, so asking for the wrong view type fails with
        // ClassCastException in the caller, not here.
        return view == null ? null : (T) view;
    }

    public <T extends View> T findView(View rootView, @IdRes int resId) {
        // A null root falls back to searching the activity's own content.
        return rootView == null ? findView(resId) : (T) rootView.findViewById(resId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout's root must be a ViewGroup or the cast throws; it is inflated without a
        // parent and then set as the content view.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(contentView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initParamAndFragment(intent);

    }

    protected void initParamAndFragment(Intent intent) {
        String url = getUrl(intent);
        if (!TextUtils.isEmpty(url)) {
            // Only the URI's query parameters are kept; a later intent with a URI replaces the
            // whole map.
            mParams = Urls.getEncodeParams(url, true);
            putParamsToIntent();
            if (mParams != null && mParams.containsKey("isShowSplash")) {
                // Only the key's presence is checked here; the splash screen starts only when its
                // value is "1".
                toSplashActivity();
            }
        }
    }

    private void toSplashActivity() {
        if ("1".equals(mParams.get("isShowSplash"))) {
            Intent mIntent = new Intent();
            mIntent.setData(Uri.parse("weidianbuyer://wdb/splash"));
            mIntent.putExtra("isShowSplash", "1");
            // Passes the current launch URI to the splash screen as the "data" extra; SINGLE_TOP
            // reuses an instance already at the top of the task.
            mIntent.putExtra("data", getIntent().getData());
            mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(mIntent);
        }
    }
    /**
     * 把参数放到intent
     */
    private void putParamsToIntent() {
        try {
            // An empty spm value is not copied; any exception is printed and swallowed, so
            // parameter parsing never stops onCreate.
            if (mParams != null && mParams.containsKey(SPM)) {
                String val = mParams.get(SPM);
                if (!TextUtils.isEmpty(val)) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        intent.putExtra(BaseMVPActivity.SPM, val);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得url
     */
    protected String getUrl(Intent intent) {
        // Null when either the intent or its data URI is missing.
        String url = null;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                url = uri.toString();
            }
        }
        return url;
    }

    protected String getPath(Intent intent) {
        String url = getUrl(intent);
        if (!TextUtils.isEmpty(url)) {
            return Urls.getPath(url);
        }
        return null;
    }

    public boolean isActive() {
        return mActive;
    }

    @Override
    protected void onStart() {
        // Set before super.onStart, so code that runs during the super call already sees the
        // activity as active.
        mActive = true;
        super.onStart();
        mStateSaved = false;
        LoginStatusNotificationCenter.getInstance().registerObserver(this);
        // Pulls the current status at once, so a change made while the activity was stopped still
        // reaches changeLoginStatusNotify.
        observe(LoginStatusNotificationCenter.getInstance().pullLoginStatus(this));
        WindowDecorHelper.adjustDecorView(getWindow().getDecorView());

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStateSaved = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActive = false;
        LoginStatusNotificationCenter.getInstance().unRegisterObserver(this);

        // Closes the analytics session opened in onStart.
        FlurryAgent.onEndSession(this);
    }

    protected LocalBroadcastManager getLocalBroadcastManager() {
        return LocalBroadcastManager.getInstance(getApplication());
    }

    @Override
    protected void onDestroy() {
        // The try also covers super.onDestroy, so an exception from unregistering or from the
        // cache clear is logged and swallowed, not thrown.
        try {
            LoginStatusNotificationCenter.getInstance().unRegisterLoginStatusFlag(this);
            getLocalBroadcastManager().unregisterReceiver(mBaseReceiver);
            if (Fresco.hasBeenInitialized()) {
                // Memory caches are cleared each time an activity is destroyed, and only once
                // Fresco has been initialized.
                Fresco.getImagePipeline().clearMemoryCaches();
            }
            super.onDestroy();
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
    }

    protected void onSuccess(int action, Object response) {
    }

    protected void onFail(int action, ResponseError error) {

    }

    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
    }

    public void backUp() {

    }

    @Override
    public void observe(LoginStatusNotificationCenter.STATUS status) {
        // Null and NONE are dropped, so subclasses only see real status values.
        if (status != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            changeLoginStatusNotify(status);
        }
    }

    private BroadcastReceiver mBaseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_EXIT_APP.equals(intent.getAction())) {
                // The exit broadcast sends the whole task to the background and does not finish
                // the activity.
                moveTaskToBack(true);
            }
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mStateSaved = true;
    }

    @Override
    public void onBackPressed() {
        getIntent();
        // Once state is saved, a back press could pop fragments that are already saved, so it is
        // ignored until the next start or resume.
        if (mStateSaved) {
            return;
        }
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            // If the normal back handling still throws, the failure is reported with the class
            // name and the activity is simply finished.
            commitEvent();
            finish();
        }
    }

    /**
     * 返回键处理异常时上报UT事件
     */
    private void commitEvent() {
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1(getClass().getName()).setEventId(3015));
    }

    public String getTrickPageName() {
        return getSPM();
    }

    private String spm = null;

    private String getSPM() {
        // The page name is looked up once and cached; an empty result is looked up again on each
        // call.
        if(TextUtils.isEmpty(spm)) {
            spm = WDUT.getPageName(this);
        }
        return spm;
    }
}
