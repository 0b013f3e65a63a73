package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.jump.AbsJumpEntity;
import com.fenvolin.qualator.buyer.jump.JumpUtil;

/**
 * Entry for links from outside the app (a web page, a sibling app's cross-app call): opens the page
 * the link routes to, else the jump its type parameter names, and closes itself.
 */
public class WebJumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLink(getIntent());
        finish();
    }

    private void handleLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return;
        }
        String url = data.toString();
        Bundle extras = intent.getExtras();
        if (!Nav.from(this).disallowLoopback().withExtras(extras).toUri(url)) {
            JumpUtil.isJumpToApp(this, url, AbsJumpEntity.TYPE_WEB, extras);
        }
    }
}
