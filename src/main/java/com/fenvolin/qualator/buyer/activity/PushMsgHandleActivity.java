/*
 * Routes a tapped push notification to its target screen, then finishes at once without a UI of
 * its own. The "push_origin" extra picks the payload form. Origin 0, also the default, carries a
 * parcelled JumpEntityInfo, which is tried first as a native jump and then as a URL. Origin 1
 * carries a JSON string whose "p" field is a URI opened through Nav. Both paths fall back to a web
 * page for http links and then report the push receipt through reportPushType.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.jump.JumpAction;
import com.fenvolin.qualator.buyer.jump.JumpDispatcher;
import com.fenvolin.qualator.buyer.jump.JumpEntityInfo;
import com.fenvolin.qualator.buyer.push.PushData;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.push.PushReporter;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;

import java.net.URI;

import org.json.JSONObject;

/**
 * 解析后台推送的应用内数据
 */
public class PushMsgHandleActivity extends Activity {

    public static final String EXTRA_PUSH_ORIGIN_KEY = "push_origin";

    public static final int EXTRA_PUSH_ORIGIN_BJ = 0;
    public static final int EXTRA_PUSH_ORIGIN_HZ = 1;

    public static int PUSH_TYPE = -1;
    public static long PUSH_TIMESTAMP = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (null != intent) {
            int pushOrign = intent.getIntExtra(EXTRA_PUSH_ORIGIN_KEY, EXTRA_PUSH_ORIGIN_BJ);
            if (pushOrign == EXTRA_PUSH_ORIGIN_BJ) {
                JumpEntityInfo jumpInfo = intent.getParcelableExtra("jumpInfo");
                handleJumpInfo(jumpInfo);
            } else if (pushOrign == EXTRA_PUSH_ORIGIN_HZ) {
                String uriJson = intent.getStringExtra("jumpInfo");
                handleUriPush(uriJson);
            }
        }
        // Runs whether or not a jump happened, so this page never stays on screen.
        finish();
    }

    private void handleUriPush(String uriJson) {
        if (!TextUtils.isEmpty(uriJson)) {
            PushData pushData = FastJsonUtil.fromJson(uriJson, PushData.class);
            if (pushData != null) {
                String u = pushData.p;
                if (!TextUtils.isEmpty(u)) {
                    String uri = u;
                    try {
                        URI parse = URI.create(u.trim());
                        // A URI without a scheme gets the app's default scheme prepended. Example:
                        // "shop/detail?id=1" becomes "<scheme>://shop/detail?id=1". The same
                        // prefix is added when parsing throws.
                        if (parse.getScheme() == null) {// default is weidianbuyer
                            uri = "weidianbuyer" + "://" + uri;
                        }
                    } catch (Exception e) {
                        LogUtil.getLogger().w(e.getMessage(), e);
                        uri = "weidianbuyer" + "://" + uri;//容错处理
                    }
                    Bundle extras = new Bundle();
                    extras.putBoolean("jump_from_push", true);
                    boolean isNav = Nav.from(PushMsgHandleActivity.this).withExtras(extras).toUri(uri);
                    // If Nav can't handle the URI and it is an http or https link, it is opened as
                    // a web page instead.
                    if (!isNav && uri.toLowerCase().startsWith("http")) {
                        HybridRouter.openWebPage(PushMsgHandleActivity.this, uri);
                    }
                    reportPushType(uriJson);
                }
            }
        }
    }

    /**
     * 执行跳转
     *
     * @param jumpInfo
     */
    private void handleJumpInfo(JumpEntityInfo jumpInfo) {
        JumpAction jumpAction = JumpDispatcher.dispatch(this, jumpInfo);
        if (jumpAction != null) {
            // The argument 1 is passed unchanged to the dispatched action; its meaning lies with
            // JumpAction.
            jumpAction.execute(1);
        }
        //如果native跳转依然未找到，通过uri进行跳转
        else {
            if (jumpInfo != null && jumpInfo.url != null) {
                String uri = jumpInfo.url;
                Bundle extras = new Bundle();
                extras.putBoolean("jump_from_push", true);
                boolean isNav = Nav.from(PushMsgHandleActivity.this).withExtras(extras).toUri(uri);
                if (!isNav && uri.toLowerCase().startsWith("http")) {
                    HybridRouter.openWebPage(PushMsgHandleActivity.this, uri);
                }
            }
        }
        // The receipt is reported whether or not any jump succeeded.
        if (jumpInfo != null && !TextUtils.isEmpty(jumpInfo.pushInfo)) {
            reportPushType(jumpInfo.pushInfo);
        }
    }

    private void reportPushType(String i) {
        //上报推送回执
        try {
            JSONObject jsonObject = new JSONObject(i);
            String pushType = jsonObject.optString("pushType");
            // A missing pushType yields "", and valueOf throws for that or any unknown name. The
            // exception is caught and logged, so no receipt is sent.
            PushConstants.PushType type = PushConstants.PushType.valueOf(pushType);
            PushReporter.report(type, i);
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
    }

}
