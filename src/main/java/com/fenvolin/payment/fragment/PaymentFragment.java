/*
 * Runs one payment request for its host activity. The arguments decide between two paths: a JSON
 * params string pays directly through WeChat, Alipay, UnionPay or JD, and a plain Bundle runs the
 * cashier flow. The cashier flow first loads a degrade configuration and then opens either an H5
 * cashier or the native cashier; the native cashier is opened only after two parallel requests
 * have both succeeded. Fast-pay type 7 instead runs a fast-pay request, which can lead to popups,
 * fingerprint checks or H5 fallbacks. Whatever happens, the end is exitPayWithResult, which
 * returns a WDPayResult and finishes the activity. Pending delayed steps are held in Runnable
 * fields that the lifecycle callbacks remove, repost or drop.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.jdpaysdk.author.JDPayAuthor;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.BaseActivity;
import com.fenvolin.payment.activity.H5PaymentActivity;
import com.fenvolin.payment.activity.PayCenterActivity;
import com.fenvolin.payment.activity.PayWeexRenderActivity;
import com.fenvolin.payment.api.PayAPIFactory;
import com.fenvolin.payment.api.PayThorApi;
import com.fenvolin.payment.api.QueryPayTypesResult;
import com.fenvolin.payment.api.ThirdPartPayResult;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.api.WxPayResult;
import com.fenvolin.payment.model.FastPayInfo;
import com.fenvolin.payment.model.GlobalInfo;
import com.fenvolin.payment.model.InitConfModel;
import com.fenvolin.payment.model.InitPayInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.PayTypeListBean;
import com.fenvolin.payment.model.PopupInfo;
import com.fenvolin.payment.model.UserInfo;
import com.fenvolin.payment.model.UserInfoManager;
import com.fenvolin.payment.model.ValidateInfo;
import com.fenvolin.payment.request.BaseResponseHandler;
import com.fenvolin.payment.request.PayResultModel;
import com.fenvolin.payment.soter.FingerprintHelper;
import com.fenvolin.payment.soter.FingerprintParams;
import com.fenvolin.payment.soter.SoterUploadSignature;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.DigestUtils;
import com.fenvolin.payment.util.GlobalState;
import com.fenvolin.payment.util.JsonUtils2;
import com.fenvolin.payment.util.NetworkUtils2;
import com.fenvolin.payment.util.PayIntents;
import com.fenvolin.payment.util.PayLogger;
import com.fenvolin.payment.util.PaymentSession;
import com.fenvolin.payment.util.ToastUtils2;
import com.fenvolin.payment.util.UnionPayHelper;
import com.fenvolin.payment.util.UtTracker;
import com.fenvolin.payment.widget.PasswordInputEditText;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessAuthenticationResult;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_fingerprint.SoterFingerprintCanceller;
import com.tencent.soter.wrapper.wrap_task.SoterTaskManager;
import com.unionpay.UPPayAssistEx;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.alipay.AlipayResolver;
import melrelor.alipay.PayResolver;
import melrelor.dialog.ButtonListDialog;
import melrelor.dialog.LoadingDialog2;
import melrelor.dialog.SelectionDialog;

/**
 * 支付业务Fragment
 */
public class PaymentFragment extends BaseFragment {

    // action常量
    private static final String ACTION_PAY_TYPES = "getPaySDKGCTypes";
    /**
     * Values of the action field in the JSON params. getPaySDKGCTypes is answered at once with the
     * supported channel list. payByMode pays through the channel named by instCode. Any other
     * action ends with WxPayResult 20004.
     */
    private static final String ACTION_PAY_BY_MODE = "payByMode";

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to decide how
     * the returned Intent is read. REQUEST_FAST_PAY_H5 and REQUEST_H5_PAY_WITH_RETURN differ in
     * how a cancelled return is handled: the first falls back to requestDegradeConf, the second
     * leaves the flow running.
     */
    private static final int REQUEST_H5_PAY = 10001;
    private static final int REQUEST_NATIVE_PAY = 10002;
    public static final int REQUEST_WEEX_PAY = 10003;
    public static final int REQUEST_FAST_PAY_H5 = 10004;
    public static final int REQUEST_H5_PAY_WITH_RETURN = 10005;

    /**
     * Bits set by the two parallel native-cashier requests. requestFlag reaches the mask value 3
     * (1 | 2) only after both have succeeded, in whichever order they return.
     */
    private static final int FLAG_REQUEST_PAY_TYPE_LIST = 1;
    private static final int FLAG_REQUEST_INIT_PAY_INFO = 1 << 1;
    private static final int FLAG_REQUEST_PAY_TYPE_LIST_AND_INIT_PAY_ALL_DONE_MASK = FLAG_REQUEST_PAY_TYPE_LIST | FLAG_REQUEST_INIT_PAY_INFO;

    // arguments key常量
    public static final String KEY_USER_ID = "userId";
    /**
     * Bundle keys read by handleAction, handleOldStyleAction and startWeexPayCenter. KEY_TOKEN,
     * KEY_CT, KEY_USS and KEY_USER_ID are also the extra names that forwardNativePay puts on the
     * native cashier Intent.
     */
    public static final String KEY_IS_SELLER = "isSeller";
    public static final String KEY_USS = "uss";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_CT = "ct";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PARAMS = "params";
    public static final String KEY_ACTION = "action";

    /**
     * instCode is read from the JSON params to pick the channel. The isCashierPay key belongs to
     * the saved instance state.
     */
    private static final String KEY_INSTCODE = "instCode";
    private static final String KEY_IS_CASHIER_PAY = "isCashierPay";

    private static final String KEY_IS_PAYING = "isPaying";

    public static final String H5_PAY_RESULT = "payResult";
    public static final String KEY_FAST_PAY_RESULT = "fastPayResult";

    /**
     * Keys of the saved instance state; KEY_ENV_MODEL stores envModel as a Serializable.
     */
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_PAY_ENV = "payEnv";
    private static final String KEY_ENV_MODEL = "endModel";

    // 闪付弹窗类型
    public static final int NO_POPUP = 0;
    /**
     * Values of fastPayPopupInfo.popupType, handled in the last branch of handleFastPayInfo. The
     * choices are: continue without a popup, ask in a two-button dialog, or show desc as a toast
     * and continue.
     */
    public static final int POPUP_DIALOG = 1;
    public static final int POPUP_TOAST = 2;

    /**
     * 闪付类型值
     */
    public static final int FAST_PAY = 7;

    /**
     * Caller and order data. userId and uss come from handleAction; token, ct and type come from
     * whichever style handler runs. They are passed on to every request and every H5 page started
     * here.
     */
    private String userId;
    private Boolean isSeller;
    private String uss;
    private String ct;
    private String token;
    private int type;
    private String action;

    /** 是否走收银台支付流程（用于结果埋点） */
    private boolean isCashierPay = false;
    /**
     * 开始支付的时间 - 用于埋点
     */
    private long startTime;
    /**
     * Filled from the pay-type list response and handed to the native cashier in forwardNativePay.
     */
    private UserInfo userInfo;

    /** 服务端下发的环境标记 */
    public InitConfModel envModel;

    /** 请求支付方式列表的结果 */
    private ArrayList<PayTypeInfo> payTypeList;

    /** 是否微信支付 */
    private boolean payByWx = false;

    /** 第三方支付中异常返回 */
    private boolean abnormalBack = false;

    /**
     * Receives the WeChat result broadcast that startPayByWx registered for. abnormalBack is
     * cleared first so onResume does not also report a cancel for the same payment. If the
     * broadcast only arrives after onResume, onResume has already ended the flow with WxPayResult
     * 20001.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            abnormalBack = false;
            // errorCode defaults to 0 when the extra is absent, and onWXResponse maps 0 to 10000.
            int errCode = intent.getIntExtra("errorCode", 0);
            String errStr = intent.getStringExtra("errorStr");
            onWXResponse(errCode, errStr);
        }

    };

    /**
     * Handles of the in-flight native-cashier requests. Each start method cancels its previous
     * handle before sending again, and every exit and teardown path cancels both.
     */
    private Cancellable payTypeInfoHandle;
    private Cancellable payInitInfoHandle;
    /**
     * Bit set of FLAG_REQUEST_* values, cleared to 0 by requestPayInfo before both requests start.
     */
    private int requestFlag = 0;

    /** 支付初始化信息 */
    private InitPayInfo initPayInfo;

    /** 标记是否正在支付（防止页面重建时重走支付流程） */
    private boolean isPaying = false;

    /** 闪付流程回退时使用：{@link H5PaymentActivity} */
    private FastPayInfo fastPayResult;

    // 支付宝处理器
    private AlipayResolver resolver;

    /** 降级配置请求 */
    private Cancellable configCancellable;

    /**
     * Taken from ThorManager in onCreate and used only for the degrade configuration request;
     * every other request goes through payAPI.
     */
    private PayThorApi payThorApi;

    /**
     * Arguments are read only in onCreate through handleAction, so the Bundle must carry the keys
     * above when the fragment is created.
     */
    public static PaymentFragment newInstance(Bundle bundle) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Maps the WeChat errCode onto a ThirdPartPayResult. 0 gives code 10000, -2 gives 20001, and
     * any other value gives 99999 carrying errStr. Each branch ends the activity through
     * exitPayWithResult.
     */
    private void onWXResponse(final int errCode, final String errStr) {
        switch (errCode) {
            case 0:
                exitPayWithResult(new com.fenvolin.payment.api.ThirdPartPayResult(mActivity, 10000));

                break;
            case -2 :
                exitPayWithResult(new com.fenvolin.payment.api.ThirdPartPayResult(mActivity, 20001));
                break;
            default :
                exitPayWithResult(new com.fenvolin.payment.api.ThirdPartPayResult(mActivity, 99999, errStr));

        }
    }

    // 延时执行的任务
    private Runnable handlePayResultRunnable;
    /**
     * Pending delayed steps. One hides the status popup, and in onProcessSuccess it also ends the
     * flow. One opens H5 after a promotion popup. One handles a fast-pay result that is being
     * held. Each Runnable sets its own field to null when it runs, so onPause, onResume and
     * onDestroy only act on tasks that are still pending.
     */
    private Runnable hideStatusRunnable;
    private Runnable startPayByH5Runnable;
    /**
     * Main-looper Handler, so every delayed step runs on the UI thread, where the dialogs and
     * startActivityForResult calls belong.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Restores flow state after recreation and starts the flow at most once per live payment.
     * isPaying becomes true after handleAction, but it is written to the saved state only together
     * with envModel. When the restored Bundle holds no isPaying, the whole flow starts again from
     * the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerFactory.getDefaultLogger().d("PaymentFragment onCreate");

        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(KEY_IS_CASHIER_PAY)) {
                isCashierPay = savedInstanceState.getBoolean(KEY_IS_CASHIER_PAY, false);
                startTime = savedInstanceState.getLong(KEY_START_TIME, 0L);
            }
            if (savedInstanceState.containsKey(KEY_ENV_MODEL)) {
                envModel = (InitConfModel) savedInstanceState.getSerializable(KEY_ENV_MODEL);
            }
            if (savedInstanceState.containsKey(KEY_IS_PAYING)) {
                isPaying = savedInstanceState.getBoolean(KEY_IS_PAYING);
            }
            if (savedInstanceState.containsKey(KEY_FAST_PAY_RESULT)) {
                this.fastPayResult = savedInstanceState.getParcelable(KEY_FAST_PAY_RESULT);
            }
        }

        // A fragment restored while its payment is under way does not start the flow a second
        // time. Results keep arriving through onActivityResult and the other callbacks.
        if (isPaying) {
            return;
        }

        // Runs before handleAction, which may go on to request the pay-type list with
        // UnionPayHelper.currentSeType.
        UnionPayHelper.querySePayInfo(getActivity().getApplicationContext());
        payThorApi = ThorManager.getInstance().getService(PayThorApi.class);
        // The resolver must exist before handleAction: getSupportedTypes reads its channel and
        // startPayByAlipay calls it.
        initAlipayResolver();
        handleAction(getArguments());
        isPaying = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LoggerFactory.getDefaultLogger().d("PaymentFragment onViewCreated");
    }

    /**
     * Writes what onCreate reads back. envModel and fastPayResult are stored only when present.
     * isPaying is stored only in the envModel branch.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_CASHIER_PAY, isCashierPay);
        if (envModel != null) {
            outState.putSerializable(KEY_ENV_MODEL, envModel);
            outState.putBoolean(KEY_IS_PAYING, isPaying);
        }
        if (fastPayResult != null) {
            outState.putParcelable(KEY_FAST_PAY_RESULT, fastPayResult);
        }
    }

    /**
     * 处理入参
     */
    public void handleAction(Bundle arguments) {
        userId = BundleUtils.getString(arguments, KEY_USER_ID);
        isSeller = BundleUtils.getBooleanValue(arguments, KEY_IS_SELLER, false);
        uss = BundleUtils.getString(arguments, KEY_USS);
        // A non-empty params string selects the JSON style, which pays through a single
        // third-party channel. Otherwise the Bundle is read as a cashier request. userId and uss
        // are read first because both branches use them.
        String params = BundleUtils.getString(arguments, KEY_PARAMS);
        BundleUtils.getString(arguments, "pageAlias");
        if(TextUtils.isEmpty(params)){
            handleOldStyleAction(arguments);
        }else{
            handleJSONStyleAction(params);
        }
    }

    /**
     * Opens the Weex cashier for the url and waits under REQUEST_WEEX_PAY. token, ct and type are
     * reloaded from the arguments only when token or ct is still empty. The page gets the url with
     * the paySDKGCTypes query, the user identifiers, and a JSON params string. That string holds
     * token and ct, fixed environment fields, apiVersion 2, and the SDK version and app id from
     * PayAPIFactory.
     */
    private void startWeexPayCenter(Bundle arguments,String url) {
        if(getActivity() == null){
            return;
        }
        Intent intent = new Intent(mActivity, PayWeexRenderActivity.class);

        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ct)) {
            token = BundleUtils.getString(arguments, KEY_TOKEN);
            try {
                ct = URLDecoder.decode(BundleUtils.getString(arguments, KEY_CT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            type = BundleUtils.getIntValue(arguments, KEY_TYPE);
        }
        intent.putExtra("url", appendPayTypeParams(url));
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("token", token);
        intent.putExtra("pageAlias", "PayCashierDesk");
        try {
            JSONObject params = new JSONObject();
            params.put("token", token);
            params.put("ct", ct);
            params.put("environment", "WEEX_ANDROID");
            params.put("platForm", "sdk");
            params.put("from", "Android");
            params.put("apiVersion", 2);
            params.put("version", PayAPIFactory.createAPI(getContext()).getSDKVersion());
            params.put("appId", PayAPIFactory.createAPI(getContext()).getAPPId());
            intent.putExtra("params", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivityForResult(intent, REQUEST_WEEX_PAY);
    }

    /**
     * Builds the channel names this device can pay with, in a fixed order. WXPAY appears only when
     * the WeChat app is installed, and the Alipay resolver's channel only when it is non-empty;
     * UNIONPAY and JDZF are always added. Example: WeChat installed and an empty resolver channel
     * give WXPAY, UNIONPAY, JDZF.
     */
    private ArrayList<String> getSupportedTypes() {
        ArrayList<String> paySDKGCTypes = new ArrayList<>();
        if (payAPI.getWXAPI().isWXAppInstalled()) {
            paySDKGCTypes.add("WXPAY");
        }
        if (resolver != null &&  !TextUtils.isEmpty(resolver.getChannel())) {
            paySDKGCTypes.add(resolver.getChannel());
        }
        paySDKGCTypes.add("UNIONPAY");
        paySDKGCTypes.add("JDZF");
        return paySDKGCTypes;
    }

    /**
     * 处理JSON类型请求action
     */
    private void handleJSONStyleAction(String paramStr) {
        // Reads token, ct and action from the JSON params. Any exception while parsing or
        // dispatching ends the flow with WxPayResult 20004, and so do an unknown action and an
        // unknown instCode. isCashierPay stays false on this path, so exitPayWithResult writes no
        // payResult log.
        IWXAPI wxApi = payAPI.getWXAPI();

        try {
            JSONObject paramObj = new JSONObject(paramStr);
            token = JsonUtils2.getString(paramObj, KEY_TOKEN);
            try {
                // URLDecoder throws UnsupportedEncodingException only for unknown charsets, and
                // UTF-8 is always available, so the catch is not reached here.
                ct = URLDecoder.decode(JsonUtils2.getString(paramObj, KEY_CT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LoggerFactory.getDefaultLogger().d("handleJSONStyleAction ct=" + ct);
            action = JsonUtils2.getString(paramObj, KEY_ACTION);

            // getPaySDKGCTypes is a query only: it finishes at once with the supported list and
            // starts no payment.
            if (ACTION_PAY_TYPES.equals(action)) {

                exitPayWithResult(new com.fenvolin.payment.api.QueryPayTypesResult(mActivity, getSupportedTypes()));

            } else if (ACTION_PAY_BY_MODE.equals(action)) {
                // Each channel branch starts the external payment and returns. The result arrives
                // later through the receiver, the Alipay listener, onUnionPayResult or
                // onJDPayResult.
                String payType = JsonUtils2.getString(paramObj, KEY_INSTCODE);

                if ("WXPAY".equals(payType)) {
                    // 微信支付
                    startPayByWx(paramObj, wxApi);
                } else if ("ALIPAY".equals(payType)) {
                    // 支付宝支付
                    startPayByAlipay(paramObj, wxApi);
                } else if ("JDZF".equals(payType)) {
                    // 京东
                    startPayByJD(paramObj);
                } else if ("UNIONPAY".equals(payType)) {
                    startPayByUnionPay(paramObj, wxApi);
                } else {
                    exitPayWithResult(new WxPayResult(mActivity, 20004));
                }
            } else {
                exitPayWithResult(new WxPayResult(mActivity, 20004));
            }
        } catch (Exception e) {
            exitPayWithResult(new WxPayResult(mActivity, 20004));
        }
    }

    /**
     * Passes the order id, merchant, app id and signature from jdZfPay, plus extraInfo from the
     * top level, to JDPayAuthor. The outcome is read in onJDPayResult.
     */
    public void startPayByJD(JSONObject paramObj) {
        JSONObject jdZfPay = JsonUtils2.getJSONObject(paramObj, "jdZfPay");
        String orderId = JsonUtils2.getString(jdZfPay, "orderId");
        JsonUtils2.getString(jdZfPay, "payUrl");
        String signData = JsonUtils2.getString(jdZfPay, "signData");
        String jdParam = JsonUtils2.getString(paramObj, "extraInfo");
        String jdAppId = JsonUtils2.getString(jdZfPay, "appId");
        String jdMerchant = JsonUtils2.getString(jdZfPay, "merchant");
        if (TextUtils.isEmpty(jdAppId)) {
            jdAppId = "YOUR_JD_APP_ID";
        }
        if (TextUtils.isEmpty(jdMerchant)) {
            jdMerchant = "YOUR_JD_MERCHANT_ID";
        }
        JDPayAuthor jdAuthorPay = new JDPayAuthor();
        jdAuthorPay.author(mActivity, orderId, jdMerchant, jdAppId, signData, jdParam);
    }

    /**
     * 银联支付，实现H5调起银联客户端
     */
    private void startPayByUnionPay(JSONObject paramObj, IWXAPI wxApi) {
        // Both calls take the transaction number tn from unionPay. With no seType the plain
        // UnionPay client flow starts; with a seType the SE variant is used with that type. The
        // result comes back through onUnionPayResult.
        JSONObject unionPay = JsonUtils2.getJSONObject(paramObj, "unionPay");
        String tn = JsonUtils2.getString(unionPay, "tn");
        String seType = JsonUtils2.getString(unionPay, "seType");
        if (TextUtils.isEmpty(seType)) {
            UPPayAssistEx.startPay(mActivity, "", "", tn, "00");
        } else {
            UPPayAssistEx.startSEPay(mActivity, null, null, tn, "00", seType);
        }
        PayLogger.logDebug("startPayByUnionPay", "seType", seType, "scene", "h5");
    }

    /**
     * 早期的action字符串
     */
    private void handleOldStyleAction(Bundle arguments) {
        // Cashier path: reads token, ct and type from the Bundle. It also resets the global
        // tracking info that the degradeConf and payResult logs read.
        LoggerFactory.getDefaultLogger().d("args=" + JSON.toJSONString(arguments));
        token = BundleUtils.getString(arguments, KEY_TOKEN);
        try {
            ct = URLDecoder.decode(BundleUtils.getString(arguments, KEY_CT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LoggerFactory.getDefaultLogger().d("ct=" + ct);
        type = BundleUtils.getIntValue(arguments, KEY_TYPE);

        // 埋点用的全局信息
        GlobalInfo.outOrderIds = new ArrayList<>();
        GlobalInfo.token = token;
        GlobalInfo.ct = ct;
        GlobalInfo.env = 0;

        // These two enable the payResult log in exitPayWithResult, with payCost measured from this
        // moment.
        isCashierPay = true;
        startTime = System.currentTimeMillis();

        // All four identifiers are required; userId and uss were already read by handleAction.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(ct) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(uss)) {
            exitPayWithResult(new WDPayResult(mActivity, 20004));
            return;
        }
        // Type 7 (FAST_PAY) fetches the loading popup and then runs fast pay. Every other type
        // starts with the degrade configuration, which routes to H5 or native.
        if (this.type == FAST_PAY) {
            initLoadingInfo();
        } else {
            requestDegradeConf();
        }
    }

    /**
     * Fetches the popup shown while fast pay runs. loadingType 1 uses the plain loading text and
     * no minimum display time. Any other value shows the status popup and passes showTime as the
     * hold, so the fast-pay result waits until the popup has been visible that long. A non-zero
     * status or a request failure ends with 30004.
     */
    public void initLoadingInfo() {
        mActivity.showLoading();
        payAPI.popupInfo(ct, token, new ThorCallback<PopupInfo>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, PopupInfo data) {
                mActivity.hideLoading();
                if (thorStatus.getCode() == 0) {
                    if (data.loadingType == 1) {
                        startFastPay(true, 0);
                    } else {
                        mActivity.showStatusLoading(data);
                        startFastPay(false, data.showTime);
                    }
                } else {
                    exitPayWithResult(new WDPayResult(mActivity, 30004));
                }
            }

            @Override
            public void onFailure(ThorException thorException) {
                mActivity.hideLoading();
                mActivity.hideStatusLoading();
                exitPayWithResult(new WDPayResult(mActivity, 30004));
            }
        });
    }

    /**
     * 微信支付
     */
    public void startPayByWx(JSONObject paramObj, IWXAPI wxApi) {
        // The receiver is registered before sending so it is in place when the result broadcast
        // comes. payByWx is set so the next onPause marks the payment as pending. The PayReq
        // fields are copied as received from wxPay.channel. A false return from sendReq ends with
        // 20004, and a missing WeChat app ends with 20003.
        if (wxApi.isWXAppInstalled()) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_SDK");
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);
            PayReq req = new PayReq();

            JSONObject wxPay = JsonUtils2.getJSONObject(paramObj, "wxPay");
            JSONObject paramsWx = JsonUtils2.getJSONObject(wxPay, "channel");
            req.appId = JsonUtils2.getString(paramsWx, "appid");
            req.partnerId = JsonUtils2.getString(paramsWx, "partnerid");
            req.prepayId = JsonUtils2.getString(paramsWx, "prepayid");
            req.packageValue = JsonUtils2.getString(paramsWx, "package");
            req.nonceStr = JsonUtils2.getString(paramsWx, "noncestr");
            req.timeStamp = JsonUtils2.getString(paramsWx, "timestamp");
            req.sign = JsonUtils2.getString(paramsWx, "sign");

            payByWx = true;
            if (!wxApi.sendReq(req)) {
                exitPayWithResult(new WxPayResult(mActivity, 20004));
            }
        } else {
            exitPayWithResult(new WxPayResult(mActivity, 20003));
        }
    }

    /**
     * 支付宝支付
     */
    private void startPayByAlipay(JSONObject paramObj, IWXAPI wxApi) {
        // Hands payUrl to the resolver; the outcome comes back through the listener built in
        // initAlipayResolver.
        JSONObject aliPay = JsonUtils2.getJSONObject(paramObj, "aliPay");
        String payUrl = JsonUtils2.getString(aliPay, "payUrl");
        resolver.pay2(payUrl);
    }

    /**
     * 初始化支付宝处理器
     */
    private void initAlipayResolver() {
        // Each resolver callback ends the flow with a ThirdPartPayResult. onPaySuccess gives
        // 10000, onPayFail gives 40001 with the message, onPayResultUnknown gives 99999 with the
        // message, and onUserCancel gives 20001.
        resolver = new AlipayResolver(
                mActivity, new PayResolver.PayResultListener() {
            @Override
            public void onPaySuccess() {
                exitPayWithResult(new ThirdPartPayResult(mActivity, 10000));
            }

            @Override
            public void onPayFail(String msg) {
                exitPayWithResult(new ThirdPartPayResult(mActivity, 40001, msg));
            }

            @Override
            public void onPayResultUnknown(String msg) {
                exitPayWithResult(new ThirdPartPayResult(mActivity, 99999, msg));
            }

            @Override
            public void onUserCancel() {
                exitPayWithResult(new ThirdPartPayResult(mActivity, 20001));
            }

            @Override
            public void onStartPayByH5(String url) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving for the WeChat app pauses the fragment. payByWx is turned into abnormalBack here
        // so onResume can tell the user has come back. payByWx is cleared, so only the first pause
        // after sending counts.
        if (payByWx) {
            payByWx = false;
            abnormalBack = true;
        }
        // Delayed steps are removed when the fragment pauses and posted again in onResume. A pending result, H5
        // jump or popup hide therefore does not fire while the fragment is in the background.
        if (hideStatusRunnable != null) {
            handler.removeCallbacks(hideStatusRunnable);
        }
        if (startPayByH5Runnable != null) {
            handler.removeCallbacks(startPayByH5Runnable);
        }
        if (handlePayResultRunnable != null) {
            handler.removeCallbacks(handlePayResultRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LoggerFactory.getDefaultLogger().d("PaymentPresenter :onResume");
        // If no WeChat broadcast cleared abnormalBack in the meantime, the return ends the flow
        // with WxPayResult 20001.
        if (abnormalBack) {
            LoggerFactory.getDefaultLogger().d("PaymentPresenter:check pay result");
            abnormalBack = false;

            exitPayWithResult(new WxPayResult(mActivity, 20001));
        }
        // Pending tasks are posted with no delay, so the time still left when onPause removed them
        // is dropped and they run right after resume. removeCallbacks first keeps a task from
        // being queued twice.
        if (hideStatusRunnable != null) {
            handler.removeCallbacks(hideStatusRunnable);
            handler.post(hideStatusRunnable);
        }
        if (startPayByH5Runnable != null) {
            handler.removeCallbacks(startPayByH5Runnable);
            handler.post(startPayByH5Runnable);
        }
        if (handlePayResultRunnable != null) {
            handler.removeCallbacks(handlePayResultRunnable);
            handler.post(handlePayResultRunnable);
        }
    }

    /**
     * Shows the server message and ends with 20002; used for every failed degrade configuration
     * request.
     */
    private void onRequestConfFail(String msg) {
        ToastUtils2.showToast(mActivity, msg);
        exitPayWithResult(new WDPayResult(mActivity, 20002));
    }

    /**
     * Chooses the cashier once the degrade configuration is known. GlobalState.lastErrorCode
     * decides when it is 0, 1 or 2: 1 opens the H5 cashier at envModel.cashierUrl, while 0 and 2
     * request the native cashier data. For any other value envModel.degradeType decides, and only
     * 1 picks H5. Example: lastErrorCode 5 with degradeType 1 opens H5, while lastErrorCode 0 with
     * degradeType 1 goes native.
     */
    private void routerPayEnv() {
        LoggerFactory.getDefaultLogger().d("PaymentFragment routerPayEnv" + envModel.cashierUrl);
        // Nothing is started once the host activity is finishing, for example after an exit that
        // happened while the request was in flight.
        if (mActivity.isFinishing()) {
            return;
        }
        if (envModel != null) {
            if (GlobalState.lastErrorCode == 1) {
                startPayByH5(envModel.cashierUrl);
            } else if (GlobalState.lastErrorCode == 0) {//重走native链路
                requestPayInfo();
            } else if(GlobalState.lastErrorCode == 2){
                requestPayInfo();
            } else {
                if (envModel.degradeType == 1) {
                    startPayByH5(envModel.cashierUrl);
                } else if (envModel.degradeType == 2) {
                    requestPayInfo();
                } else {
                    requestPayInfo();
                }
            }
        } else {
            requestPayInfo();
        }
    }


    /**
     * 请求是否降级的配置
     */
    private void requestDegradeConf() {
        // Asks the server whether to degrade, behind the loading dialog. A zero status with a body
        // stores the degrade type and cashier url in GlobalInfo, PaymentSession and envModel and
        // hands the user ids to UserInfoManager; routerPayEnv then picks the path. Other outcomes
        // toast the message and end with 20002. Several fast-pay dialogs and a cancelled fast-pay
        // H5 page also come back here.
        HashMap<String, Object> params = new HashMap<>();
        params.put("from", "Android");
        params.put("token", token);
        params.put("ct", ct);
        params.put("version", "5.6.0");
        mActivity.showLoading();
        configCancellable = payThorApi.getDegradeConf(params, new ThorCallback<InitConfModel>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, InitConfModel initConf) {
                mActivity.hideLoading();
                if (thorStatus.getCode() == 0 && initConf != null) {
                    GlobalInfo.env = initConf.degradeType;
                    PaymentSession.getInstance().setMode(initConf.degradeType);
                    PaymentSession.getInstance().setRawValue(initConf.cashierUrl);

                    PaymentFragment.this.envModel = initConf;

                    PayLogger.logError("degradeConf", "token", GlobalInfo.token, "sdkVersion", "5.6.0", "orderId", JSON.toJSONString(GlobalInfo.outOrderIds), "env", GlobalInfo.getEnvText());

                    UserInfoManager.getInstance().setUserId(userId);
                    UserInfoManager.getInstance().setUss(uss);
                    routerPayEnv();
                } else {
                    onRequestConfFail(thorStatus.getMessage());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                mActivity.hideLoading();
                onRequestConfFail(e.getMessage());
            }
        });
    }

    /**
     * 请求支付方式
     */
    private void requestPayInfo() {
        // Starts both native-cashier requests in parallel under one cancellable loading dialog.
        // requestFlag is cleared first so bits from an earlier round cannot complete the mask.
        // Cancelling the dialog cancels both requests and ends with 20001.
        requestFlag = 0;
        startGetPayTypeList();
        startGetInitPayInfo();

        mActivity.showLoading(null, new BaseActivity.ProgressCallback() {
            @Override
            public void onAfterCancel() {
                if (payTypeInfoHandle != null) {
                    payTypeInfoHandle.cancel();
                }

                if (payInitInfoHandle != null) {
                    payInitInfoHandle.cancel();
                }

                exitPayWithResult(new WDPayResult(mActivity, 20001));
            }
        });
    }

    public void startGetPayTypeList() {
        if (payTypeInfoHandle != null) {
            payTypeInfoHandle.cancel();
        }

        payTypeInfoHandle = payAPI.requestPayTypeListInfo(userId, uss, token, ct, UnionPayHelper.currentSeType, new ThorCallback<PayTypeListBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, PayTypeListBean data) {
                // On a zero status the bit is set before the list is checked, but an empty or
                // missing list still ends with 20002 rather than forwarding. Otherwise
                // checkAndHandlePayInfoResult forwards only if the init request has already
                // succeeded.
                if (thorStatus.getCode() == 0) {
                    requestFlag |= FLAG_REQUEST_PAY_TYPE_LIST;
                    payTypeList = data.payTypeInfoList;
                    userInfo = data.userInfo;
                    if (payTypeList == null || payTypeList.size() == 0) {
                        exitPayWithResult(new WDPayResult(mActivity, 20002));
                        return;
                    }
                    checkAndHandlePayInfoResult();
                } else {
                    mActivity.hideLoading();
                    handlePayInfoAndTypeResultError(thorStatus.getCode(), thorStatus.getMessage());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                mActivity.hideLoading();
                handlePayInfoAndTypeResultError(e.getCode(), e.getMessage());
            }
        });
    }

    private void startGetInitPayInfo() {
        LoggerFactory.getDefaultLogger().d("paymentFragment startGetInitPayInfo ct=" + ct);
        if (payInitInfoHandle != null) {
            payInitInfoHandle.cancel();
        }

        payInitInfoHandle = payAPI.requestInitPayInfo(userId, uss, token, ct, new ThorCallback<InitPayInfo>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, InitPayInfo data) {
                if (thorStatus.getCode() == 0) {
                    // The init response supplies the tracking order ids and the public key for
                    // PasswordInputEditText. The key is set after checkAndHandlePayInfoResult,
                    // which may already have started the native cashier. A zero status with a null
                    // body ends with 20002.
                    requestFlag |= FLAG_REQUEST_INIT_PAY_INFO;
                    initPayInfo = data;

                    if (initPayInfo != null) {
                        if (initPayInfo.paymentInfo != null) {
                            GlobalInfo.outOrderIds = initPayInfo.paymentInfo.outOrderIds;
                        }
                        checkAndHandlePayInfoResult();
                        PasswordInputEditText.publicKey = data.publicKey;
                    } else {
                        mActivity.hideLoading();
                        exitPayWithResult(new WDPayResult(mActivity, 20002));
                    }
                } else {
                    mActivity.hideLoading();
                    handlePayInfoAndTypeResultError(thorStatus.getCode(), thorStatus.getMessage());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                mActivity.hideLoading();
                handlePayInfoAndTypeResultError(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * 处理支付方式和初始化信息请求的错误
     */
    private void handlePayInfoAndTypeResultError(int errCode, String msg) {
        // One failing request ends the whole round, so the other request is cancelled too. Code 1
        // leads to the invalid-token exit (30001), code 2 to the duplicate-payment exit (30002),
        // and anything else to 20002.
        ToastUtils2.showToast(mActivity, msg);
        if (payTypeInfoHandle != null) {
            payTypeInfoHandle.cancel();
        }

        if (payInitInfoHandle != null) {
            payInitInfoHandle.cancel();
        }

        switch (errCode) {
            case 1:
                handleInvalidToken();
                break;
            case 2:
                handleDuplicatePayment();
                break;
            default:
                exitPayWithResult(new WDPayResult(mActivity, 20002));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoggerFactory.getDefaultLogger().d("PaymentFragment onActivityCreated");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LoggerFactory.getDefaultLogger().d("PaymentFragment onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LoggerFactory.getDefaultLogger().d("PaymentFragment onDetach");
        // Requests are cancelled as soon as the fragment leaves its activity; onDestroy repeats
        // this.
        if (payTypeInfoHandle != null) {
            payTypeInfoHandle.cancel();
        }

        if (payInitInfoHandle != null) {
            payInitInfoHandle.cancel();
        }
    }
    /**
     * Created only on the fingerprint path of handleFastPayInfo, right before
     * startCheckFingerPrint uses it.
     */
    private FingerprintHelper fingerprintHelper;
    @Override
    public void onDestroy() {
        super.onDestroy();

        LoggerFactory.getDefaultLogger().d("PaymentFragmep" +
                " ImageHunterHelper.initImageHunterIfNeed();\n" +
                "            ImageHunter.with(getContext())\n" +
                "                    .load(popupInfo.insuraanceIcon)\n" +
                "                    .into(ivInsurance);" +
                "postt" +
                " onDestroy");

        // Teardown: cancels both requests, unregisters the WeChat receiver and removes every
        // pending delayed step, so none of them runs after destruction.
        if (payTypeInfoHandle != null) {
            payTypeInfoHandle.cancel();
        }

        if (payInitInfoHandle != null) {
            payInitInfoHandle.cancel();
        }

        if(receiver != null){
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
        }

        if (hideStatusRunnable != null) {
            handler.removeCallbacks(hideStatusRunnable);
        }

        if (startPayByH5Runnable != null) {
            handler.removeCallbacks(startPayByH5Runnable);
        }

        if(handlePayResultRunnable != null){
            handler.removeCallbacks(handlePayResultRunnable);
        }
    }

    /**
     * 用h5流程启动支付
     */
    public void startPayByH5(String cashierUrl) {
        // Opens the H5 cashier for cashierUrl with the paySDKGCTypes query appended; its return is
        // read under REQUEST_H5_PAY. It is also the target of fast-pay branches whose urlType is
        // 1.
        LoggerFactory.getDefaultLogger().d("PaymentFragment startPayByH5");
        Intent intent = new Intent();
        intent.putExtra("title", "收银台");
        intent.putExtra("service_type", 2);
        intent.setClass(getContext(), H5PaymentActivity.class);

        intent.putExtra("url", appendPayTypeParams(cashierUrl));
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("token", token);
        startActivityForResult(intent, REQUEST_H5_PAY);
    }

    public void startFastPayNextStep(FastPayInfo.FastPayPopupInfo payInfo) {
        // urlType 1 restarts from the degrade configuration; any other value opens the popup url
        // as the fast-pay H5 page.
        if (payInfo.urlType == 1) {
            requestDegradeConf();
        } else {
            String url = payInfo.url;
            startFastPayNextStep(url);
        }
    }
    /**
     * Closes the status popup and opens the url as given, with no pay-type query, under
     * REQUEST_FAST_PAY_H5. There a cancelled return falls back to requestDegradeConf.
     */
    public void startFastPayNextStep(String url) {
        mActivity.hideStatusLoading();
        Intent intent = new Intent();
        intent.setClass(getContext(), H5PaymentActivity.class);
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("token", token);
        intent.putExtra("url", url);
        startActivityForResult(intent, REQUEST_FAST_PAY_H5);
    }

    public void startFastPay(boolean showLoading, final int holdMills) {
        startFastPay(showLoading, holdMills, null);
    }

    /**
     * The ticket is null on the first call; on the retry from startCheckFingerPrint it carries the
     * validation ticket. A request failure hides both loading views and ends with 20002.
     */
    public void startFastPay(boolean showLoading, final int holdMills, String ticket) {
        if (showLoading) {
            mActivity.showNewLoading("安全支付中", "");
        }
        // This local startTime hides the field of the same name. It is the request start when a
        // hold is wanted and 0 otherwise, and it is read only when holdMills > 0.
        final long startTime = holdMills > 0 ? System.currentTimeMillis() : 0;
        payAPI.fastPay(ct, token, ticket, new ThorCallback<FastPayInfo>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, final FastPayInfo result) {
                handleFastPaySuccess(result, holdMills, startTime);
            }

            @Override
            public void onFailure(ThorException e) {
                mActivity.hideNewLoading();
                mActivity.hideStatusLoading();
                exitPayWithResult(new WDPayResult(mActivity, 20002));
            }
        });
    }

    /**
     * Keeps the response in fastPayResult for later fallbacks, namely onProcessForward and the
     * toWeex return. A response without a status code string ends with 20002. Otherwise the result
     * is handled at once, or held until holdMills have passed since the request began. Example:
     * holdMills 1500 and a reply after 400 ms post the Runnable with a 1100 ms delay; a reply
     * after 1600 ms is handled immediately.
     */
    private void handleFastPaySuccess(final FastPayInfo result, final int holdMills, long startTime ) {
        fastPayResult = result;
        if (result.payResultInfo == null || TextUtils.isEmpty(result.payResultInfo.getPayStatusCodeString())) {
            mActivity.hideNewLoading();
            mActivity.hideStatusLoading();
            exitPayWithResult(new WDPayResult(mActivity, 20002));
        } else {
            if (holdMills <= 0) {
                handlePayResult(result);
            } else {
                // endTime is the elapsed request time in milliseconds, not a timestamp.
                final long endTime = System.currentTimeMillis() - startTime;
                if (endTime > holdMills) {
                    handlePayResult(result);
                } else {
                    handlePayResultRunnable = new Runnable() {
                        @Override
                        public void run() {
                            handlePayResultRunnable = null;
                            handlePayResult(result);
                        }
                    };
                    handler.postDelayed(handlePayResultRunnable, holdMills - endTime);
                }
            }
        }
    }

    /**
     * A risk level of 2 or 3 sends the response to handleFastPayInfo whatever its status.
     * Otherwise status 10000 ends the flow with the extra data and 10002 goes to the check-result
     * path in handleProcessing. Any other status also goes to handleFastPayInfo.
     */
    private void handlePayResult(FastPayInfo result) {
        boolean checkFingerPrint = false;
        if (result.riskInfo != null) {
            int riskLevel = result.riskInfo.riskLevel;
            if (riskLevel == 2 || riskLevel == 3) {
                checkFingerPrint = true;
            }
        }
        if (checkFingerPrint) {
            handleFastPayInfo(result);
        } else {
            if (result.payResultInfo.payStatusCode == 10000) {
                mActivity.hideStatusLoading();
                mActivity.hideNewLoading();
                exitPayWithResult(new WDPayResult(mActivity, 10000, result.payResultInfo.extra));
            } else if (result.payResultInfo.payStatusCode == 10002) {
                handleProcessing(result);
            } else {
                handleFastPayInfo(result);
            }
        }
    }

    /**
     * Runs Soter fingerprint authentication with the pay prompt, uploading the signature through
     * SoterUploadSignature with this order's token and ct. A successful validation retries fast
     * pay with the returned ticket and the default loading view. A failed validation falls back to
     * the fastPayNewInfo url as a fast-pay H5 page. fingerprintHelper must already exist when this
     * runs.
     */
    private void startCheckFingerPrint(FastPayInfo.FastPayNewInfo fastPayNewInfo) {
        FingerprintParams fingerParams = new FingerprintParams(mActivity, payAPI, userId, uss, DigestUtils.getDigest(mActivity), "payByBioInfoNative");
        final SoterUploadSignature.ValidateCallback callback = new SoterUploadSignature.ValidateCallback() {
            @Override
            public void onSuccess(ValidateInfo result) {
                startFastPay(true, 0, result.ticket);
            }

            @Override
            public void onFail(int errCode, String msg) {
                startFastPayNextStep(fastPayNewInfo.url);
            }
        };
        SoterUploadSignature uploadSignature = new SoterUploadSignature(payAPI, userId, uss, token, ct, 1, callback);
        SoterFingerprintCanceller authenticationCanceller = new SoterFingerprintCanceller();
        fingerprintHelper.prepareAuthenticate(mActivity.getString(R.string.pay_verify_fingerprint_for_pay),
                authenticationCanceller, fingerParams, uploadSignature,
                new SoterProcessCallback<SoterProcessAuthenticationResult>() {
                    @Override
                    public void onResult(SoterProcessAuthenticationResult result) {
                        LoggerFactory.getDefaultLogger().d(result.toString());
                        fingerprintHelper.dismissCurrentDialog();
                        // onResult acts only on a failed authentication, which falls back to the
                        // H5 url. The dialog is dismissed in both cases. Error 1023 also cancels
                        // every Soter task.
                        if (!result.isSuccess()) {
                            startFastPayNextStep(fastPayNewInfo.url);
                            if (result.errCode == 1023) {
                                SoterTaskManager.getInstance().cancelAllTask();
                            }
                        }
                    }
                });
    }

    /**
     * Decides how the user continues when fast pay did not finish directly. A fastPayNewInfo with
     * a url shows a status popup and moves on when that popup is dismissed. Otherwise the newPopup
     * flag shows the button-list dialog, and without it popupType chooses between no popup, a
     * two-button dialog and a toast.
     */
    private void handleFastPayInfo(final FastPayInfo payResultInfo) {
        if (payResultInfo.fastPayNewInfo != null && !TextUtils.isEmpty(payResultInfo.fastPayNewInfo.url)) {
            PopupInfo popupInfo = new PopupInfo();
            popupInfo.icon = payResultInfo.fastPayNewInfo.icon;
            popupInfo.showTime = payResultInfo.fastPayNewInfo.showTime;
            popupInfo.showText = payResultInfo.fastPayNewInfo.showText;
            final LoadingDialog2 loadingNewDialog = mActivity.showStatusLoading(popupInfo);

            // The popup hides itself after showTime. That dismissal, or any other, triggers the
            // listener below.
            hideStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    hideStatusRunnable = null;
                    mActivity.hideStatusLoading();
                }
            };
            handler.postDelayed(hideStatusRunnable, popupInfo.showTime);
            if (loadingNewDialog != null) {
                // The listener removes itself so the next step starts only once, and it stops if
                // the fragment is no longer added. jumpType 203 goes to fingerprint verification.
                // Otherwise fastPayPopupInfo.urlType 1 opens the cashier H5, and any other value
                // opens the url as a fast-pay H5 page.
                loadingNewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mActivity.hideStatusLoading();
                        loadingNewDialog.setOnDismissListener(null);
                        if(!isAdded()){
                            return;
                        }
                        if (payResultInfo.fastPayNewInfo.jumpType == 203) {
                            fingerprintHelper = new FingerprintHelper(mActivity);
                            startCheckFingerPrint(payResultInfo.fastPayNewInfo);
                        } else {
                            if (payResultInfo.fastPayPopupInfo.urlType == 1) {
                                startPayByH5(payResultInfo.fastPayPopupInfo.url);
                            } else {
                                startFastPayNextStep(payResultInfo.fastPayPopupInfo.url);
                            }
                        }

                    }
                });
            }

        } else if (payResultInfo.fastPayPopupInfo != null && payResultInfo.fastPayPopupInfo.newPopup) {
            mActivity.showNewItemsDialog(payResultInfo.fastPayPopupInfo.newTitle, payResultInfo.fastPayPopupInfo.newDesc,
                    payResultInfo.fastPayPopupInfo.extendbuttons,
                    payResultInfo.fastPayPopupInfo.commonButton, new ButtonListDialog.ButtonListListener() {

                        // An extra button opens its url under REQUEST_H5_PAY_WITH_RETURN, where a
                        // cancelled return does not end the flow.
                        @Override
                        public void onButtonSelect(ButtonListDialog dialog, FastPayInfo.ButtonInfo buttonInfo) {
                            String url = buttonInfo.url;
                            startFastPayNextStepWithReturn(url);
                        }

                        // The common button continues like the dismissed status popup above.
                        // Closing the dialog restarts from the degrade configuration.
                        @Override
                        public void onDefaultButtonSelected(ButtonListDialog dialog, FastPayInfo.ButtonInfo buttonInfo) {
                            dialog.dismiss();
                            if (payResultInfo.fastPayPopupInfo.urlType == 1) {
                                startPayByH5(payResultInfo.fastPayPopupInfo.url);
                            } else {
                                startFastPayNextStep(payResultInfo.fastPayPopupInfo.url);
                            }
                        }

                        @Override
                        public void onClose(ButtonListDialog dialog) {
                            dialog.dismiss();
                            requestDegradeConf();
                        }
                    });
        } else {
            // Only the three popup constants are handled here.
            switch (payResultInfo.fastPayPopupInfo.popupType) {
                case NO_POPUP:
                    startFastPayNextStep(payResultInfo.fastPayPopupInfo);
                    break;
                case POPUP_DIALOG:

                    // In this dialog the first listener restarts from the degrade configuration
                    // and the second continues with startFastPayNextStep. Both log popup type 0,
                    // with action 0 and action 1 respectively.
                    PayLogger.logDebug("quickPay_popup_show", "type", 0);
                    mActivity.showNewSelectionDialog(payResultInfo.fastPayPopupInfo.title, payResultInfo.fastPayPopupInfo.desc, payResultInfo.fastPayPopupInfo.button, new SelectionDialog.SelectionListener() {
                        @Override
                        public void onClick(SelectionDialog dialog) {
                            PayLogger.logDebug("quickPay_popup_action", "type", 0, "action", 0);
                            dialog.dismiss();
                            requestDegradeConf();
                        }
                    }, new SelectionDialog.SelectionListener() {
                        @Override
                        public void onClick(SelectionDialog dialog) {
                            dialog.dismiss();
                            PayLogger.logDebug("quickPay_popup_action", "type", 0, "action", 1);
                            startFastPayNextStep(payResultInfo.fastPayPopupInfo);
                        }
                    });
                    break;
                case POPUP_TOAST:
                    ToastUtils2.showToast(mActivity, payResultInfo.fastPayPopupInfo.desc);
                    startFastPayNextStep(payResultInfo.fastPayPopupInfo);
                    break;
            }
        }
    }

    /**
     * Same extras as startFastPayNextStep(String), but under REQUEST_H5_PAY_WITH_RETURN and with
     * the status popup left as it is.
     */
    private void startFastPayNextStepWithReturn(String url) {
        Intent intent = new Intent();
        intent.setClass(getContext(), H5PaymentActivity.class);
        intent.putExtra("isGetRequesst", true);
        intent.putExtra("buyerId", userId);
        intent.putExtra("uss", uss);
        intent.putExtra("token", token);
        intent.putExtra("url", url);
        startActivityForResult(intent, REQUEST_H5_PAY_WITH_RETURN);
    }

    /**
     * Passes the notifyToken to the inherited handleCheckPayResult; only the fast-pay type adds
     * the trailing false argument.
     */
    private void handleProcessing(FastPayInfo payResultInfo) {
        if (type == FAST_PAY) {
            handleCheckPayResult(payResultInfo.payResultInfo.notifyToken, "", userId, uss, token, ct, false);
        } else {
            handleCheckPayResult(payResultInfo.payResultInfo.notifyToken, "", userId, uss, token, ct);
        }
    }

    // 添加H5调试参数
    private String appendDebugParams(String urlWithPaySDKGCTypes) {
        return NetworkUtils2.appendQueryParam(urlWithPaySDKGCTypes, "&debug=ftf2");
    }

    /**
     * H5给的url需要追加可支持的支付方式列表
     */
    private String appendPayTypeParams(String url) {
        // Joins the supported channels with commas and appends them as the paySDKGCTypes query.
        // getSupportedTypes always returns at least UNIONPAY and JDZF, so there is always a
        // trailing comma for deleteCharAt to remove. Example: WXPAY, UNIONPAY, JDZF becomes
        // paySDKGCTypes=WXPAY,UNIONPAY,JDZF.
        ArrayList<String> paySDKGCTypes = getSupportedTypes();
        StringBuilder paySDKGCTypesEncodedStringBuilder = new StringBuilder("paySDKGCTypes=");
        for(String paySDKGCType : paySDKGCTypes){
            paySDKGCTypesEncodedStringBuilder.append(paySDKGCType).append(",");
        }
        paySDKGCTypesEncodedStringBuilder.deleteCharAt(paySDKGCTypesEncodedStringBuilder.length() - 1);
        String paySDKGCTypes_ = paySDKGCTypesEncodedStringBuilder.toString();

        if(TextUtils.isEmpty(paySDKGCTypes_)){
            return url;
        }else{
            return NetworkUtils2.appendQueryParam(url, paySDKGCTypes_);
        }
    }

    /**
     * 检查支付信息请求结果
     */
    public void checkAndHandlePayInfoResult() {
        // Called from both request callbacks. Only the second success finds both bits set (1 | 2 =
        // 3), hides the loading dialog and opens the native cashier; the first caller sees 1 or 2
        // and returns.
        if (requestFlag == FLAG_REQUEST_PAY_TYPE_LIST_AND_INIT_PAY_ALL_DONE_MASK) {
            mActivity.hideLoading();
            forwardNativePay();
        }
    }

    /**
     * 跳转native支付收银台
     */
    public void forwardNativePay(){
        // Starts the native cashier under REQUEST_NATIVE_PAY with the identifiers and both
        // responses, then logs the page-load event. The toNative and toWeex H5 returns call this
        // without a new requestPayInfo, so it sends whatever payTypeList, userInfo and initPayInfo
        // hold at that moment.
        Intent intent = PayIntents.createIntent(mActivity, "com.fenvolin.payment.ACTION_NATIVE_PAY", PayCenterActivity.class);
        intent.putExtra(KEY_TOKEN, token);
        intent.putExtra(KEY_CT, ct);
        intent.putExtra(KEY_USS, uss);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra("userInfo", userInfo);
        intent.putParcelableArrayListExtra("payTypeList", payTypeList);
        intent.putExtra("initPayInfo", initPayInfo);

        startActivityForResult(intent, REQUEST_NATIVE_PAY);
        reportHomeEvent();
    }

    /**
     * 页面曝光事件
     */
    private void reportHomeEvent() {
        UtTracker.trackResultEvent(mActivity, "a68b3f.pay_index.load.0", "收银台首页", null);
    }

    @Override
    protected void handleInvalidToken() {
        // Reached for error code 1 from the native-cashier requests.
        exitPayWithResult(new WDPayResult(mActivity, 30001));
    }

    @Override
    protected void handleDuplicatePayment() {
        exitPayWithResult(new WDPayResult(mActivity, 30002));
    }

    @Override
    public void exitPayWithResult(WDPayResult payResult) {
        // Single exit for the whole flow: it cancels both native requests, logs, and for cashier
        // flows writes the payResult log. It then returns the result as RESULT_OK under the result
        // extra and finishes the activity. Cancels and errors are also reported with RESULT_OK;
        // the code inside the result carries the outcome.
        if (payTypeInfoHandle != null) {
            payTypeInfoHandle.cancel();
        }

        if (payInitInfoHandle != null) {
            payInitInfoHandle.cancel();
        }

        // The new Exception is passed so the log records the calling stack.
        LoggerFactory.getDefaultLogger().d("PaymentFragment exitPayWithResult..." + payResult.toString(), new Exception());

        if (isCashierPay) {
            // payCost is measured from handleOldStyleAction, or is 0 when startTime is unset;
            // startTime 1000 and a current time of 4500 give 3500.
            long costTime = startTime > 0 ? System.currentTimeMillis() - startTime : 0;
            PayLogger.logError("payResult",
                    "token", GlobalInfo.token,
                    "sdkVersion", "5.6.0",
                    "orderId", JSON.toJSONString(GlobalInfo.outOrderIds),
                    "env", GlobalInfo.getEnvText(),
                    "payCost", costTime,
                    "resultCode", String.valueOf(payResult.resultCode),
                    "resultDesc", payResult.message);
        }

        Intent intent = new Intent();
        intent.putExtra("result", payResult);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }

    /**
     * 处理从降级H5返回的情况
     */
    public void handlePayResultFromH5(PayResultInfo payResultInfo) {
        // Translates the H5 PayResultInfo. null gives 40001, and status 10000 gives 10000 with
        // extra. Status 10001 gives 30004 with the H5 error code as a string, its description and
        // extra. Any other status gives 99999.
        WDPayResult payResult = null;
        if (payResultInfo == null) {
            exitPayWithResult(new WDPayResult(mActivity, 40001));
            return;
        } else {
            if (payResultInfo.payStatusCode == 10000) {
                payResult = new WDPayResult(
                        mActivity,
                        10000,
                        payResultInfo.extra);
            } else if (payResultInfo.payStatusCode == 10001) {
                payResult = new WDPayResult(
                        mActivity,
                        30004,
                        String.valueOf(payResultInfo.errorCode),
                        payResultInfo.errorDesc,
                        payResultInfo.extra);
            } else {

                payResult = new WDPayResult(mActivity, 99999);
            }
        }
        exitPayWithResult(payResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerFactory.getDefaultLogger().d("PaymentFragment onActivityResult " + data);
        // A returned Intent that already holds a result is passed to the caller unchanged and the
        // activity finishes, before the request code is looked at. Only returns without one are
        // routed below.
        if (data != null && data.hasExtra("result")) {
            LoggerFactory.getDefaultLogger().d("PaymentFragment onActivityResult finish");
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
            return;
        }
        switch (requestCode) {
            case REQUEST_H5_PAY:
                handleH5Result(resultCode, data);
                break;
            case REQUEST_NATIVE_PAY:
                handleNativeResult(resultCode, data);
                break;
            // The Weex page reports which cashier it ended in through the type extra: native is
            // read like the native cashier, and anything else like H5. No data ends with 20001.
            case REQUEST_WEEX_PAY:
                if(data != null) {
                    if("native".equals(data.getStringExtra("type"))) {
                        handleNativeResult(resultCode, data);
                    } else {
                        handleH5Result(resultCode, data);
                    }
                }else{
                    exitPayWithResult(new WDPayResult(mActivity, 20001));
                }
                break;
            case REQUEST_FAST_PAY_H5:
                // Result code 0 is Activity.RESULT_CANCELED, so a cancelled fast-pay H5 page falls
                // back to the degrade configuration instead of ending.
                if (resultCode == 0) {
                    // 降级
                    requestDegradeConf();
                } else {
                    handleH5Result(resultCode, data);
                }
                break;
            case REQUEST_H5_PAY_WITH_RETURN:
                // A cancelled page opened from a popup button is ignored and the flow keeps
                // running.
                if (resultCode != 0) {
                    handleH5Result(resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理native支付回调
     */
    private void handleNativeResult(int resultCode, Intent data) {
        // A RESULT_OK return must carry a WDPayResult parcel under result, which is passed
        // through. An OK return without one gives 40001, and any other result code gives 20001.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("result")) {
                Parcelable payResult = data.getParcelableExtra("result");
                if (payResult != null && payResult instanceof WDPayResult) {
                    exitPayWithResult((WDPayResult) payResult);

                } else {
                    exitPayWithResult(new WDPayResult(mActivity, 40001));
                }
            } else {
                exitPayWithResult(new WDPayResult(mActivity, 40001));
            }
        } else {
            exitPayWithResult(new WDPayResult(mActivity, 20001));
        }
    }

    /**
     * 处理H5回调
     */
    private void handleH5Result(int resultCode, Intent data) {
        // For RESULT_OK the extras are checked in a fixed order, and the first that applies
        // decides. The order is: isProcessing true (99999), payResult, a ready result, notifyToken
        // for a server check, then the toNative and toWeex switches. A RESULT_OK carrying none of
        // these does nothing. Any other result code gives 20001.
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("isProcessing") && data.getBooleanExtra("isProcessing", false)) {
                exitPayWithResult(new WDPayResult(mActivity, 99999));
            } else if (data.hasExtra(H5_PAY_RESULT)) {
                PayResultInfo info = data.getParcelableExtra(H5_PAY_RESULT);
                handlePayResultFromH5(info);
            } else if (data.hasExtra("result")) {
                exitPayWithResult((WDPayResult) data.getSerializableExtra("result"));
            } else if (data.hasExtra("notifyToken")) {
                handleCheckPayResult(data.getStringExtra("notifyToken"), null, userId, uss, token, ct);
            } else if(data.hasExtra("toNative")){
                // toNative true sets the tracking env to 0 and opens the native cashier with the
                // data already held; false does nothing.
                if (data.getBooleanExtra("toNative", false)) {
                    GlobalInfo.env = 0;
                    forwardNativePay();
                }
            } else if(data.hasExtra("toWeex")){
                PayLogger.logDebug("DegrageToWeex ");
                // toWeex true sets the tracking env to 2 and opens the Weex cashier. The url comes
                // from envModel.cashierUrl first, then from the stored fast-pay popup url; when
                // neither yields a url, the native cashier opens instead.
                if (data.getBooleanExtra("toWeex", false)) {
                    GlobalInfo.env = 2;
                    String cashircUrl = null;
                    if(this.envModel != null) {
                        cashircUrl = envModel.cashierUrl;
                    }
                    else if(this.fastPayResult!= null) {
                        cashircUrl = fastPayResult.fastPayPopupInfo.url;
                    }
                    if(!TextUtils.isEmpty(cashircUrl)) {
                        startWeexPayCenter(getArguments(), cashircUrl);
                    } else {
                        forwardNativePay();
                    }

                }
            }
        } else {
            exitPayWithResult(new WDPayResult(mActivity, 20001));
        }
    }

    @Override
    protected void onProcessError(BaseResponseHandler.FailureInfo failureInfo, String errMsg, final String action) {
        // A check-result error hides both loading views and ends with 30004.
        super.onProcessError(failureInfo, errMsg, action);
        mActivity.hideStatusLoading();
        mActivity.hideNewLoading();
        exitPayWithResult(new WDPayResult(mActivity, 30004));
    }

    @Override
    protected void onProcessFail(final PayResultModel response) {
        // For fast pay with a promotion fallback the user is moved on instead of the flow ending.
        // With neither icon nor text, a two-button dialog appears. Its first button restarts from
        // the degrade configuration. Its second does the same when payStatusCode is 10001;
        // otherwise it opens the url as cashier H5 for urlType 1, or as a fast-pay H5 page. Other
        // failures end with 99999, carrying extra when present.
        super.onProcessFail(response);
        mActivity.hideNewLoading();
        if (type == FAST_PAY
                && response.fastPayExtraInfo != null
                && response.fastPayExtraInfo.fastPay
                && response.fastPayExtraInfo.usePromotion) {
            if (TextUtils.isEmpty(response.fastPayExtraInfo.icon) && TextUtils.isEmpty(response.fastPayExtraInfo.showText)) {
                mActivity.hideStatusLoading();
                mActivity.showNewSelectionDialog(response.fastPayExtraInfo.title, response.fastPayExtraInfo.desc, response.fastPayExtraInfo.button, new SelectionDialog.SelectionListener() {
                    @Override
                    public void onClick(SelectionDialog dialog) {
                        dialog.dismiss();
                        requestDegradeConf();
                        PayLogger.logDebug("quickPay_popup_action", "type", 1, "action", 0);
                    }
                }, new SelectionDialog.SelectionListener() {
                    @Override
                    public void onClick(SelectionDialog dialog) {
                        dialog.dismiss();
                        if (response.payResultInfo != null && response.payResultInfo.payStatusCode == 10001) {
                            requestDegradeConf();
                        } else {
                            if (response.fastPayExtraInfo.urlType == 1) {
                                startPayByH5(response.fastPayExtraInfo.url);
                            } else {
                                startFastPayNextStep(response.fastPayExtraInfo.url);
                            }
                        }

                        PayLogger.logDebug("quickPay_popup_action", "type", 1, "action", 1);
                    }
                });
                PayLogger.logDebug("quickPay_popup_show", "type", 1);
            } else if (response.fastPayExtraInfo.showTime > 100) {
                PopupInfo popupInfo = new PopupInfo();
                popupInfo.showTime = response.fastPayExtraInfo.showTime;
                popupInfo.showText = response.fastPayExtraInfo.showText;
                popupInfo.icon = response.fastPayExtraInfo.icon;
                // Kept in startPayByH5Runnable so onPause, onResume and onDestroy can remove or
                // repost it.
                startPayByH5Runnable = new Runnable() {
                    @Override
                    public void run() {
                        startPayByH5Runnable = null;
                        startPayByH5(response.fastPayExtraInfo.url);
                    }
                };
                mActivity.refreshStatusLoading(popupInfo);
                handler.postDelayed(startPayByH5Runnable, popupInfo.showTime);
                return;
            } else {
                startPayByH5(response.fastPayExtraInfo.url);
                return;
            }
        }else {
            exitPayWithResult(response.payResultInfo != null ? new WDPayResult(mActivity, 99999, response.payResultInfo.extra) : new WDPayResult(mActivity, 99999));
        }

    }

    @Override
    protected void onProcessForward(final PayResultModel response, final String url, final String forwardMessage) {
        // For fast pay with a stored response, the cashier H5 opens at the popup url; every other
        // forward ends with 99999.
        super.onProcessForward(response, url, forwardMessage);
        mActivity.hideStatusLoading();
        mActivity.hideNewLoading();
        if (type == FAST_PAY) {
            if (fastPayResult != null) {
                startPayByH5(fastPayResult.fastPayPopupInfo.url);
                return;
            }
        }
        exitPayWithResult(new WDPayResult(mActivity, 99999));
    }

    @Override
    protected void onProcessSuccess(final PayResultModel response) {
        super.onProcessSuccess(response);
        if ((response.fastPayExtraInfo != null && response.fastPayExtraInfo.showTime > 100)) {
            PopupInfo popupInfo = new PopupInfo();
            popupInfo.showText = response.fastPayExtraInfo.showText;
            popupInfo.showTime = response.fastPayExtraInfo.showTime;
            popupInfo.icon = response.fastPayExtraInfo.icon;
            popupInfo.showBankName = response.fastPayExtraInfo.showBankName;
            mActivity.refreshStatusLoading(popupInfo);
            hideStatusRunnable = new Runnable() {
                @Override
                public void run() {
                    hideStatusRunnable = null;
                    mActivity.hideStatusLoading();
                    exitPayWithResult((new WDPayResult(mActivity, 10000, response.payResultInfo.extra)));
                }
            };
            mActivity.refreshStatusLoading(popupInfo);
            handler.postDelayed(hideStatusRunnable, popupInfo.showTime);
        } else {
            mActivity.hideStatusLoading();
            exitPayWithResult((new WDPayResult(mActivity, 10000, response.payResultInfo.extra)));
        }
    }

    /**
     * 银联客户端返回结果，校验及通知h5
     */
    public void onUnionPayResult(int requestCode, Intent data) {
        // Reads pay_result from the UnionPay client return, compared without regard to case.
        // success gives 10000; fail shows a toast and gives 40001 with an empty message; cancel
        // gives 20001. Any other value, or a missing pay_result, is only logged and the activity
        // stays open.
        if (data != null && data.getExtras() != null && data.getExtras().containsKey("pay_result")) {
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                PayLogger.logDebug("unionPayResult", "result", "success", "desc", "", "scene", "h5");
                exitPayWithResult(new ThirdPartPayResult(mActivity, 10000));
            } else if (str.equalsIgnoreCase("fail")) {
                PayLogger.logError("unionPayResult", "result", "fail", "desc", data.getExtras().toString(), "scene", "h5");
                ToastUtils2.showToast(mActivity, " 支付失败! ");
                exitPayWithResult(new ThirdPartPayResult(mActivity, 40001, ""));
            } else if (str.equalsIgnoreCase("cancel")) {
                PayLogger.logWarning("unionPayResult", "result", "cancel", "desc", "", "scene", "h5");
                exitPayWithResult(new ThirdPartPayResult(mActivity, 20001));
            }
        } else {
            PayLogger.logError("unionPayResult", "result", "fail", "desc", "no pay_result", "scene", "h5");
        }
    }

    /**
     * 京东支付结果回调
     */
    public void onJDPayResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1024 is handled; other codes leave the flow running. jdpay_Result is
        // parsed as JSON and payStatus decides: JDP_PAY_SUCCESS gives 10000, JDP_PAY_CANCEL gives
        // 20001. Any other status gives 40001 with a message built as extraMsg(errorCode), so
        // extraMsg A and errorCode B give A(B), and the raw JSON is kept in extra. A 1024 return
        // without data gives 40001.
        if (1024 == resultCode) {
            if (data != null) {
                String jdRes = data.getStringExtra("jdpay_Result");
                LoggerFactory.getDefaultLogger().i("PaymentFragment onActivityResult JD ->> : " + jdRes);
                com.alibaba.fastjson.JSONObject jsonRes = JSON.parseObject(jdRes);
                String payStatus = jsonRes.getString("payStatus");
                if ("JDP_PAY_SUCCESS".equals(payStatus)) {
                    exitPayWithResult(new ThirdPartPayResult(mActivity, 10000));
                } else if ("JDP_PAY_CANCEL".equals(payStatus)) {
                    exitPayWithResult(new ThirdPartPayResult(mActivity, 20001));
                } else {
                    String errorCode = jsonRes.getString("errorCode");
                    String extraMsg = jsonRes.getString("extraMsg");
                    ThirdPartPayResult result = new ThirdPartPayResult(mActivity, 40001, extraMsg + "(" + errorCode + ")");
                    result.extra = jdRes;
                    exitPayWithResult(result);
                }
            } else {
                exitPayWithResult(new ThirdPartPayResult(mActivity, 40001));
            }
        }
    }

}
