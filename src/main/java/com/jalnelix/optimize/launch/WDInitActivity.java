/*
 * Holds back the launch of a requested screen until app initialization has finished, then re-sends
 * its own incoming intent. onCreate forces the launch theme, may run the pre-init listener, and
 * calls awaitInitialization. That method either starts the target at once or registers
 * InitializeFinishedReceiver and sends an intercept broadcast. When the receiver gets the finished
 * action it posts startTargetPage to the decor view, and any other action triggers
 * WDInitHelper.restart. startTargetPage sends the intent either to the configured main activity as
 * an outer-chain launch or straight to startActivity, and onStop finishes the activity if it is
 * not already finishing.
 */
package com.jalnelix.optimize.launch;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.optimize.R;
import com.jalnelix.optimize.launch.util.IntentChecker;

/**
 * 优化：先等待各项初始化完成，再启动目标页面
 */

public class WDInitActivity extends AppCompatActivity implements IForbidPage {

    /** 接收初始化完成的广播监听 */
    private InitializeFinishedReceiver finishedReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WDInitHelper.e("======> WDInitActivity onCreate");
        // The theme is set before super.onCreate so the launch style is in place when the window
        // is created; the setTheme override below ignores its argument in any case.
        setTheme(R.style.AppTheme_Optimize_Launch);

        // 允许内容延伸到刘海区域
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Zero animation ids suppress the enter transition, so this interim screen appears without
        // animation.
        overridePendingTransition(0, 0);

        super.onCreate(savedInstanceState);

        // 假如业务初始化还没执行则执行
        if (!WDInitConfig.getInstance().isAutoLaunch())
            WDInitConfig.getInstance().getLaunchListener().onPreInitActivity(this);

        //等待初始化完成
        awaitInitialization();
    }

    @Override
    protected void onDestroy()
    {
        WDInitHelper.e("======> WDInitActivity onDestroy");
        if (finishedReceiver != null)
        {
            LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(finishedReceiver);
            finishedReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void setTheme(int resId){
        super.setTheme(R.style.AppTheme_Optimize_Launch);// 始终强制使用启动主题
    }

    /**
     * Reads the dispatcher's finished flag once. If initialization is not finished, the receiver
     * is stored in the field before registration so that startTargetPage and onDestroy can
     * unregister it. The intercept broadcast is sent only after the receiver is registered.
     */
    private void awaitInitialization()
    {
        boolean initFinished = WDInitDispatcher.getInstance().isInitFinished();
        WDInitHelper.e("======> WDInitActivity await run, initFinished:" + initFinished);

        if (initFinished) // 判断初始化是否已经完成
            startTargetPage();
        else //没有就注册广播接收器，等待初始化完成
        {
            finishedReceiver = new InitializeFinishedReceiver();
            InitBroadcaster.registerInitFinishedReceiver(getApplication(), finishedReceiver);//注册广播接收器
            InitBroadcaster.sendInitIntercept(getApplication());
        }
    }

    /**
     * Posting to the decor view defers startTargetPage to a later main-thread message, so it runs
     * after the receiver's onReceive call has returned.
     */
    private void startTargetPageDeferred()
    {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run()
            {
                startTargetPage();
            }
        });
    }

    /**
     * Relaunches this activity's own incoming intent toward its real target. A null intent, or one
     * that no activity can resolve, leads to WDInitHelper.restart instead of a launch.
     */
    private void startTargetPage()
    {
        Intent intent = getIntent();
        if (intent == null) {
            WDInitHelper.e("======> WDInitActivity startTargetPage");
            WDInitHelper.restart(this);
            return;
        }

        // A component that names a package pins the intent to that package. Otherwise the intent
        // is pinned to this app, so an intent with no component resolves only among this app's
        // activities.
        ComponentName componentName = intent.getComponent();
        if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName()))
            intent.setPackage(intent.getComponent().getPackageName());
        else
            intent.setPackage(getPackageName());

        // setFlags replaces every existing flag rather than adding to them; NEW_TASK together with
        // MULTIPLE_TASK lets the target start in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (!IntentChecker.isIntentAvailable(this, intent))
        {
            WDInitHelper.e("======> WDInitActivity isIntentAvailable restart");
            WDInitHelper.restart(this);
            return;
        }

        if (finishedReceiver != null)
        {
            WDInitHelper.e("======> WDInitActivity unregisterReceiver");
            LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(finishedReceiver);
        }

        // Outer-chain routing applies only when all four hold: a main activity class is
        // configured, its extra categories include the outer-chain category, the intent is not a
        // launcher MAIN intent, and it carries a data URI. For example, a VIEW intent carrying a
        // link goes to the main activity, while a home-screen launch goes straight through.
        if (isOuterChainSplashEnabled() && !isLauncherIntent(intent) && intent.getData() != null) // 判断是不是要执行外链Splash跳转
        {
            try
            {
                //外链跳转到Splash
                WDInitHelper.e("======> WDInitActivity is outer chain ,so to Splash " + intent.getData());

                // Builds a launcher-style MAIN intent to the configured main activity, tagged with
                // the outer-chain category and carrying over the original extras and data URI.
                Intent toSplash = new Intent();
                toSplash.setClass(this, WDInitConfig.getInstance().getMainActivityClass());
                toSplash.addCategory(Intent.CATEGORY_LAUNCHER);
                toSplash.addCategory("category_outer_chain");
                toSplash.setAction(Intent.ACTION_MAIN);
                if (intent.getExtras() != null)
                    toSplash.putExtras(intent.getExtras());

                toSplash.setData(intent.getData());
                startActivity(toSplash);
                // On this branch the activity finishes right after the launch; if an exception is
                // thrown it stays open until onStop finishes it.
                finish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            WDInitHelper.e("======> WDInitActivity is not outer chain");
            startActivity(intent);//直接启动
        }
        overridePendingTransition(0, 0);
    }

    /** 是否是Launcher的Intent */
    private boolean isLauncherIntent(Intent intent)
    {
        if (intent == null)
            return false;

        // Both conditions are needed, the LAUNCHER category and the MAIN action; a null category
        // set counts as not a launcher intent.
        return (intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction()));
    }

    private boolean isOuterChainSplashEnabled()
    {
        return (WDInitConfig.getInstance().getMainActivityClass() != null && WDInitConfig.getInstance().extraCategories != null && WDInitConfig.getInstance().extraCategories.contains(WDInitConfig.CATEGORY_OUTER_CHAIN));
    }

    private final class InitializeFinishedReceiver extends BroadcastReceiver
    {
        /**
         * Only the first broadcast delivered to this receiver instance starts the target or
         * restarts; later deliveries are only logged.
         */
        private boolean received = false;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            WDInitHelper.e("======> InitializeFinishedReceiver onReceive: " + intent.getAction());
            if (!received)
            {
                received = true;

                //初始化完成后启动目标页面
                if ("com.jalnelix.optimize.action.INITIALIZE_FINISHED".equals(intent.getAction()))
                {
                    WDInitHelper.e("======> InitializeFinishedReceiver onReceive startTargetPage");
                    startTargetPageDeferred();
                }
                else
                {
                    WDInitHelper.e("======> InitializeFinishedReceiver onReceive restart");
                    WDInitHelper.restart(context);
                }
            }
            else
            {
                WDInitHelper.e("======> InitializeFinishedReceiver isReceived: " + "true");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        WDInitHelper.e("======> WDInitActivity onStop");

        // Finishing on stop means that leaving this screen during the wait, for example by
        // pressing Home, removes it instead of keeping it on the back stack.
        if (!isFinishing()) {
            WDInitHelper.e("======> WDInitActivity onStop finish");
            finish();
        }
    }

    /**
     * Returning true without calling super consumes every key, including Back, so the user cannot
     * leave before the target starts.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true; //拦截所有按键
    }
}
