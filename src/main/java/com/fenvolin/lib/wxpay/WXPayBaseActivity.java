/*
 * Receives callbacks from the WeChat SDK and turns payment results into a local broadcast.
 * onCreate and onNewIntent hand the incoming intent to an IWXAPI created with WXPay.APP_ID, and
 * the SDK then calls onReq or onResp. onResp broadcasts the error code under action
 * "com.fenvolin.lib.wxpay.result" with extra "wxpay_code" only when the response type is 5, and
 * then closes the activity.
 */
package com.fenvolin.lib.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信支付回调的基类，通过本地广播发出支付结果后关闭该界面
 */
public class WXPayBaseActivity extends Activity implements IWXAPIEventHandler {

	private static final Logger logger=LoggerFactory.getLogger("weixinpay");

	private IWXAPI wxApi;

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// wxApi is created only here, so onNewIntent depends on onCreate having run first.
		wxApi = WXAPIFactory.createWXAPI(this, WXPay.APP_ID);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent instead of the one that
		// launched the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		logger.debug("onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付的回调
		if (resp.getType() == 5) {
			Intent intent = new Intent();
			intent.setAction("com.fenvolin.lib.wxpay.result");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("wxpay_code",resp.errCode);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		}
		// Runs for every response type, so a response that is not a payment closes the screen
		// without sending a broadcast.
		finish();
	}
}
