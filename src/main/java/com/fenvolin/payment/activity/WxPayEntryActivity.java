/*
 * Receives the result callbacks that the WeChat open SDK delivers to this activity, logs them, and
 * relays pay results inside the app through LocalBroadcastManager before closing itself. onCreate
 * and onNewIntent both hand the launching intent to IWXAPI.handleIntent, which calls onResp on
 * this handler. onResp reads the shared wxPayPath value from PayThirdPartHelper to pick the
 * broadcast action, so each receiver hears only results for its payment path.
 */
package com.fenvolin.payment.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.payment.api.PayAPIFactory;
import com.fenvolin.payment.api.PayThirdPartHelper;
import com.fenvolin.payment.util.PayLogger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WxPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Extra keys under which onResp stores the SDK errCode and errStr; receivers read the result
     * back by these names.
     */
    public static final String KEY_ERROR_CODE = "errorCode";

    public static final String KEY_ERROR_STR = "errorStr";


    private IWXAPI wxAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerFactory.getDefaultLogger().d("WxPayEntryActivity:onCreate");
        // Created here and reused by onNewIntent, so onCreate must run before a later intent can
        // be handled.
        wxAPI = PayAPIFactory.createAPI(this).getWXAPI();
        wxAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the one that first started
        // the activity.
        setIntent(intent);
        wxAPI.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LoggerFactory.getDefaultLogger().d("WxPayEntryActivity onResp" + JSON.toJSONString(resp));

        if (resp != null) {
            // ERR_OK results are logged at debug level and every other code at error level, with
            // the same fields.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                PayLogger.logDebug("wxResp", "errCode", resp.errCode, "errStr", resp.errStr, "transaction", resp.transaction, "openId", resp.openId);
            } else {
                PayLogger.logError("wxResp", "errCode", resp.errCode, "errStr", resp.errStr, "transaction", resp.transaction, "openId", resp.openId);
            }
        } else {
            PayLogger.logError("wxResp", "errCode", resp.errCode, "errStr", resp.errStr, "transaction", resp.transaction, "openId", resp.openId);
        }
        // 监听 SDK 支付结果
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // The broadcast carries only errCode and errStr. A wxPayPath of 1 selects the H5
            // action, and any other value selects the SDK action.
            Intent intent = new Intent();
            intent.putExtra(KEY_ERROR_CODE, resp.errCode);
            intent.putExtra(KEY_ERROR_STR, resp.errStr);
            if (PayThirdPartHelper.getInstance().getWxPayPath() == 1) {
                intent.setAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_H5");
            } else {
                intent.setAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_SDK");
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        //监听 小程序 支付结果
        else if (resp.getType() == 19) {

            // For the other response type checked here, the same two extras are sent, but the
            // miniapp action is set only when wxPayPath is 2.
            Intent intent = new Intent();
            intent.putExtra(KEY_ERROR_CODE, resp.errCode);
            intent.putExtra(KEY_ERROR_STR, resp.errStr);
            if (PayThirdPartHelper.getInstance().getWxPayPath() == 2) {
                intent.setAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_MINIAPP");
            }

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        LoggerFactory.getDefaultLogger().d("WxPayEntryActivity:finish");
        // Each response that reaches this point closes the activity, whatever its type.
        finish();
    }

}
