/*
 * Shows a share picker that slides up from the bottom of the screen and sends one piece of content
 * to the chosen channel. onCreate copies the launching Intent's extras into a single ShareParams
 * and sets up Weibo single sign-on. onClick passes that ShareParams to the matching ShareUtils
 * method and closes the picker. The Weibo branch stays open, because its sign-on result comes back
 * through onActivityResult, which forwards it to the SsoHandler and then closes. The finish
 * override gives each close the same slide-out animation.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppLogs;
import com.fenvolin.qualator.buyer.util.SellerNoteShareImage;
import com.fenvolin.qualator.buyer.util.ShareUtils;
import com.fenvolin.qualator.buyer.util.ShareUtils.ShareParams;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class ShareDialogActivity extends Activity implements OnClickListener{
	private static final Logger logger = AppLogs.getLogger();
	/**
	 * Filled once in onCreate and passed to every ShareUtils call; only the Weibo branch changes
	 * it afterwards, by swapping in its own image URL.
	 */
	private ShareParams shareParams;
	/**
	 * Optional image for Weibo only, read from "weibo_image_url"; it is used only when non-empty.
	 */
	private String weiboImageUrl;
	/**
	 * When true, the bundled logo replaces any "imageUrl" the caller sent.
	 */
	private boolean isAllTextNote;
	private AuthInfo authInfo;
	/**
	 * Bound to this activity, so the sign-on result is delivered to this activity's
	 * onActivityResult.
	 */
	private SsoHandler ssoHandler;

	// Never executes; only references Predicate.
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wdb_share_dialog_activity);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_friend_group).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);

        Intent intent = getIntent();
        // The copy and save entries stay hidden, with no click listener, unless their extras are
        // true, so a hidden entry never reaches onClick.
        if (intent.getBooleanExtra("show_copy", false)) {
	        View item = findViewById(R.id.share_copyurl);
	        item.setVisibility(View.VISIBLE);
	        item.setOnClickListener(this);
        }
        if (intent.getBooleanExtra("show_save", false)) {
            View item = findViewById(R.id.share_save);
            item.setVisibility(View.VISIBLE);
            item.setOnClickListener(this);
        }
        shareParams = new ShareParams();
        // A missing "from" becomes 0; missing string extras stay null.
        shareParams.from = intent.getIntExtra("from", 0);
        shareParams.title = intent.getStringExtra("title");
        shareParams.desc = intent.getStringExtra("desc");
        isAllTextNote = intent.getBooleanExtra("isAllTextNote", false);
        //一种是非纯文字说说，一种是纯文字说说
        if(isAllTextNote){
        	// A text-only note has no picture of its own, so it is shared with a logo bitmap from
        	// resources plus the matching logo URL.
        	shareParams.imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdb_sellernote_share_logo);
        	shareParams.imageUrl = SellerNoteShareImage.LOGO_URL;
        }else{
        	// Any other note uses the caller's image URL and leaves imageBitmap unset.
        	shareParams.imageUrl = intent.getStringExtra("imageUrl");
        }
        weiboImageUrl = intent.getStringExtra("weibo_image_url");
        shareParams.jumpUrl = intent.getStringExtra("jumpUrl");
        shareParams.reportType = intent.getStringExtra("reportType");
        shareParams.reportId = intent.getStringExtra("reportId");
        shareParams.reportMore = intent.getStringExtra("reportMore");
        shareParams.webviewType = intent.getStringExtra("webview_type");
        
        // The app key, redirect URL and permission scope list set up Weibo authorization for the
        // SsoHandler built below.
        authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(ShareDialogActivity.this, authInfo);
    }

    @Override
    public void onClick(View v) {
        // Every branch except share_sina closes the picker right after its share call.
        switch (v.getId()) {
        case R.id.close:
        case R.id.cancel:
            finish();
            break;
        case R.id.share_friend_group:
        	ShareUtils.shareToMoments(ShareDialogActivity.this, shareParams);
            finish();
            break;
        case R.id.share_weixin:
        	ShareUtils.shareToWeixin(ShareDialogActivity.this, shareParams);
            finish();
            break;
        case R.id.share_qq:
        	ShareUtils.shareToQQ(ShareDialogActivity.this, shareParams,null);
            finish();
            break;
        case R.id.share_qzone:
        	ShareUtils.shareToQzone(ShareDialogActivity.this, shareParams,null);
            finish();
            break;
        case R.id.share_sina:
            // Overwriting shareParams here has no effect on other channels, because only one share
            // happens before the activity closes.
            if (!TextUtils.isEmpty(weiboImageUrl)) {
                shareParams.imageUrl = weiboImageUrl;
            }
        	ShareUtils.shareToWeibo(ShareDialogActivity.this, ssoHandler, shareParams);
            // There is no finish here: the activity must stay alive to receive the sign-on result,
            // and onActivityResult closes it.
            break;
        case R.id.share_copyurl:
        	String text = getString(R.string.wdb_copyurl_ok);
            ShareUtils.copyUrl(this, shareParams,text);
            finish();
            break;
        case R.id.share_save:
            ShareUtils.saveImage(this,shareParams);
            finish();
            break;
        }
    }
    
    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     * 
     * @see {@link Activity#onActivityResult}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception from the Weibo callback is logged and not rethrown, so the finish below
        // still runs.
        try {
            // SSO 授权回调
            // 重要：发起 SSO 登录的 Activity 必须重写 onActivityResults
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            logger.error("WeiboShare callback error", e);
        }
        // Closes whatever the requestCode or resultCode.
        finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        // This must follow super.finish() so that the animation applies to this closing
        // transition.
        overridePendingTransition(R.anim.wdb_dialog_push_bottom_in, R.anim.wdb_dialog_push_bottom_out);
    }
}
