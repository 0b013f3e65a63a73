/*
 * Starts a Weibo share for content passed in by a web page and then closes at once. onCreate
 * checks that the Weibo app is installed and prepares the SSO handler. It copies title, desc,
 * imageUrl and areaJumpUrl from the intent into a ShareInfo reported as "wap", hands it to
 * AppUtil.shareJump, and calls finish. A swipe-back helper then takes touch events first until
 * onDestroy releases it.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.qualator.share.util.ShareUtil;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;

public class WeiboShareFromWebActivity extends Activity implements ISwipeBack {


	private SsoHandler ssoHandler;
	private SwipeWindowHelper swipeHelper;
	private AuthInfo weiboAuth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppUtil.isInstalled(this, "com.sina.weibo")) {
			ToastManager.appDefaultToast(this, R.string.wdb_sina_uninstall);
			finish();
		}

		// AuthInfo takes the app key, the redirect URL and a comma-separated list of requested
		// permissions.
		weiboAuth = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler(this, weiboAuth);

		Intent intent = getIntent();
		ShareUtil.ShareInfo shareInfo = new ShareUtil.ShareInfo();
		shareInfo.title = intent.getStringExtra("title");
		shareInfo.desc = intent.getStringExtra("desc");
		shareInfo.imageUrl = intent.getStringExtra("imageUrl");
		shareInfo.jumpUrl = intent.getStringExtra("areaJumpUrl");
		shareInfo.reportType = "wap";
		// The jump URL also serves as the report id.
		shareInfo.reportId = shareInfo.jumpUrl;

		AppUtil.shareJump(shareInfo, 5);

		finish();

		swipeHelper = new SwipeWindowHelper(this, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the SSO handler. Any exception is swallowed, and the activity
		// finishes either way.
		try {
			if(ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		} catch (Exception ignored) {
		}
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The swipe helper sees each event first; normal dispatch runs only if it does not consume
		// it.
		return swipeHelper.processTouchEvent(ev)
				|| super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		swipeHelper.destroy();
		super.onDestroy();
	}
	
	@Override
	public void superEventDispatch(MotionEvent ev) {
		// Lets the swipe helper send an event through normal dispatch without passing through
		// processTouchEvent again.
		super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean supportSlideBack() {
		return true;
	}
	
}
