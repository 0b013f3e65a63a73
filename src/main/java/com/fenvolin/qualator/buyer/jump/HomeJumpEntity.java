/*
 * Builds the intent for the home page from a fixed custom-scheme URI, ignoring the jump info
 * values.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 对主页跳转的封装类
 */
public class HomeJumpEntity extends AbsJumpEntity {

    public HomeJumpEntity(Context context, JumpEntityInfo jumpEntityInfo) {
        super(context, jumpEntityInfo);
    }

    @Override
    public Intent createJumpIntent() {
        // Only data is set, with no action or component, so Android resolves the target from the
        // URI.
        Intent intent = new Intent();
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("weidianbuyer://wdb/home");
        intent.setData(Uri.parse(urlBuilder.toString()));
        return intent;
    }
}
