/*
 * Receives WeChat payment callbacks, forwards the result inside the app as a local broadcast, then
 * closes itself. Both a fresh launch and a relaunch with a new intent pass the intent to the
 * shared WeChat API, which calls back onReq or onResp on this activity.
 */
package com.fenvolin.qualator.buyer.wxapi;

import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.util.Predicate;
import com.fenvolin.payment.api.WxApiHolder;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.pay.PayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WxPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WxApiHolder.getInstance(this).getApi();
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Relies on wxApi being set in onCreate; setIntent keeps getIntent in step with the latest
        // delivery.
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay responses are forwarded, with errCode in the errorCode extra; the pay scene
        // picks the receiver, where 1 selects the H5 action and any other value the SDK action.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent();
            intent.putExtra("errorCode", baseResp.errCode);
            if (PayManager.getInstance().getPayScene() == 1){
                intent.setAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_H5");
            } else {
                intent.setAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_SDK");
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Runs for every response type, so the activity closes even when nothing was broadcast.
        finish();
    }

}
