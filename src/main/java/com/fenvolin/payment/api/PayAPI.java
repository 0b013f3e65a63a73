package com.fenvolin.payment.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fenvolin.payment.Protocol;
import com.fenvolin.payment.model.BankCardTypeInfo;
import com.fenvolin.payment.model.BindCardInfo;
import com.fenvolin.payment.model.BindCardResultModel;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.model.BannerItem;
import com.fenvolin.payment.model.ChannelInfoModel;
import com.fenvolin.payment.model.FastPayInfo;
import com.fenvolin.payment.model.PayTypeListBean;
import com.fenvolin.payment.model.PopupInfo;
import com.fenvolin.payment.model.ValidateInfo;
import com.fenvolin.payment.model.CheckBankcardCodeResultModel;
import com.fenvolin.payment.model.GetSupportBanksBean;
import com.fenvolin.payment.model.InitPayInfo;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.PaymentInfo;
import com.fenvolin.payment.model.PrePayInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.AbsPaymentRequest;
import com.fenvolin.payment.request.BankListRequest;
import com.fenvolin.payment.request.BankListResponse;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.PasswordCheckRequest;
import com.fenvolin.payment.request.PayPasswordRequest;
import com.fenvolin.payment.request.PayTypeListRequest;
import com.fenvolin.payment.request.PayWithSmsCodeRequest;
import com.fenvolin.payment.request.RequestCallbacks;
import com.fenvolin.payment.request.RequestCallbacks.RequestCallback;
import com.fenvolin.payment.request.RequestFailure;
import com.fenvolin.payment.request.SendSmsCodeRequest;
import com.fenvolin.payment.request.UserBankListRequest;
import com.fenvolin.payment.util.JsonUtils2;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melrelor.payrequest.FastPayRequest;
import melrelor.payrequest.ItemSpacingDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cashier's {@link IPayAPI}: each call is a signed request to the cashier server
 * ({@link Protocol#HOST}) through the payment network layer.
 */
class PayAPI implements IPayAPI {

    private static final String SDK_VERSION = "5.6.0";

    private final Context context;
    private String appKey;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private IWXAPI wxApi;
    private String wxAppId;

    PayAPI(Context context) {
        this.context = context;
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    currentActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (currentActivity.get() == activity) {
                        currentActivity = new WeakReference<>(null);
                    }
                }
            });
        }
    }

    @Override
    public void init(String appKey, String appSecret) {
        this.appKey = appKey;
        AbsPaymentRequest.setAPPId(appKey);
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public String getAPPId() {
        return appKey != null && appKey.length() > 0 ? appKey : context.getPackageName();
    }

    @Override
    public synchronized IWXAPI getWXAPI() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, getWXAppId(), false);
            wxApi.registerApp(getWXAppId());
        }
        return wxApi;
    }

    @Override
    public String getWXAppId() {
        return wxAppId != null && wxAppId.length() > 0 ? wxAppId : ACCoreConfig.getInstance().getWxAppId();
    }

    @Override
    public synchronized void setWXAppId(String wxAppId) {
        this.wxAppId = wxAppId;
        this.wxApi = null;
    }

    private static Map<String, String> params(String uid, String userId, String uss) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("buyerId", userId);
        params.put("uss", uss);
        return params;
    }

    private static Map<String, String> orderParams(String uid, String userId, String uss, String token, String ct) {
        Map<String, String> params = params(uid, userId, uss);
        params.put("token", token);
        params.put("ct", ct);
        return params;
    }

    /** The pay type's mode, card and promotion, as the pay calls send them. */
    private static void putPayType(Map<String, String> params, PayTypeInfo payType, String promotionCode) {
        if (payType != null) {
            params.put("payMode", payType.payMode);
            if (payType instanceof BankCardTypeInfo) {
                params.put("bankCardId", ((BankCardTypeInfo) payType).bankCardId);
            }
        }
        params.put("promotionCode", promotionCode);
    }

    @Override
    public RequestHandle requestPayTypeListInfo(String uid, String userId, String uss, String token, String ct, String sdkVersion,
                                                RequestCallback<? super PayTypeListRequest.PayTypeListResponse> callback) {
        Map<String, String> params = orderParams(uid, userId, uss, token, ct);
        params.put("sdkVersion", sdkVersion);
        return new PayTypeListRequest(context, params, callback).execute();
    }

    @Override
    public RequestHandle requestInitPayInfo(String uid, String userId, String uss, String token, String ct,
                                            RequestCallback<? super InitPayInfo> callback) {
        return new GatewayRequest<InitPayInfo>(context, "initPay.do", orderParams(uid, userId, uss, token, ct), callback) {
            @Override
            public InitPayInfo parseResponse(JSONObject object) throws Exception {
                return parseInitPayInfo(JsonUtils2.getJSONObject(object, "result"));
            }
        }.execute();
    }

    @Override
    public RequestHandle requestPrePayInfo(String uid, String userId, String uss, String token, String ct, String money,
                                           String promotionCode, PayTypeInfo payType, RequestCallback<? super PrePayInfo> callback) {
        Map<String, String> params = orderParams(uid, userId, uss, token, ct);
        params.put("money", money);
        putPayType(params, payType, promotionCode);
        return new GatewayRequest<PrePayInfo>(context, "prePay.do", params, callback) {
            @Override
            public PrePayInfo parseResponse(JSONObject object) throws Exception {
                return parsePrePayInfo(JsonUtils2.getJSONObject(object, "result"));
            }
        }.execute();
    }

    @Override
    public RequestHandle requestPayWithPassword(String uid, String userId, String uss, String token, String ct, String money,
                                                String password, String promotionCode, PayTypeInfo payType,
                                                RequestCallback<? super PayPasswordRequest.PayPasswordResult> callback) {
        Map<String, String> params = orderParams(uid, userId, uss, token, ct);
        params.put("money", money);
        params.put("password", password);
        putPayType(params, payType, promotionCode);
        return new PayPasswordRequest(context, "payByPwd.do", params, callback).execute();
    }

    @Override
    public RequestHandle requestPayByFreePassword(String uid, String userId, String uss, String token, String ct, String money,
                                                  String promotionCode, PayTypeInfo payType,
                                                  RequestCallback<? super PayPasswordRequest.PayPasswordResult> callback) {
        Map<String, String> params = orderParams(uid, userId, uss, token, ct);
        params.put("money", money);
        putPayType(params, payType, promotionCode);
        return new PayPasswordRequest(context, "payByFreePwd.do", params, callback).execute();
    }

    @Override
    public RequestHandle requestChannelInfoById(String uid, String token, String payMode, String bankCardId,
                                                RequestCallback<? super ChannelInfoModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("payMode", payMode);
        params.put("bankCardId", bankCardId);
        return channelInfo(params, callback);
    }

    @Override
    public RequestHandle checkPaymentState(String uid, String userId, String uss, String token, String ct, String notifyToken,
                                           String nextFlow, RequestCallback<? super GetPaymentStateRequest.GetPaymentStateBean> callback) {
        Map<String, String> params = orderParams(uid, userId, uss, token, ct);
        params.put("notifyToken", notifyToken);
        params.put("nextFlow", nextFlow);
        return new GetPaymentStateRequest(context, params, callback).execute();
    }

    @Override
    public RequestHandle disableBiometricsStatus(String uid, String userId, String uss, int bioType, String bioChannel,
                                                 RequestCallback<? super Boolean> callback) {
        Map<String, String> params = params(uid, userId, uss);
        params.put("bioType", String.valueOf(bioType));
        params.put("bioChannel", bioChannel);
        params.put("status", "0");
        return new GatewayRequest<Boolean>(context, "modifyBiometrics.do", params, callback) {
            @Override
            public Boolean parseResponse(JSONObject object) throws Exception {
                return JsonUtils2.getBoolean(object, "result");
            }
        }.execute();
    }

    @Override
    public RequestHandle rejectBiometrics(String uid, String uss, int bioType, final RequestCallback<? super Void> callback) {
        Map<String, String> params = params(uid, "", uss);
        params.put("bioType", String.valueOf(bioType));
        // The answer carries nothing: any accepted reply is the success.
        return new GatewayRequest<Object>(context, "rejectBiometrics.do", params, new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(null);
            }

            @Override
            public void onFail(RequestFailure.RequestError2 error) {
                callback.onFail(error);
            }
        }) {
            @Override
            public Object parseResponse(JSONObject object) throws Exception {
                return object;
            }
        }.execute();
    }

    @Override
    public RequestHandle requestCheckOldPwd(String uid, String userId, String uss, String password,
                                            RequestCallback<? super PasswordCheckRequest.PasswordCheckResult> callback) {
        Map<String, String> params = params(uid, userId, uss);
        params.put("password", password);
        return new PasswordCheckRequest(context, params, callback).execute();
    }

    @Override
    public RequestHandle requestSetPaymentPwd(String uid, String userId, String uss, String ticket, String password,
                                              RequestCallback<? super Boolean> callback) {
        Map<String, String> params = params(uid, userId, uss);
        params.put("ticket", ticket);
        params.put("password", password);
        return new GatewayRequest<Boolean>(context, "setPayPwd.do", params, callback) {
            @Override
            public Boolean parseResponse(JSONObject object) throws Exception {
                return JsonUtils2.getBoolean(object, "result");
            }
        }.execute();
    }

    @Override
    public RequestHandle requestCheckUserSms(String uid, String userId, String uss, RequestCallback<? super String> callback) {
        return new GatewayRequest<String>(context, "sendUserSmsCode.do", params(uid, userId, uss), callback) {
            @Override
            public String parseResponse(JSONObject object) throws Exception {
                return JsonUtils2.getString(JsonUtils2.getJSONObject(object, "result"), "seqId");
            }
        }.execute();
    }

    @Override
    public RequestHandle requestUserBankList(String uid, String userId, String uss, String clientInfo,
                                             RequestCallback<? super UserBankListRequest.BankCardListResult> callback) {
        Map<String, String> params = params(uid, userId, uss);
        params.put("clientInfo", clientInfo);
        return new UserBankListRequest(context, params, callback).execute();
    }

    /** The card being bound, as the bind, pre-pay and SMS calls send it. */
    private static void putBindCard(Map<String, String> params, BindCardInfo card) {
        if (card == null) {
            return;
        }
        params.put("cardNo", card.cardNo);
        params.put("bankName", card.bankName);
        params.put("bankCode", card.bankCode);
        params.put("dbcr", card.dbcr);
        params.put("userName", card.userName);
        params.put("credentialType", card.credentialType);
        params.put("credentialNumber", card.credentialNumber);
        params.put("phoneNumber", card.phoneNumber);
        params.put("cvvNum", card.cvvNum);
        params.put("validityDate", card.validityDate);
    }

    private RequestHandle prePay(Map<String, String> params, RequestCallback<? super PrePayInfo> callback) {
        return new GatewayRequest<PrePayInfo>(context, "prePay.do", params, callback) {
            @Override
            public PrePayInfo parseResponse(JSONObject object) throws Exception {
                return parsePrePayInfo(JsonUtils2.getJSONObject(object, "result"));
            }
        }.execute();
    }

    @Override
    public RequestHandle requestPrePayInfo(String uid, String userId, String uss, String token, String ct, String money,
                                           String promotionCode, BindCardInfo bindCardInfo, RequestCallback<? super PrePayInfo> callback) {
        Map<String, String> params = orderParams(uid, userId, uss, token, ct);
        params.put("money", money);
        params.put("promotionCode", promotionCode);
        putBindCard(params, bindCardInfo);
        return prePay(params, callback);
    }

    @Override
    public RequestHandle requestPrePayInfo(String uid, String userId, String uss, String token, String ct, String promotionCode,
                                           PayTypeInfo payType, BindCardInfo bindCardInfo, RequestCallback<? super PrePayInfo> callback) {
        Map<String, String> params = orderParams(uid, userId, uss, token, ct);
        putPayType(params, payType, promotionCode);
        putBindCard(params, bindCardInfo);
        return prePay(params, callback);
    }

    /** The pay order and the buyer, as every SMS code call sends them. */
    private static Map<String, String> smsParams(String uid, String buyerId, String uss, String token, String ct,
                                                 String riskToken) {
        Map<String, String> params = orderParams(uid, buyerId, uss, token, ct);
        params.put("riskToken", riskToken);
        return params;
    }

    @Override
    public RequestHandle requestSendSmsCode(String uid, String buyerId, String uss, String token, String ct,
                                            String bankCardId, String riskToken,
                                            RequestCallback<? super SendSmsCodeRequest.SendSmsCodeResult> callback) {
        Map<String, String> params = smsParams(uid, buyerId, uss, token, ct, riskToken);
        params.put("bankCardId", bankCardId);
        return new SendSmsCodeRequest(context, params, callback).execute();
    }

    @Override
    public RequestHandle requestSendSmsCode(String uid, String buyerId, String uss, String token, String ct,
                                            BindCardInfo bindCardInfo, String riskToken,
                                            RequestCallback<? super SendSmsCodeRequest.SendSmsCodeResult> callback) {
        Map<String, String> params = smsParams(uid, buyerId, uss, token, ct, riskToken);
        putBindCard(params, bindCardInfo);
        return new SendSmsCodeRequest(context, params, callback).execute();
    }

    @Override
    public RequestHandle requestPayWithSmsCode(String uid, String buyerId, String uss, String token, String ct,
                                               String notifyToken, String smsCode, String riskToken,
                                               RequestCallback<? super PayWithSmsCodeRequest.PayWithSmsCodeResult> callback) {
        Map<String, String> params = smsParams(uid, buyerId, uss, token, ct, riskToken);
        params.put("notifyToken", notifyToken);
        params.put("smsCode", smsCode);
        return new PayWithSmsCodeRequest(context, params, callback).execute();
    }

    @Override
    public RequestHandle requestBindCard(String uid, String userId, String uss, BindCardInfo bindCardInfo,
                                         RequestCallback<? super BindCardResultModel> callback) {
        Map<String, String> params = params(uid, userId, uss);
        putBindCard(params, bindCardInfo);
        return new GatewayRequest<BindCardResultModel>(context, "bindCard.do", params, callback) {
            @Override
            public BindCardResultModel parseResponse(JSONObject object) throws Exception {
                JSONObject result = JsonUtils2.getJSONObject(object, "result");
                BindCardResultModel model = new BindCardResultModel();
                model.isSuccess = JsonUtils2.getBoolean(result, "isSuccess");
                model.errorCode = JsonUtils2.getInt(result, "errorCode");
                model.errorMsg = JsonUtils2.getString(result, "errorMsg");
                model.token = JsonUtils2.getString(result, "token");
                model.notifyToken = JsonUtils2.getString(result, "notifyToken");
                return model;
            }
        }.execute();
    }

    @Override
    public RequestHandle requestCheckBindCardInfo(String uid, String userId, String uss, String bankCardId, String userName,
                                                  String idNumber, String validDate, String phoneNumber,
                                                  RequestCallback<? super Boolean> callback) {
        Map<String, String> params = params(uid, userId, uss);
        params.put("bankCardId", bankCardId);
        params.put("userName", userName);
        params.put("credentialNumber", idNumber);
        params.put("validityDate", validDate);
        params.put("phoneNumber", phoneNumber);
        return new GatewayRequest<Boolean>(context, "checkBindCardInfo.do", params, callback) {
            @Override
            public Boolean parseResponse(JSONObject object) throws Exception {
                return JsonUtils2.getBoolean(object, "result");
            }
        }.execute();
    }

    @Override
    public RequestHandle requestSupportBanks(String uid, String userId, String uss,
                                             RequestCallback<? super BankListResponse.BankListData> callback) {
        return new GatewayRequest<BankListResponse.BankListData>(context, "getSupportBanks.do", params(uid, userId, uss), callback) {
            @Override
            public BankListResponse.BankListData parseResponse(JSONObject object) throws Exception {
                return BankListResponse.parse(object);
            }
        }.execute();
    }

    @Override
    public RequestHandle requestChannelInfoByBank(String uid, String token, String payMode, String cardNo, String bankCode,
                                                  String cardType, RequestCallback<? super ChannelInfoModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        params.put("payMode", payMode);
        params.put("cardNo", cardNo);
        params.put("bankCode", bankCode);
        params.put("cardType", cardType);
        return channelInfo(params, callback);
    }

    @Override
    public RequestHandle requestCardBinInfo(String uid, String token, String userId, String uss, String cardNo, String promotionCode,
                                            RequestCallback<? super CardBinInfoModel> callback) {
        Map<String, String> params = params(uid, userId, uss);
        params.put("token", token);
        params.put("cardNo", cardNo);
        params.put("promotionCode", promotionCode);
        return new GatewayRequest<CardBinInfoModel>(context, "getCardBinInfo.do", params, callback) {
            @Override
            public CardBinInfoModel parseResponse(JSONObject object) throws Exception {
                JSONObject result = JsonUtils2.getJSONObject(object, "result");
                CardBinInfoModel model = new CardBinInfoModel();
                model.isSuccess = JsonUtils2.getBoolean(result, "isSuccess");
                model.agreementUrl = JsonUtils2.getString(result, "agreementUrl");
                model.bankCode = JsonUtils2.getString(result, "bankCode");
                model.bankName = JsonUtils2.getString(result, "bankName");
                model.cardType = JsonUtils2.getString(result, "cardType");
                model.cardTypeName = JsonUtils2.getString(result, "cardTypeName");
                model.cardNo = JsonUtils2.getString(result, "cardNo");
                model.payMode = JsonUtils2.getString(result, "payMode");
                model.needCvv = JsonUtils2.getBoolean(result, "needCvv");
                model.needDate = JsonUtils2.getBoolean(result, "needDate");
                model.bankStatus = JsonUtils2.getInt(result, "bankStatus");
                model.bankStatusDesc = JsonUtils2.getString(result, "bankStatusDesc");
                if (result.has("channelInfo")) {
                    model.channelInfo = parseChannelInfo(JsonUtils2.getJSONObject(result, "channelInfo"));
                }
                return model;
            }
        }.execute();
    }
    private RequestHandle channelInfo(Map<String, String> params, RequestCallback<? super ChannelInfoModel> callback) {
        return new GatewayRequest<ChannelInfoModel>(context, "getChannelInfo.do", params, callback) {
            @Override
            public ChannelInfoModel parseResponse(JSONObject object) throws Exception {
                return parseChannelInfo(JsonUtils2.getJSONObject(object, "result"));
            }
        }.execute();
    }

    static ChannelInfoModel parseChannelInfo(JSONObject result) {
        ChannelInfoModel model = new ChannelInfoModel();
        model.checkCardNo = JsonUtils2.getBoolean(result, "checkCardNo");
        model.checkExpiryDate = JsonUtils2.getBoolean(result, "checkExpiryDate");
        model.checkCvv = JsonUtils2.getBoolean(result, "checkCvv");
        model.checkBindPhoneNumber = JsonUtils2.getBoolean(result, "checkBindPhoneNumber");
        model.checkRealName = JsonUtils2.getBoolean(result, "checkRealName");
        JSONArray certTypes = JsonUtils2.getJSONArray(result, "checkCertType");
        model.checkCertType = new String[certTypes.length()];
        for (int i = 0; i < certTypes.length(); i++) {
            model.checkCertType[i] = certTypes.optString(i);
        }
        return model;
    }

    @Override
    public RequestHandle requestBiometrics(String action, Map<String, String> params, RequestCallback<? super Boolean> callback) {
        return new GatewayRequest<Boolean>(context, action + ".do", new HashMap<>(params), callback) {
            @Override
            public Boolean parseResponse(JSONObject object) throws Exception {
                return JsonUtils2.getBoolean(object, "result");
            }
        }.execute();
    }

    @Override
    public RequestHandle requestPayByBioInfo(String uid, String userId, String uss, String token, String ct, String money,
                                             String promotionCode, int bioType, String deviceInfo, PayTypeInfo payType,
                                             RequestCallback<? super PayPasswordRequest.PayPasswordResult> callback) {
        Map<String, String> params = orderParams(uid, userId, uss, token, ct);
        params.put("money", money);
        params.put("bioType", String.valueOf(bioType));
        params.put("deviceInfo", deviceInfo);
        putPayType(params, payType, promotionCode);
        return new PayPasswordRequest(context, "payByBioInfo.do", params, callback).execute();
    }

    @Override
    public Cancellable requestSupportBanks(String userId, String uss, ThorCallback<GetSupportBanksBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("buyerId", userId);
        params.put("uss", uss);
        return ThorManager.getInstance().getService(PayThorApi.class).getSupportBanks(params, callback);
    }

    @Override
    public RequestHandle requestSubmitCheckBandcardCode(String uid, String userId, String uss, String mobile, String smsCode,
                                                        RequestCallback<? super CheckBankcardCodeResultModel> callback) {
        Map<String, String> params = params(uid, userId, uss);
        params.put("mobile", mobile);
        params.put("smsCode", smsCode);
        return new GatewayRequest<CheckBankcardCodeResultModel>(context, "checkSmsCode.do", params, callback) {
            @Override
            public CheckBankcardCodeResultModel parseResponse(JSONObject object) throws Exception {
                JSONObject result = JsonUtils2.getJSONObject(object, "result");
                CheckBankcardCodeResultModel model = new CheckBankcardCodeResultModel();
                model.isPass = JsonUtils2.getBoolean(result, "isPass");
                model.ticket = JsonUtils2.getString(result, "ticket");
                return model;
            }
        }.execute();
    }

    @Override
    public Cancellable requestUnbindBank(String userId, String uss, String bankCardId, ThorCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("buyerId", userId);
        params.put("uss", uss);
        params.put("bankCardId", bankCardId);
        return ThorManager.getInstance().getService(PayThorApi.class).unbindBankCard(params, callback);
    }

    private static PayThorApi thorApi() {
        return ThorManager.getInstance().getService(PayThorApi.class);
    }

    private static Map<String, String> orderParams(String ct, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("ct", ct);
        params.put("token", token);
        return params;
    }

    @Override
    public Cancellable popupInfo(String ct, String token, ThorCallback<PopupInfo> callback) {
        return new ItemSpacingDecoration(thorApi(), orderParams(ct, token)) {
            @Override
            protected Cancellable doRequest(Map params, ThorCallback callback) {
                return RenderLoop.popupInfo(params, callback);
            }

            @Override
            protected Object parseResult(String result) throws JSONException {
                JSONObject obj = new JSONObject(result);
                PopupInfo info = new PopupInfo();
                info.loadingType = JsonUtils2.getInt(obj, "loadingType");
                info.icon = JsonUtils2.getString(obj, "icon");
                info.title = JsonUtils2.getString(obj, "title");
                info.showText = JsonUtils2.getString(obj, "showText");
                info.showBankName = JsonUtils2.getString(obj, "showBankName");
                info.insuraanceDesc = JsonUtils2.getString(obj, "insuraanceDesc");
                info.insuraanceIcon = JsonUtils2.getString(obj, "insuraanceIcon");
                info.showTime = JsonUtils2.getInt(obj, "showTime");
                return info;
            }
        }.execute(callback);
    }

    @Override
    public Cancellable requestPayTypeListInfo(String userId, String uss, String token, String ct, String seType,
                                              ThorCallback<PayTypeListBean> callback) {
        Map<String, String> params = orderParams(ct, token);
        params.put("buyerId", userId);
        params.put("uss", uss);
        params.put("seType", seType);
        return new ItemSpacingDecoration(thorApi(), params) {
            @Override
            protected Cancellable doRequest(Map params, ThorCallback callback) {
                return RenderLoop.getPayTypeList(params, callback);
            }

            @Override
            protected Object parseResult(String result) throws JSONException {
                JSONObject answer = new JSONObject().put("result", new JSONObject(result));
                BankListRequest.BankListResult list;
                try {
                    list = new BankListRequest(context, null, null).parseBankList(answer);
                } catch (JSONException e) {
                    throw e;
                } catch (Exception e) {
                    throw new JSONException(e.toString());
                }
                PayTypeListBean bean = new PayTypeListBean();
                bean.payTypeInfoList = list.payTypeInfoList;
                bean.userInfo = UserBankListRequest.parseUserInfo(JsonUtils2.getJSONObject(new JSONObject(result), "userInfo"));
                return bean;
            }
        }.execute(callback);
    }

    @Override
    public Cancellable requestInitPayInfo(String userId, String uss, String token, String ct, ThorCallback<InitPayInfo> callback) {
        Map<String, String> params = orderParams(ct, token);
        params.put("buyerId", userId);
        params.put("uss", uss);
        return new ItemSpacingDecoration(thorApi(), params) {
            @Override
            protected Cancellable doRequest(Map params, ThorCallback callback) {
                return RenderLoop.initPay(params, callback);
            }

            @Override
            protected Object parseResult(String result) throws JSONException {
                JSONObject obj = new JSONObject(result);
                InitPayInfo info = parseInitPayInfo(obj);
                if (info.paymentInfo != null) {
                    JSONArray ids = JsonUtils2.getJSONArray(JsonUtils2.getJSONObject(obj, "paymentInfo"), "outOrderIds");
                    info.paymentInfo.outOrderIds = new ArrayList<>();
                    for (int i = 0; i < ids.length(); i++) {
                        info.paymentInfo.outOrderIds.add(ids.optString(i));
                    }
                }
                return info;
            }
        }.execute(callback);
    }

    @Override
    public Cancellable fastPay(String ct, String token, String ticket, ThorCallback<FastPayInfo> callback) {
        Map<String, String> params = orderParams(ct, token);
        params.put("ticket", ticket);
        return new FastPayRequest(thorApi(), params).execute(callback);
    }

    @Override
    public Cancellable bioValidate(String userId, String uss, String token, String ct, int bioType, String signatureJson,
                                   String signatureData, int signatureSaltLength, ThorCallback callback) {
        Map<String, String> params = orderParams(ct, token);
        params.put("buyerId", userId);
        params.put("uss", uss);
        params.put("bioType", String.valueOf(bioType));
        params.put("signatureJson", signatureJson);
        params.put("signatureData", signatureData);
        params.put("signatureSaltLength", String.valueOf(signatureSaltLength));
        return new ItemSpacingDecoration(thorApi(), params) {
            @Override
            protected Cancellable doRequest(Map params, ThorCallback callback) {
                return RenderLoop.bioValidate(params, callback);
            }

            @Override
            protected Object parseResult(String result) throws JSONException {
                ValidateInfo info = new ValidateInfo();
                info.ticket = JsonUtils2.getString(new JSONObject(result), "ticket");
                return info;
            }
        }.execute(callback);
    }

    static InitPayInfo parseInitPayInfo(JSONObject result) {
        InitPayInfo info = new InitPayInfo();
        if (result.has("paymentInfo")) {
            JSONObject obj = JsonUtils2.getJSONObject(result, "paymentInfo");
            info.paymentInfo = new PaymentInfo();
            info.paymentInfo.orderId = JsonUtils2.getString(obj, "orderId");
            info.paymentInfo.money = JsonUtils2.getString(obj, "money");
            info.paymentInfo.detail = JsonUtils2.getString(obj, "detail");
            info.paymentInfo.finalPriceText = JsonUtils2.getString(obj, "finalPriceText");
            info.paymentInfo.center = JsonUtils2.getDouble(obj, "center");
        }
        info.publicKey = JsonUtils2.getString(result, "publicKey");
        info.havePwd = JsonUtils2.getBoolean(result, "havePwd");
        info.showNum = JsonUtils2.getInt(result, "showNum");
        info.loopTime = JsonUtils2.getInt(result, "loopTime");
        info.durationTime = JsonUtils2.getInt(result, "durationTime");
        JSONArray banners = JsonUtils2.getJSONArray(result, "bannerItems");
        info.bannerItems = new ArrayList<>();
        for (int i = 0; i < banners.length(); i++) {
            JSONObject obj = banners.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            BannerItem item = new BannerItem();
            item.setName(JsonUtils2.getString(obj, "name"));
            item.setImageUrl(JsonUtils2.getString(obj, "imageUrl"));
            item.setDetailUrl(JsonUtils2.getString(obj, "detailUrl"));
            info.bannerItems.add(item);
        }
        return info;
    }

    static PrePayInfo parsePrePayInfo(JSONObject result) throws Exception {
        PrePayInfo info = new PrePayInfo();
        info.notifyToken = JsonUtils2.getString(result, "notifyToken");
        PayPasswordRequest.PayPasswordResult payResult = new PayPasswordRequest(null, "", null, null).parseResponse(
                new JSONObject().put("result", result));
        info.payResultInfo = payResult.payResultInfo;
        info.riskInfo = payResult.riskInfo;
        if (result.has("wxPayInfo")) {
            JSONObject obj = JsonUtils2.getJSONObject(result, "wxPayInfo");
            info.wxPayInfo = new PrePayInfo.WXPayInfo();
            info.wxPayInfo.appId = JsonUtils2.getString(obj, "appId");
            info.wxPayInfo.sign = JsonUtils2.getString(obj, "sign");
            info.wxPayInfo.timeStamp = JsonUtils2.getString(obj, "timeStamp");
            info.wxPayInfo.nonceStr = JsonUtils2.getString(obj, "nonceStr");
            info.wxPayInfo.parterId = JsonUtils2.getString(obj, "partnerId");
            info.wxPayInfo.prepayId = JsonUtils2.getString(obj, "prepayId");
            info.wxPayInfo.pkg = JsonUtils2.getString(obj, "package");
        }
        if (result.has("wxwftPayInfo")) {
            info.wxwftPayInfo = new PrePayInfo.WXWFTPayInfo();
            info.wxwftPayInfo.tokenId = JsonUtils2.getString(JsonUtils2.getJSONObject(result, "wxwftPayInfo"), "tokenId");
        }
        if (result.has("aliPayInfo")) {
            info.aliPayInfo = new PrePayInfo.AliPayInfo();
            info.aliPayInfo.url = JsonUtils2.getString(JsonUtils2.getJSONObject(result, "aliPayInfo"), "url");
        }
        if (result.has("h5PayInfo")) {
            JSONObject obj = JsonUtils2.getJSONObject(result, "h5PayInfo");
            info.h5PayInfo = new PrePayInfo.H5PayInfo();
            info.h5PayInfo.notifyToken = JsonUtils2.getString(obj, "notifyToken");
            info.h5PayInfo.url = JsonUtils2.getString(obj, "url");
        }
        info.unionPayInfo = parseUnionPayInfo(result, "unionPayInfo");
        info.huaweiPayInfo = parseUnionPayInfo(result, "huaweiPayInfo");
        info.xiaomiPayInfo = parseUnionPayInfo(result, "xiaomiPayInfo");
        info.sanxingPayInfo = parseUnionPayInfo(result, "sanxingPayInfo");
        info.meizuPayInfo = parseUnionPayInfo(result, "meizuPayInfo");
        return info;
    }

    private static PrePayInfo.UnionPayInfo parseUnionPayInfo(JSONObject result, String key) {
        if (!result.has(key)) {
            return null;
        }
        JSONObject obj = JsonUtils2.getJSONObject(result, key);
        PrePayInfo.UnionPayInfo info = new PrePayInfo.UnionPayInfo();
        info.tn = JsonUtils2.getString(obj, "tn");
        info.seType = JsonUtils2.getString(obj, "seType");
        return info;
    }

    /**
     * A signed request to one cashier-server path whose answer the caller's parser reads.
     */
    private abstract static class GatewayRequest<T> extends RequestCallbacks<T> {
        private final String path;

        GatewayRequest(Context context, String path, Map<String, String> params, RequestCallback<? super T> callback) {
            super(context, params, callback);
            this.path = path;
        }

        @Override
        protected String getUrl() {
            return Protocol.HOST + path;
        }
    }
}
