// Stand-in for the X5 WebView SDK (com.tencent.smtt): the SDK's log sink, handed on to android.util.Log.
package com.tencent.smtt.utils;

import android.content.Context;
import android.util.Log;

public class TbsLogClient {
    protected final Context context;

    public TbsLogClient(Context context) {
        this.context = context;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public void showLog(String msg) {
        Log.i("TbsLog", msg);
    }
}
