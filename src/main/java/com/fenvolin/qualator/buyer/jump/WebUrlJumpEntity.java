/*
 * Turns the jump info value into a view intent for a web address.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 对外部浏览器跳转的封装
 */
public class WebUrlJumpEntity extends AbsJumpEntity {

    public WebUrlJumpEntity(Context context, JumpEntityInfo jumpEntityInfo) {
        super(context, jumpEntityInfo);
    }


    @Override
    public Intent createJumpIntent() {
        String url = mJumpEntityInfo.value;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Uri uri = Uri.parse(url);
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
