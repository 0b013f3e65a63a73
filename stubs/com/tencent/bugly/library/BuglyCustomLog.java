// Stand-in for the Bugly crash service library (com.tencent.bugly.library), not served: its custom log, handed on to android.util.Log.
package com.tencent.bugly.library;

import android.util.Log;

public class BuglyCustomLog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
