package com.qualator.lib.webview.util;

import android.content.Context;
import android.util.Log;

import com.qualator.lib.webview.WDWebX5;
import com.tencent.smtt.utils.TbsLogClient;

/**
 * Web core log sink: errors always reach the log, other levels only in debug.
 */
public class WDTbsLogClient extends TbsLogClient {
    private static final String TAG = "WDTbsLog";

    public WDTbsLogClient(Context context) {
        super(context);
    }

    private boolean verbose() {
        return WDWebX5.getInstance().isDebug();
    }

    @Override
    public void i(String tag, String msg) {
        if (verbose()) {
            super.i(tag, msg);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (verbose()) {
            super.d(tag, msg);
        }
    }

    @Override
    public void v(String tag, String msg) {
        if (verbose()) {
            super.v(tag, msg);
        }
    }

    @Override
    public void showLog(String msg) {
        if (verbose()) {
            Log.i(TAG, msg);
        }
    }
}
