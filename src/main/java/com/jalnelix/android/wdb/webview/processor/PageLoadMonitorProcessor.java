/*
 * Stamps the jump start time on navigations whose target scheme begins with "http", so the
 * destination screen can measure load time. It never blocks navigation.
 */
package com.jalnelix.android.wdb.webview.processor;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

/**
 * H5<->Native 页面页跳性能统计
 */
public class PageLoadMonitorProcessor implements Nav.NavPreprocessor {
    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return true;
        }
        addStartRecord(uri, intent);
        return true;
    }

    private void addStartRecord(Uri uri, Intent intent){
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if(!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(path)){
            // `startsWith` also matches "https" and any longer scheme beginning with "http".
            if(scheme.startsWith("http")){
                // `elapsedRealtime` counts from boot and does not follow wall-clock changes, so a
                // later reading minus this value gives elapsed milliseconds.
                intent.putExtra("nativePageJumpStart", SystemClock.elapsedRealtime());
            }
        }
    }
}
