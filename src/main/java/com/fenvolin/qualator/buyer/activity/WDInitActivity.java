/*
 * Brand launch screen that waits for app start-up and then hands the launch intent on. onCreate
 * either sends a copy of the launch intent to WDRecoveryActivity when FastAppHook reports a
 * redirect, or shows the brand layout, attaches to DialogStateHolder and subscribes to
 * FastAppControllerReflect. When onStartAppSuccess is called it rewrites the intent, starts it,
 * and finishes with no animation. onDestroy undoes the attach and subscription only when they were
 * made, and markInterceptBack switches whether back is swallowed.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.application.FastAppControllerReflect;
import com.fenvolin.qualator.buyer.application.FastAppStartListener;
import com.fenvolin.qualator.buyer.application.fastapp.hook.FastAppHook;
import com.fenvolin.qualator.buyer.dialog.BackInterceptable;
import com.fenvolin.qualator.buyer.dialog.DialogStateHolder;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;

import java.lang.reflect.Field;

public class WDInitActivity extends AppCompatActivity implements FastAppStartListener, BackInterceptable , IForbidPage {

    /**
     * Set only after attaching and subscribing, so an instance that went down the recovery path
     * skips the cleanup in onDestroy.
     */
    private boolean subscribed;

    /* 是否拦截返回键，默认拦截 */
    boolean backKeyBlocked = true;

    @Override
    public void setTheme(int resId) {
        // The requested resId is ignored; the brand launch theme is always applied.
        super.setTheme(R.style.AppTheme_Brand_Launch);
    }

    // 覆盖返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is passed to the superclass only when markInterceptBack has set blocking off; every
        // other key is consumed whatever the flag says.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!backKeyBlocked){
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Brand_Launch);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // The recovery path returns before setContentView and subscribing, leaving subscribed
        // false.
        if (FastAppHook.hasRedirectedInitActivity(this)) {
            Intent recoveryIntent = new Intent(this, WDRecoveryActivity.class);
            Intent targetIntent = new Intent(getIntent());
            recoveryIntent.putExtra("com.fenvolin.qualator.buyer.recovery.TARGET", targetIntent);
            startActivity(recoveryIntent);
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        setContentView(R.layout.activity_init_brand);
        DialogStateHolder.DialogState.INSTANCE.attachActivity(this);
        subscribed = true;
        FastAppControllerReflect.subscribe(this);
    }

    /**
     * 7.0 ~ 8.1 上 super.onResume() 可能抛出 IllegalArgumentException，
     * 此时通过反射把 mCalled 置为 true，避免生命周期校验失败
     */
    @Override
    protected void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && Build.VERSION.SDK_INT >Build.VERSION_CODES.M ) {
            try {
                super.onResume();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                try {
                    Field mCalled = Activity.class.getDeclaredField("mCalled");
                    mCalled.setAccessible(true);
                    mCalled.set(WDInitActivity.this, true);
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            }

        } else {
            super.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only for an instance that subscribed in onCreate.
        if (subscribed) {
            DialogStateHolder.DialogState.INSTANCE.clearActivity();
            FastAppControllerReflect.unSubscribe(this);
        }
    }

    @Override
    public void onStartAppSuccess(boolean isSuccess) {
        //初始化成功
        Log.d("BRAND_SPLASH", "WDInitActivity init done, jump to SplashActivity");
        // The isSuccess argument is not read; any call hands off the launch.
        WDUT.onPageShow(this);
        // 获取启动意图
        Intent intent = getIntent();
        ComponentName target = intent.getComponent();
        // The intent is pinned to its target component's package, or to this app's package when
        // that is missing.
        if (target != null && !TextUtils.isEmpty(target.getPackageName())) {
            // 如果原意图组件存在，可以指定包名
            intent.setPackage(target.getPackageName());
        } else {
            // 如果无法获取原包名，可以指定为当前包名
            intent.setPackage(getPackageName());
        }

        // When this activity was the explicit target, a new explicit SplashActivity intent with
        // NEW_TASK is built; launch data is marked with "category_outer_chain", and extras and the
        // brought-to-front flag are carried over.
        if (target != null && target.getClassName().equals(this.getClass().getName())) {
            // 构建启动SplashActivity的显式意图
            Intent targetIntent = new Intent(this, SplashActivity.class);
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 检查原意图是否包含需要传递的深度链接数据
            if (intent.getData() != null) {
                targetIntent.addCategory("category_outer_chain");
                targetIntent.setData(intent.getData());
            }
            // 将原意图中的额外数据传递给 SplashActivity
            if (intent.getExtras() != null) {
                targetIntent.putExtras(intent.getExtras());
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                targetIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            intent = targetIntent;
        } else {
            // Any other target receives the original intent with all of its flags cleared.
            intent.setFlags(0);
        }
        // 启动SplashActivity
        startActivity(intent);
        // Finishing right after startActivity, with no transition, keeps this screen out of the
        // back stack.
        finish();
        overridePendingTransition(0, 0);
        WDUT.onPageHide(this);
    }

    @Override
    public void markInterceptBack(boolean status) {
        // Called through BackInterceptable; true keeps back swallowed and false lets onKeyDown
        // pass it on.
        backKeyBlocked = status;
    }
}
