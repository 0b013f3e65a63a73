/*
 * Receives WeChat SDK callbacks and forwards each result to the app module that asked for it.
 * Login responses go to ACHelper, share results are posted through WDMessager, and payment or
 * mini-program results are sent as local broadcasts. The activity finishes after every response.
 * On creation it checks the application's list of launched activities and opens the home page if
 * no MainTabsActivity is in the stack. The finish and start overrides report navigation to
 * ActivityStore.
 */
package com.fenvolin.qualator.buyer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.compat.KDApplication;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.nav.Nav;
import com.fenvolin.payment.api.PayThirdPartHelper;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, IForbidPage {
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;
    /**
     * Maps WeChat errCode values to text for the debug log in onResp; SparseArray.get returns null
     * for any code not put here, so such codes log as "null".
     */
    private SparseArray<String> errorMessages = new SparseArray<>();

    private static final Logger logger = LogUtil.getLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorMessages.put(0, "正确返回");
        errorMessages.put(-3, "发送失败");
        errorMessages.put(-2, "用户取消");
        errorMessages.put(-4, "认证被否决");
        errorMessages.put(-5, "不支持错误");
        errorMessages.put(-1, "一般错误");

        logger.d("WXEntryActivity-test-create the WXEntryActivity");

        // Hands the launching intent and this activity, as the event handler, to ACHelper; this
        // runs before any of the early finish() calls below.
        ACHelper.prepareWxAuth(getIntent(), this);
        if (getApplication() instanceof KDApplication) {
            KDApplication application = (KDApplication) getApplication();
            // With no launched activities recorded, the activity closes at once and does not route
            // anywhere.
            if (application.getLaunchedActivityCount() == 0) {
                finish();
                return;
            }

            boolean containsMainTabs = false;
            // Cleared weak references are skipped; a match relies on toString containing the class
            // name, which the default Object.toString begins with.
            for (WeakReference<Activity> reference : application.getLaunchedActivityList()) {
                if (reference != null && reference.get() != null) {
                    if (reference.get().toString().contains("MainTabsActivity")) {
                        containsMainTabs = true;
                    }
                }
            }

            // 主页面不在任务栈中时先回到首页
            if (!containsMainTabs) {
                WDBRoute.home(this, "follow");
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent() call on the next line sees the new WeChat
        // callback and not the one from onCreate.
        setIntent(intent);
        ACHelper.prepareWxAuth(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
      // Type 3 is a get-message request and type 4 a show-message request; other request types are
      // ignored and do not finish the activity.
      switch (req.getType()){
          case 3:
              //微信请求App提供内容
              handleLaunchRequest();
              break;
          case 4:
              //微信请求App展示内容，这时候App要把相应内容显示出来
              openExtInfoUri((ShowMessageFromWX.Req) req);
              break;
      }
    }

    /**
     * 打开extInfo中携带的链接
     * @param req
     */
    private void openExtInfoUri(ShowMessageFromWX.Req req) {
        // Assumes the shown message carries a WXAppExtendObject; its extInfo is opened as a URI
        // with the extra wxWake set to "1".
        WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;
        Bundle bundle = new Bundle();
        bundle.putString("wxWake", "1");
        Nav.from(this).withExtras(bundle).toUri(obj.extInfo);
        finish();
    }

    /**
     * 处理微信返回的结果
     * @param resp
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.e("WXEntryActivity-test","onResp:" + resp.toString());
        // shareType comes from the transaction's part before the first underscore: "1_abc" parses
        // to 1 and becomes 2, while "0_x", "abc_1" (parse fails, stays 0), "_" (empty split) or a
        // null transaction all end as 1.
        int shareType = 0;
        String transaction = resp.transaction;
        if (!TextUtils.isEmpty(transaction))
        {
            String[] arr = transaction.split("_");
            if (arr.length > 0)
            {
                try
                {
                    shareType = Integer.valueOf(arr[0]);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (shareType == 1)
        {
            shareType = 2;
        } else
        {
            shareType = 1;
        }
        logger.d("WXEntryActivity-test-response=" + errorMessages.get(resp.errCode) + ", ");
        // Dispatches on the concrete response class; only one branch runs per response.
        if (resp instanceof SendAuth.Resp) {
            ACHelper.processWxAuthResp(resp);
        } else if (resp instanceof SendMessageToWX.Resp) {
            // Codes other than these four, such as ERR_UNSUPPORT or ERR_COMM, post no share event.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                case BaseResp.ErrCode.ERR_USER_CANCEL: {
                    WDMessager.getInstance().post("platform_share_fail", shareType);
                    break;
                }
                case BaseResp.ErrCode.ERR_OK: {
                    WDMessager.getInstance().post("platform_share_success", shareType);
                    break;
                }
            }
        } else if (resp instanceof WXLaunchMiniProgram.Resp) {
        	Intent shareResultIntent = new Intent();
        	shareResultIntent.putExtra("errCode", resp.errCode);
        	shareResultIntent.putExtra("errStr", resp.errStr);
        	
        	// For type 5 the action depends on the pay path: 1 sends the result to the H5 flow,
        	// and any other value sends it to the SDK flow.
        	if (resp.getType() == 5) {
	        	if (PayThirdPartHelper.getInstance().getWxPayPath() == 1) {
		        	//h5支付
		        	shareResultIntent.setAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_H5");
	        	} else {
		        	//sdk支付
		        	shareResultIntent.setAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_SDK");
	        	}
	        	LocalBroadcastManager.getInstance(this).sendBroadcast(shareResultIntent);
        	} else if (resp.getType() == 19) {
        		//小程序支付
	        	if (PayThirdPartHelper.getInstance().getWxPayPath() == 2) {
	        		// A type 19 response is broadcast only when the pay path is 2; otherwise
	        		// nothing is sent.
	        		shareResultIntent.setAction("com.fenvolin.payment.ACTION_WX_PAY_RESULT_TO_MINIAPP");
	        		LocalBroadcastManager.getInstance(this).sendBroadcast(shareResultIntent);
	        	}
        	}
        }
        else {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 用户取消
                    break;
                default:
                    break;
            }
        }

        Log.e("WXEntryActivity-test","finish()");
        // Runs for every response, whatever its class or errCode, so the activity never stays on
        // screen after a callback.
        finish();
    }

    /**
     * 微信请求App提供内容时调用，目前不做处理
     */
    private void handleLaunchRequest() {

    }

    @Override
    public void finish() {
        // Lets ActivityStore inspect the task while this activity is still alive, before the super
        // call removes it.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the launch has been issued, the same as in startActivityForResult.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the super call, so the record exists even when startActivityIfNeeded
        // returns false and nothing is started.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
