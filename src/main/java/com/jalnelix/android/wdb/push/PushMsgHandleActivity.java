/*
 * Opens the destination of a tapped push notification, then closes itself. onCreate reads the
 * jumpInfo payload, gives its route_data a scheme when it has none, and navigates with push-wake
 * extras. It falls back to the home page when a non-web route fails, and reports the click for the
 * channel type stored in the payload. With nothing to route it closes at once; otherwise it
 * finishes half a second after it stops.
 */
package com.jalnelix.android.wdb.push;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.compat.permission.FixUtil;
import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.jump.WXEnvJumpManager;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.net.URI;

import org.json.JSONObject;

/**
 * @Desc 统一处理推送点击跳转
 */
public class PushMsgHandleActivity extends FragmentActivity {
    /**
     * Null is checked first because Enum.valueOf throws NullPointerException for it; unknown names
     * throw IllegalArgumentException, which becomes false.
     */
    public static <E extends Enum<E>> boolean isValidEnum(Class<E> enumClass, String enumName) {
        if (enumName == null) {
            return false;
        }
        try {
            Enum.valueOf(enumClass, enumName);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, where API 26 checks the requested orientation of translucent
        // or floating activities.
        fixApiVersion26();
        super.onCreate(savedInstanceState);
        LogUtil.getLogger().d("======> PushMsgHandleActivity onCreate");
        // Suppresses the entry animation so the hop through this page is not seen.
        overridePendingTransition(0, 0);
        Intent data = getIntent();
        if (data != null) {
            String msg = data.getStringExtra("jumpInfo");
            // Any routing failure is printed and swallowed; the page then closes only through the
            // delayed finish after onStop.
            try {
                handlePushData(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.getLogger().d("======> PushMsgHandleActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.getLogger().d("======> PushMsgHandleActivity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.getLogger().d("======> PushMsgHandleActivity onStop");
        //延迟关闭当前页面
        Handler handler = new Handler(Looper.getMainLooper());
        // The target screen starts first, and this page closes half a second after it is hidden
        // rather than inside onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.getLogger().d("======> PushMsgHandleActivity onDestroy");
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26, translucent or floating pages drop orientation requests instead of passing
        // them on.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && FixUtil.isTranslucentOrFloating(this)) {
            Log.d("WDPermissionActivity", "fix android 8.0 Activity setRequestedOrientation ");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void fixApiVersion26() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (FixUtil.isTranslucentOrFloating(this)) {
                boolean fixOrientation = FixUtil.fixOrientation(this);
                Log.d("WDPermissionActivity", "fix android 8.0 Activity onCreate result = " + fixOrientation);
            }
        }
    }

    private void handlePushData(String msgStr) {
        if (TextUtils.isEmpty(msgStr)) {
            finish();
            return;
        }
        PushData pushData = FastJsonUtil.fromJson(msgStr, PushData.class);
        // Without route_data the page just closes, and no click is reported.
        if (pushData != null && !TextUtils.isEmpty(pushData.route_data)) {
            String url = pushData.route_data;
            //处理不带schema的route_data
            try {
                URI uri = URI.create(url.trim());
                if (uri.getScheme() == null) {
                    url = "weidianbuyer://" + url;
                }
            } catch (Exception e) {
                LogUtil.getLogger().w(e.getMessage(), e);
                //如果url是http或https，这两要保留
                //其余情况都加上weidianbuyer://
                if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("weidianbuyer"))) {
                    url = "weidianbuyer://" + url;
                }
            }

            LogUtil.getLogger().d("======> PushMsgHandleActivity handlePush：" + url);
            WXEnvJumpManager.clearClipIfNeed(this);
            Bundle bundle = new Bundle();
            // pushWake marks the navigation as coming from a push, and wt_spoor carries the
            // payload's wt value.
            bundle.putInt("pushWake", 1);
            bundle.putString("wt_spoor", pushData.wt);
            if (!Nav.from(this).withExtras(bundle).toUri(url)) {
                // Only non-web URLs fall back to the home page when routing fails; a failed http
                // or https URL gets no fallback.
                if (!(url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https"))) {
                    //路由失败 跳首页
                    WDBRoute.home(this, "follow");
                }
            }
            //上传Push点击事件
            reportPushClicked(msgStr);
        } else {
            finish();
        }
    }

    /**
     * Reads the pushType NotificationAgent added; a missing or unknown name falls back to
     * GETUI_PLUS. Errors are only logged, and navigation has already happened.
     */
    private void reportPushClicked(String msgStr) {
        try {
            JSONObject jsonObject = new JSONObject(msgStr);
            PushConstants.PushType pushType = null;
            if (isValidEnum(PushConstants.PushType.class, jsonObject.optString("pushType"))) {
                pushType = PushConstants.PushType.valueOf(jsonObject.optString("pushType"));
            }
            if (pushType == null) {
                pushType = PushConstants.PushType.GETUI_PLUS;
            }
            KDPushManager.getInstance(this).notifyOnPushMessageClicked(pushType, msgStr);
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
    }

    @Override
    public void finish() {
        LogUtil.getLogger().d("======> PushMsgHandleActivity finish");
        // Every finish path, including the delayed one, suppresses the exit animation.
        overridePendingTransition(0, 0);
        super.finish();
    }
}
