package com.jalnelix.android.wdb.route.processor;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.env.EnvController;
import com.fenvolin.nav.Nav;

public class EnvPreprocessor implements Nav.NavPreprocessor {
    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        // Empty means no rewrite, so environments other than Daily and Pre leave the URI as it is.
        // For example, in Daily "a.pre.qualator.com" becomes "a.daily.qualator.com".
        String newHost = "";
        //当前是daily环境，如果传递的是.pre，则需要转换成.daily
        if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily) {
            newHost = host.replace(".pre.", ".daily.");
        }
        //当前是pre环境，如果传递的是.daily，则需要转换成.pre
        else if (EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre) {
            newHost = host.replace(".daily.", ".pre.");
        }
        if (!TextUtils.isEmpty(newHost)) {
            intent.setData(Uri.parse(uri.toString().replaceFirst(host, newHost)));
        }
        return true;
    }
}
