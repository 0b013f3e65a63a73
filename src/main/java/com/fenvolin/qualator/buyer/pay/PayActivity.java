/*
 * Starts PaymentActivity for one payment and passes on its outcome. onCreate first points the
 * static Protocol settings at the test, pre-release or online environment according to the build
 * type. It then reads token and ct either from the query of a URL given as the intent data's "url"
 * parameter or from intent extras along with params, attaches the logged-in userId and uss, and
 * launches for a result. onActivityResult shows any message, runs the success steps for code
 * 10000, broadcasts the result and finishes. Touch events go through a SwipeWindowHelper for
 * swipe-back.
 */
package com.fenvolin.qualator.buyer.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.collection.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.nav.Nav;
import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.activity.PaymentActivity;
import com.fenvolin.payment.api.WDPayJSONResult;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.network.UrlQueryParser;
import com.fenvolin.qualator.buyer.util.Builder;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.jalnelix.transaction.WdTransaction;

import java.net.URL;

import org.json.JSONObject;

/**
 * 支付弹窗
 */
public class PayActivity extends FragmentActivity implements ISwipeBack {

    // 支付跳转成功
    public static final String paySuccessAction = "pay_success";


    // 通知H5,支付结果
    public  static  final  String actionPayResultToSdk = "action_pay_result_to_sdk";

    /**
     * Broadcast action used when the activity was not opened with a url parameter. The intent
     * carries the resultCodeKey and paramsKey extras.
     */
    public  static  final  String actionSdkPayResult = "action_sdk_pay_result";

    public  static  final  String resultCodeKey = "resultCode";

    public  static  final  String paramsKey = "params";

    protected static final Logger logger = LogUtil.getLogger();


    /**
     * Request code for a normal payment. Only results under this code get toasts and the success
     * steps.
     */
    private static int requestCodePay = 100;
    /**
     * Used instead when params contains "getPaySDKGCTypes". Results under this code are only
     * broadcast.
     */
    private static int requestCodeSdk = 101;

    /**
     * token and ct start empty and change only if the intent extras or the URL query fill them.
     * Both must be non-empty to launch by token.
     */
    String token = "";
    String ct = "";
    String params;
    /**
     * True when the intent data has a non-empty url parameter. It picks the broadcast action in
     * sendPayResult.
     */
    private boolean fromSdk;
    private SwipeWindowHelper swipeWindowHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Changes static Protocol state on every creation, before PaymentActivity is started.
        if(Builder.isDebug()){
            Protocol.changeToTest();
            Protocol.UDC_GET_UID_BY_USERID = "http://203.0.113.10:8080/udc/payment/getPaymentIdByUID";
        }else if(Builder.isPreRelease()){
            Protocol.changeToPreOnline();
            Protocol.HOST = "https://payteam.test.example/pay79/cashier-server/"; //支付
        }else{
            Protocol.changeToOnline();
        }

        fromSdk = !TextUtils.isEmpty(getUrlParam());
        if (fromSdk){
            // On this path params stays null, so only a token and ct pair read from the URL can
            // start a payment.
            loadParamsFromUrl();
        }else if (getIntent()!=null){
            params = getIntent().getStringExtra(paramsKey);
            token = getIntent().getStringExtra("token");
            ct = getIntent().getStringExtra("ct");
        }

        AuthorityManager.FenvolinUserInfo fenvolinUserInfo =  AuthorityManager.getFenvolinUserInfo(this);

        Intent intent = new Intent(this,PaymentActivity.class);
        if (fenvolinUserInfo != null && fenvolinUserInfo.loginResponse != null) {
            intent.putExtra("userId", fenvolinUserInfo.loginResponse.userId);
            intent.putExtra("uss", fenvolinUserInfo.loginResponse.uss);
        }
        // token plus ct win over params. If neither is usable, nothing is launched and this
        // activity closes.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(ct)){
            intent.putExtra("token",token);
            intent.putExtra("ct",ct);
            startActivityForResult(intent, requestCodePay);
        }else if (!TextUtils.isEmpty(params)){
            intent.putExtra("params", params);
            // Example: params containing "getPaySDKGCTypes" launches with code 101, and any other
            // params launch with 100.
            startActivityForResult(intent,params.contains("getPaySDKGCTypes")?requestCodeSdk:requestCodePay);
        }else {
            finish();
        }
        // Created even when finish() ran above, so onDestroy and dispatchTouchEvent never see a
        // null helper.
        swipeWindowHelper = new SwipeWindowHelper(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Other request codes skip straight to finish().
        if ((requestCode == requestCodePay)||requestCode == requestCodeSdk){
            if (resultCode == RESULT_OK){
                // Assumes data is non-null and holds a WDPayResult under "result" whenever the
                // result is OK.
                WDPayResult result = (WDPayResult) data.getSerializableExtra("result");
                if (requestCode == requestCodePay){
                    // 10000 runs the success steps, 99999 passes silently, and any other code
                    // shows the result's message.
                    switch (result.resultCode) {
                        case 10000 :
                            handlePaySuccess(result.extra);
                            break;
                        case 99999:
                            break;
                        default:
                            ToastManager.appDefaultToast(this, result.message);
                            break;
                    }
                }
                // Sent for both request codes, so listeners hear about failures as well as
                // successes.
                sendPayResult(result);
            }else {
                // No broadcast is sent for a non-OK result, only this toast.
                ToastManager.appDefaultToast(this,"未知错误");
            }
        }
        // Reached on every path, including request codes this activity did not start.
        finish();
    }

    /**
     * Reads merchartNotifyUrl from the JSON in result.extra. Bad JSON or a missing key lands in
     * the catch, so neither the transaction notice nor the paySuccessAction broadcast is sent.
     */
    private void handlePaySuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String url = json.getString("merchartNotifyUrl");
            Log.e("PayActivity","url:"+url);
            WdTransaction.getInstance().onPaySuccess(url, "weidianbuyer://wdb/home", ct,token);
            Intent intent = new Intent();
            intent.setAction(PayActivity.paySuccessAction);
            LocalBroadcastUitl.sendBroadcast(this, intent);
        } catch (Exception e) {
            logger.e(e.getMessage(), e);
        }
    }

    /**
     * 解析跳转外部支付的订单号
     * @param url
     */
    private String extractOutTradeNo(String url) {
        String orderId = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                String[] urlParams = url.split("\\?");
                if (urlParams.length > 0) {
                    urlParams = urlParams[1].split("&");
                    for (int i = 0; i < urlParams.length; i++) {
                        String idParam = "out_trade_no=";
                        String[] ids = urlParams[i].split(idParam);
                        if (ids != null && ids.length == 2) {
                            orderId = ids[1];
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                logger.e("myorder exception url:" + url, e);
            }
        }
        return orderId;
    }



    /**
     * Decodes the url parameter and reads token and ct from its query. A malformed URL is only
     * printed, which leaves both values empty, so onCreate finishes without launching anything.
     */
    private void loadParamsFromUrl(){
        String urlStr = Uri.decode(getUrlParam());
        if (TextUtils.isEmpty(urlStr)){
            return;
        }
        try {
            URL url = new URL(urlStr);
            token = UrlQueryParser.parseQuery(url).get("token");
            ct = UrlQueryParser.parseQuery(url).get("ct");
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * On the url path only a payStatus boolean is broadcast, and a failure also opens the order
     * list route with type=1. Otherwise the numeric code and the whole result as JSON are sent.
     * The JSON comes from toJsonString when the result is a WDPayJSONResult and from FastJson
     * otherwise.
     */
    private void sendPayResult(WDPayResult result){
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        int resultCode = result.resultCode;
        boolean isSuccess = result.resultCode == 10000;
        if (fromSdk){
            intent.setAction(actionPayResultToSdk);
            intent.putExtra("payStatus", isSuccess);
            if (!isSuccess) {
                Nav.from(this).toUri("weidianbuyer://wdb/order_list?type=1");
            }
        } else {
            intent.setAction(actionSdkPayResult);
            intent.putExtra(resultCodeKey,resultCode);
            if (result instanceof WDPayJSONResult){
                intent.putExtra(paramsKey,((WDPayJSONResult)result).toJsonString());
            } else {
                intent.putExtra(paramsKey,FastJsonUtil.toJson(result));
            }
        }
        LocalBroadcastUitl.sendBroadcast(this,intent);
    }

    /**
     * Returns the "url" entry of the intent data's encoded query, or null when there is no intent,
     * no data or no such key.
     */
    private String getUrlParam(){
        if (getIntent() != null){
            Uri uri = getIntent().getData();
            if (uri != null){
                SimpleArrayMap<String, String> map = RouteUtils.queryToMap(uri.getEncodedQuery());
                if (map !=null && map.containsKey("url")){
                    return map.get("url");
                }
            }
        }
        return null;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper gets each event first. Normal dispatch runs only when the helper does not
        // consume the event.
        return swipeWindowHelper.processTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Releases the helper before the activity's own teardown.
        swipeWindowHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void superEventDispatch(MotionEvent event) {
        // Reaches the default dispatch directly, bypassing the override above that would hand the
        // event back to the helper.
        super.dispatchTouchEvent(event);
    }

    @Override
    public boolean supportSlideBack() {
        // Swipe-back is always enabled for this activity.
        return true;
    }
}
