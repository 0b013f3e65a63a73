/*
 * Opens an in-app web page through a webview URI whose url parameter is the URL-encoded value of
 * the info, and forwards any extras.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvolin.qualator.buyer.util.LogUtil;

import java.net.URLEncoder;

/**
 * 页面内部链接
 */
public class WebViewJumpEntity extends AbsJumpEntity {

    public WebViewJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    @Override
    public Intent createJumpIntent() {
        try {
            Intent intent = new Intent();
            // Encoding the whole value keeps its own "?" and "&" inside the single url parameter,
            // so "a?b=1" becomes "a%3Fb%3D1".
            String url = URLEncoder.encode(mJumpEntityInfo.value,"utf-8");
            intent.setData(Uri.parse("weidianbuyer://wdb/webview?url=" + url));
            if(mJumpEntityInfo.extras != null){
                intent.putExtras(mJumpEntityInfo.extras);
            }

            return intent;
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
            // A null value makes encode throw, which lands here and returns null, so jump()
            // launches nothing.
            return null;
        }
    }
}
