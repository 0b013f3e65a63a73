package com.fenvolin.payment.api;

import android.app.Activity;

import com.fenvolin.payment.model.BindCardInfo;
import com.fenvolin.payment.model.BindCardResultModel;
import com.fenvolin.payment.model.CardBinInfoModel;
import com.fenvolin.payment.model.ChannelInfoModel;
import com.fenvolin.payment.model.FastPayInfo;
import com.fenvolin.payment.model.PayTypeListBean;
import com.fenvolin.payment.model.PopupInfo;
import com.fenvolin.payment.model.CheckBankcardCodeResultModel;
import com.fenvolin.payment.model.GetSupportBanksBean;
import com.fenvolin.payment.model.InitPayInfo;
import com.fenvolin.payment.model.PayTypeInfo;
import com.fenvolin.payment.model.PrePayInfo;
import com.fenvolin.payment.net.RequestHandle;
import com.fenvolin.payment.request.BankListResponse;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.PasswordCheckRequest;
import com.fenvolin.payment.request.PayPasswordRequest;
import com.fenvolin.payment.request.PayTypeListRequest;
import com.fenvolin.payment.request.PayWithSmsCodeRequest;
import com.fenvolin.payment.request.RequestCallbacks.RequestCallback;
import com.fenvolin.payment.request.SendSmsCodeRequest;
import com.fenvolin.payment.request.UserBankListRequest;
import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * The cashier's calls to the payment gateway, as the payment screens make them. Each call answers
 * on the main thread through its callback and returns the handle that cancels it.
 */
public interface IPayAPI {

    void init(String appKey, String appSecret);

    Activity getCurrentActivity();

    String getSDKVersion();

    String getAPPId();

    IWXAPI getWXAPI();

    String getWXAppId();

    /** The WeChat app id that WeChat payments are made under, when the host gives one. */
    void setWXAppId(String wxAppId);

    RequestHandle requestPayTypeListInfo(String uid, String userId, String uss, String token, String ct, String sdkVersion,
                                         RequestCallback<? super PayTypeListRequest.PayTypeListResponse> callback);

    RequestHandle requestInitPayInfo(String uid, String userId, String uss, String token, String ct,
                                     RequestCallback<? super InitPayInfo> callback);

    RequestHandle requestPrePayInfo(String uid, String userId, String uss, String token, String ct, String money,
                                    String promotionCode, PayTypeInfo payType, RequestCallback<? super PrePayInfo> callback);

    RequestHandle requestPayWithPassword(String uid, String userId, String uss, String token, String ct, String money,
                                         String password, String promotionCode, PayTypeInfo payType,
                                         RequestCallback<? super PayPasswordRequest.PayPasswordResult> callback);

    RequestHandle requestPayByFreePassword(String uid, String userId, String uss, String token, String ct, String money,
                                           String promotionCode, PayTypeInfo payType,
                                           RequestCallback<? super PayPasswordRequest.PayPasswordResult> callback);

    RequestHandle requestChannelInfoById(String uid, String token, String payMode, String bankCardId,
                                         RequestCallback<? super ChannelInfoModel> callback);

    RequestHandle checkPaymentState(String uid, String userId, String uss, String token, String ct, String notifyToken,
                                    String nextFlow, RequestCallback<? super GetPaymentStateRequest.GetPaymentStateBean> callback);

    RequestHandle disableBiometricsStatus(String uid, String userId, String uss, int bioType, String bioChannel,
                                          RequestCallback<? super Boolean> callback);

    RequestHandle rejectBiometrics(String uid, String uss, int bioType, RequestCallback<? super Void> callback);

    RequestHandle requestCheckOldPwd(String uid, String userId, String uss, String password,
                                     RequestCallback<? super PasswordCheckRequest.PasswordCheckResult> callback);

    RequestHandle requestSetPaymentPwd(String uid, String userId, String uss, String ticket, String password,
                                       RequestCallback<? super Boolean> callback);

    RequestHandle requestCheckUserSms(String uid, String userId, String uss, RequestCallback<? super String> callback);

    RequestHandle requestUserBankList(String uid, String userId, String uss, String clientInfo,
                                      RequestCallback<? super UserBankListRequest.BankCardListResult> callback);
    RequestHandle requestPrePayInfo(String uid, String userId, String uss, String token, String ct, String money,
                                    String promotionCode, BindCardInfo bindCardInfo, RequestCallback<? super PrePayInfo> callback);

    RequestHandle requestPrePayInfo(String uid, String userId, String uss, String token, String ct, String promotionCode,
                                    PayTypeInfo payType, BindCardInfo bindCardInfo, RequestCallback<? super PrePayInfo> callback);

    RequestHandle requestSendSmsCode(String uid, String buyerId, String uss, String token, String ct,
                                     String bankCardId, String riskToken,
                                     RequestCallback<? super SendSmsCodeRequest.SendSmsCodeResult> callback);

    RequestHandle requestSendSmsCode(String uid, String buyerId, String uss, String token, String ct,
                                     BindCardInfo bindCardInfo, String riskToken,
                                     RequestCallback<? super SendSmsCodeRequest.SendSmsCodeResult> callback);

    RequestHandle requestPayWithSmsCode(String uid, String buyerId, String uss, String token, String ct,
                                        String notifyToken, String smsCode, String riskToken,
                                        RequestCallback<? super PayWithSmsCodeRequest.PayWithSmsCodeResult> callback);

    RequestHandle requestBindCard(String uid, String userId, String uss, BindCardInfo bindCardInfo,
                                  RequestCallback<? super BindCardResultModel> callback);

    RequestHandle requestCheckBindCardInfo(String uid, String userId, String uss, String bankCardId, String userName,
                                           String idNumber, String validDate, String phoneNumber,
                                           RequestCallback<? super Boolean> callback);

    RequestHandle requestSupportBanks(String uid, String userId, String uss,
                                      RequestCallback<? super BankListResponse.BankListData> callback);

    RequestHandle requestChannelInfoByBank(String uid, String token, String payMode, String cardNo, String bankCode,
                                           String cardType, RequestCallback<? super ChannelInfoModel> callback);

    RequestHandle requestCardBinInfo(String uid, String token, String userId, String uss, String cardNo, String promotionCode,
                                     RequestCallback<? super CardBinInfoModel> callback);
    RequestHandle requestBiometrics(String action, java.util.Map<String, String> params, RequestCallback<? super Boolean> callback);

    RequestHandle requestPayByBioInfo(String uid, String userId, String uss, String token, String ct, String money,
                                      String promotionCode, int bioType, String deviceInfo, PayTypeInfo payType,
                                      RequestCallback<? super PayPasswordRequest.PayPasswordResult> callback);

    Cancellable requestSupportBanks(String userId, String uss, ThorCallback<GetSupportBanksBean> callback);

    RequestHandle requestSubmitCheckBandcardCode(String uid, String userId, String uss, String mobile, String smsCode,
                                                 RequestCallback<? super CheckBankcardCodeResultModel> callback);

    Cancellable requestUnbindBank(String userId, String uss, String bankCardId, ThorCallback<Boolean> callback);

    Cancellable popupInfo(String ct, String token, ThorCallback<PopupInfo> callback);

    Cancellable requestPayTypeListInfo(String userId, String uss, String token, String ct, String seType,
                                       ThorCallback<PayTypeListBean> callback);

    Cancellable requestInitPayInfo(String userId, String uss, String token, String ct, ThorCallback<InitPayInfo> callback);

    Cancellable fastPay(String ct, String token, String ticket, ThorCallback<FastPayInfo> callback);

    Cancellable bioValidate(String userId, String uss, String token, String ct, int bioType, String signatureJson,
                            String signatureData, int signatureSaltLength, ThorCallback callback);
}
