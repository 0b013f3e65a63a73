/*
 * Opens the info's value as an external web link through an ACTION_VIEW intent, adding an http
 * scheme when the value has neither http nor https.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlJumpEntity extends AbsJumpEntity {

    public UrlJumpEntity(Context context, JumpEntityInfo entity) {
        super(context, entity);
    }

    public Intent createJumpIntent() {
        String url = mJumpEntityInfo.value;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Uri uri= Uri.parse(url);
        // The intent has a data URI, so AbsJumpEntity.jump routes it through Nav rather than
        // startActivity.
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
