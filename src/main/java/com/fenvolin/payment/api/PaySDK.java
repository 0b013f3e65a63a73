/*
 * Static entry point that the host app uses to call into the payment module. init builds the
 * shared IPayAPI from the Application and stores it in a static field, and getCurrentActivity
 * depends on that field: until init has run, it logs an error and returns null. openUrl launches
 * H5PaymentActivity for a page. getUserFinanceData fetches the user's finance summary through the
 * Thor service PayThorApi and parses it into a FinanceData for the caller's callback.
 * initPaymentWeex and syncPaymentWeexPageConfig have empty bodies.
 */
package com.fenvolin.payment.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.activity.H5PaymentActivity;
import com.fenvolin.payment.model.FinanceData;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import org.json.JSONObject;

/**
 * 支付对外提供的接口类
 *
 */
public class PaySDK {

    /**
     * Set only by init and shared by every static method that needs the payment API.
     */
    private static IPayAPI payAPI;
    private static Logger logger = LoggerFactory.getLogger(PaySDK.class);

    /**
     * 初始化支付SDK
     *
     */
    public static void init(Application application, String appKey, String appSecret) {
        // Calling init again replaces the stored API with a newly created one.
        payAPI = PayAPIFactory.createAPI(application);
        payAPI.init(appKey, appSecret);
    }

    /**
     * 获取应用的当前上下文
     *
     * @return current activity
     */
    public static Activity getCurrentActivity() {
        if (payAPI == null) {
            logger.eu("pay", "initPaySDK");
            return null;
        }
        return payAPI.getCurrentActivity();
    }

    /**
     * 打开指定链接
     *
     * @param activity current activity.
     * @param url      h5 url.
     */
    public static void openUrl(Activity activity, String url) {
        // A null activity or a null or empty url turns the call into a no-op with no feedback.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = buildUrlIntent(activity, url);
        activity.startActivity(intent);
    }

    private static Intent buildUrlIntent(Activity activity, String url) {
        // The target url and the isGetRequesst flag are passed as extras, and the flag is always
        // true on this path.
        Intent intent = new Intent(activity, H5PaymentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isGetRequesst", true);
        return intent;
    }

    /**
     * 空实现
     */
    public static void initPaymentWeex() {
    }

    /***
     * 获取用户财务信息
     */
    public static void getUserFinanceData(final UserFinanceDataCallback callback) {
        ThorManager.getInstance().getService(PayThorApi.class).getFinanceInfo(new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, String s) {
                // With no callback the response is dropped. A nonzero status code reports onFail
                // without parsing the body.
                if (callback != null) {
                    if (thorStatus.getCode() == 0) {
                        FinanceData financeData = new FinanceData();

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            // is_white and is_open arrive as integers, and any nonzero value
                            // counts as true: 1 or 2 gives true, 0 gives false.
                            financeData.isWhite = JsonUtils2.getInt(jsonObject, "is_white") != 0;
                            financeData.isOpen = JsonUtils2.getInt(jsonObject, "is_open") != 0;
                            financeData.curAmt = JsonUtils2.getString(jsonObject, "cur_amt");
                            financeData.toPaidAmt = JsonUtils2.getString(jsonObject, "to_paid_amt");
                            financeData.initAmt = JsonUtils2.getString(jsonObject, "init_amt");
                            financeData.dueDateStr = JsonUtils2.getString(jsonObject, "due_date_str");
                            financeData.briefStr = JsonUtils2.getString(jsonObject, "brief_str");
                            // The begin and end times come from the nested recently_bill_date
                            // object, not from the top level.
                            JSONObject recentBillDate = JsonUtils2.getJSONObject(jsonObject, "recently_bill_date");
                            financeData.recentBillDateBegin = JsonUtils2.getString(recentBillDate, "beginTime");
                            financeData.recentBillDateEnd = JsonUtils2.getString(recentBillDate, "endTime");
                            financeData.jumpUrl = JsonUtils2.getString(jsonObject, "jump_url");

                        } catch (Exception e) {

                        }
                        // Parse errors are swallowed above, so onSucess still runs. Fields filled
                        // before the failure are kept, and jsonObject is null when the body itself
                        // is not valid JSON.
                        callback.onSucess(financeData, jsonObject);

                    } else {
                        callback.onFail();
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    public static void syncPaymentWeexPageConfig() {
    }
}
