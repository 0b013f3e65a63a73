package com.fenvolin.payment.api;

import com.jalnelix.android.lib.client.core.cancellable.Cancellable;
import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.fenvolin.payment.model.GetSupportBanksBean;
import com.fenvolin.payment.model.InitConfModel;

import java.util.Map;

/**
 * The cashier's gateway APIs (scope "pay"). Each method is bound to a remote API by its ThorApi
 * annotation; the requests of melrelor.payrequest hand the answer's text to their parser.
 */
public interface PayThorApi {

    @ThorApi(scope = "pay", name = "getDegradeConf", version = "1.0")
    Cancellable getDegradeConf(Map params, ThorCallback<InitConfModel> callback);

    @ThorApi(scope = "pay", name = "getFinanceInfo", version = "1.0")
    Cancellable getFinanceInfo(ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "bankcardCheck", version = "1.0")
    Cancellable bankcardCheck(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "bindCardInfo", version = "1.0")
    Cancellable bindCardInfo(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "captchaCheck", version = "1.0")
    Cancellable captchaCheck(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "captchaSend", version = "1.0")
    Cancellable captchaSend(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "checkMiniPayResult", version = "1.0")
    Cancellable checkMiniPayResult(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "checkOldPassword", version = "1.0")
    Cancellable checkOldPassword(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "checkPayResult", version = "1.0")
    Cancellable checkPayResult(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "fastPay", version = "1.0")
    Cancellable fastPay(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "modifyBiometrics", version = "1.0")
    Cancellable modifyBiometrics(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "passwordFreeConditionCheck", version = "1.0")
    Cancellable passwordFreeConditionCheck(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "getPwdFreeDetail", version = "1.0")
    Cancellable getPwdFreeDetail(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "modifyPwdFree", version = "1.0")
    Cancellable modifyPwdFree(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "getSupportBanks", version = "1.0")
    Cancellable getSupportBanks(Map params, ThorCallback<GetSupportBanksBean> callback);

    @ThorApi(scope = "pay", name = "unbindBankCard", version = "1.0")
    Cancellable unbindBankCard(Map params, ThorCallback<Boolean> callback);

    @ThorApi(scope = "pay", name = "popupInfo", version = "1.0")
    Cancellable popupInfo(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "getPayTypeList", version = "1.0")
    Cancellable getPayTypeList(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "initPay", version = "1.0")
    Cancellable initPay(Map params, ThorCallback<String> callback);

    @ThorApi(scope = "pay", name = "bioValidate", version = "1.0")
    Cancellable bioValidate(Map params, ThorCallback<String> callback);
}
