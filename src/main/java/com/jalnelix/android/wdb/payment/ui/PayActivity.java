/*
 * Relays a payment between a caller and the SDK's `PaymentActivity`, then finishes with no
 * transition animation. `onCreate` takes token, ct and type from a "url" query parameter in the
 * launch URI, or otherwise reads "params", token, ct and type from extras. It then starts
 * `PaymentActivity` for a result, adding the account's userId and uss. `onActivityResult` shows
 * toasts, reports success and broadcasts the result locally. URL launches get `PAY_ACTION_TO_SDK`
 * with a boolean, while other launches get `PAY_ACTION` with code and JSON, which
 * `PaymentExtendPlugin` listens for.
 */
package com.jalnelix.android.wdb.payment.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.compat.permission.FixUtil;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.nav.Nav;
import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.activity.PaymentActivity;
import com.fenvolin.payment.api.WDPayJSONResult;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.Builder;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo;
import com.jalnelix.android.lib.wdaccount.core.utils.ACCookieUtils;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.payment.Payment4Jalnelix;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.transaction.WdTransaction;
import com.vidan.android.navtomain.ActivityStore;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayActivity extends FragmentActivity {

    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_PARAMS = "params";

    /**
     * Same string as `PaymentExtendPlugin.PAY_ACTION`, so non-URL results reach the plugin's
     * receiver.
     */
    public static final String PAY_ACTION = "action_sdk_pay_result";
    public static final String PAY_ACTION_TO_SDK = "action_pay_result_to_sdk";
    public static final String PAY_SUCCESS = "pay_success";
    protected static final Logger logger = LogUtil.getLogger();
    /**
     * The two request codes separate a payment from a "getPaySDKGCTypes" query; only payments get
     * toasts and success handling.
     */
    private static int REQUEST_CODE_PAY = 100;
    private static int REQUEST_CODE_GC_TYPES = 101;


    String token = "";
    String ct = "";
    int payType = 0;
    /**
     * Set once in `onCreate`; `sendPayResult` uses it to pick the broadcast format.
     */
    private boolean launchedByUrl;
    String payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API 26 only, translucent or floating instances get their orientation fixed before
        // `super.onCreate`; the `setRequestedOrientation` override drops later requests in the
        // same case.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (FixUtil.isTranslucentOrFloating(this)) {
                boolean result = FixUtil.fixOrientation(this);
                Log.d("WDPermissionActivity", "fix android 8.0 Activity onCreate result = " + result);
            }
        }
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        Payment4Jalnelix.initPayment(this.getApplication(), "YOUR_WECHAT_APP_ID");// 将这个appid告诉统一支付，用于“微信支付”
        WDBStatusBarUtils.setLightThemeTranslucent(this, Color.WHITE, Color.BLACK);
        // Picks the SDK environment on each creation: debug builds use test, pre-release uses
        // pre-online, and everything else uses online.
        if (Builder.isDebug()) {
            Protocol.changeToTest();
        } else {
            if (Builder.isPreRelease()) {
                Protocol.changeToPreOnline();
            } else {
                Protocol.changeToOnline();
            }
        }

        // A non-empty "url" query parameter takes precedence, and extras are then ignored
        // entirely.
        launchedByUrl = !TextUtils.isEmpty(getUrlFromIntent());
        if (launchedByUrl) {
            parseUrlParams();
        } else if (getIntent() != null) {
            payParams = getIntent().getStringExtra("params");
            token = getIntent().getStringExtra("token");
            ct = getIntent().getStringExtra("ct");
            payType = getIntent().getIntExtra("type", 0);
        }
        AuthorityManager.FenvolinUserInfo info = AuthorityManager.getFenvolinUserInfo(this);
        Intent intent = new Intent(this, PaymentActivity.class);
        // Account identifiers are forwarded only when stored user info has a login response.
        if (info != null && info.loginResponse != null) {
            intent.putExtra("userId", info.loginResponse.userId);
            intent.putExtra("uss", info.loginResponse.uss);
        }
        // 0 is the default for a missing type, so it is forwarded only when set.
        if (payType != 0) {
            intent.putExtra("type", payType);
        }

        // Both token and ct must be non-empty; this pair wins over "params" when both are present.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(ct)) {
            intent.putExtra("token", token);
            intent.putExtra("ct", ct);

            syncQualatorCookies();

            startActivityForResult(intent, REQUEST_CODE_PAY);
        } else if (!TextUtils.isEmpty(payParams)) {
            intent.putExtra("params", payParams);

            // A plain substring test on the raw text: any params containing "getPaySDKGCTypes" use
            // the GC-types code and skip cookie syncing.
            boolean getPaySDKGCTypes = payParams.contains("getPaySDKGCTypes");
            // 不是获取列表，则同步cookie
            if (!getPaySDKGCTypes) {
                syncQualatorCookies();
            }
            startActivityForResult(intent, getPaySDKGCTypes ? REQUEST_CODE_GC_TYPES : REQUEST_CODE_PAY);
        } else {
            // With nothing to pay, the activity finishes and no result broadcast is sent.
            finish();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Mirrors the `onCreate` fix: on API 26, translucent or floating instances log and ignore
        // the request.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (FixUtil.isTranslucentOrFloating(this)) {
                Log.d("WDPermissionActivity", "fix android 8.0 Activity setRequestedOrientation ");
            } else {
                super.setRequestedOrientation(requestedOrientation);
            }
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * WebView中没有登录态cookie时, 用账号登录信息中的cookie同步支付sdk的cookie
     */
    private void syncQualatorCookies() {
        // The account cookie is copied only when the WebView cookie for that host is empty or
        // lacks "isLogin=true".
        String cookies = CookieManager.getInstance().getCookie("shop.example");
        if (TextUtils.isEmpty(cookies) || !cookies.contains("isLogin=true")) {
            ACLoginInfo loginInfo = ACHelper.loadLoginInfo();
            if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getCookie())) {
                ACCookieUtils.setCookies(loginInfo.getCookie());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                        Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored, but `finish` still runs for every result.
        if (requestCode == REQUEST_CODE_PAY || requestCode == REQUEST_CODE_GC_TYPES) {
            if (resultCode == RESULT_OK) {
                WDPayResult result = (WDPayResult) data.getSerializableExtra("result");
                if (requestCode == REQUEST_CODE_PAY) {
                    // 10000 triggers success handling, 99999 is silent, and any other code shows
                    // the SDK's message.
                    switch (result.resultCode) {
                        case 10000:
                            // 支付成功
                            notifyPaySuccess(result.extra);
                            break;
                        case 99999:
                            break;
                        default:
                            ToastManager.appDefaultToast(this, result.message);
                    }
                }

                // Broadcast for both request codes, so GC-types results also reach listeners.
                sendPayResult(result);
            } else {
                // Non-OK results, such as a cancel, produce only a toast and no broadcast.
                ToastManager.appDefaultToast(this, "未知错误");
            }
        }
        finish();
    }

    private void notifyPaySuccess(String extra) {
        try {
            // `extra` must be JSON containing "merchartNotifyUrl"; otherwise the exception is
            // logged and the `PAY_SUCCESS` broadcast is not sent.
            JSONObject json = new JSONObject(extra);
            String url = json.getString("merchartNotifyUrl");
            Log.e("PayActivity", "url:" + url);
            WdTransaction.getInstance().onPaySuccess(url, "weidianbuyer://wdb/follow?groupId=1", ct, token);
            Intent intent = new Intent();
            intent.setAction(PAY_SUCCESS);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
    }

    /**
     * Returns the value after "out_trade_no=" in the query. For example, "h/p?a=1&out_trade_no=42"
     * splits into "a=1" and "out_trade_no=42", and the second yields "42". Any exception is logged
     * and null is returned.
     */
    private String parseOutTradeNo(String url) {
        String out_trade_no = null;
        if (TextUtils.isEmpty(url)) {
            return out_trade_no;
        }
        String[] split;
        try {
            split = url.split("\\?");
            if (split.length > 0) {
                String[] params = split[1].split("&");
                for (int i = 0; i < params.length; i++) {
                    split = params[i].split("out_trade_no=");
                    if (split != null && split.length == 2) {
                        out_trade_no = split[1];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logger.e("myorder exception url:" + url, e);
        }
        return out_trade_no;
    }

    private void parseUrlParams() {

        String data = getUrlFromIntent();
        if (!TextUtils.isEmpty(data)) {
            // Decoded once so the nested URL, carried encoded inside the outer query, parses as a
            // `URL`.
            data = Uri.decode(data);

            URL url = null;
            try {
                url = new URL(data);
                // If parsing throws, the method returns with token and ct unchanged or only token
                // set. `onCreate` then finishes unless both are set, because extras are never read
                // on URL launches.
                token = splitQuery(url).get("token");
                ct = splitQuery(url).get("ct");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                // Parsed separately so a missing or non-numeric type keeps 0 without discarding
                // token and ct.
                payType = Integer.parseInt(splitQuery(url).get("type"));
            } catch (Exception e) {
                // type缺失或非数字时保持默认值
            }
        }
    }

    /**
     * Splits each pair at its first '=' without decoding, so "token=a=b&ct=1" gives token "a=b". A
     * repeated key keeps its last value, and a pair without '=' throws.
     */
    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(pair.substring(0, idx), pair.substring(idx + 1));
        }
        return query_pairs;
    }

    private void sendPayResult(WDPayResult result) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        int resultCode = result.resultCode;
        // Only 10000 counts as success; 99999 and every other code are reported as failure.
        boolean isSuccess = result.resultCode == 10000;
        if (launchedByUrl) {
            // URL callers receive only a boolean, and a failure also opens the order list.
            intent.setAction(PAY_ACTION_TO_SDK);
            intent.putExtra("payStatus", isSuccess);
            if (!isSuccess) {
                // 支付失败跳转订单列表
                Nav.from(this).toUri("weidianbuyer://wdb/order_list?type=1");
            }
        } else {
            intent.setAction(PAY_ACTION);
            intent.putExtra(RESULT_CODE, resultCode);
            // The plugin parses this "params" extra with `new JSONObject`, so both branches must
            // produce JSON text.
            if (result instanceof WDPayJSONResult) {
                intent.putExtra(RESULT_PARAMS, ((WDPayJSONResult) result).toJsonString());
            } else {
                intent.putExtra(RESULT_PARAMS, FastJsonUtil.toJson(result));
            }
        }
        // The DEFAULT category added above matches the category in the plugin's filter.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private String getUrlFromIntent() {
        String data = null;
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                // The "url" value is taken from the encoded query; decoding happens later in
                // `parseUrlParams`.
                SimpleArrayMap<String, String> paramMap = RouteUtils.queryToMap(uri.getEncodedQuery());
                if (paramMap != null && paramMap.containsKey("url")) {
                    data = paramMap.get("url");
                }
            }
        }
        return data;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);

        // Lets `ActivityStore` inspect the task after this relay closes.
        ActivityStore.detectAppTask(this);
    }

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
        // Unlike the other start overrides, this one records before calling super.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
