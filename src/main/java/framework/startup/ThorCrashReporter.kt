/*
 * Crash reporter handed to ThorManager. Each report sets a Bugly scene tag and an "x-origin"
 * user-data entry between start and end log markers. It posts a SecurityException to Bugly only
 * for a ThorException with code -1022, and it never posts the incoming throwable itself.
 */
package framework.startup

import android.app.Application
import com.tencent.bugly.crashreport.BuglyLog
import com.tencent.bugly.crashreport.CrashReport
import com.jalnelix.android.lib.adaptee.CrashReporter
import com.jalnelix.android.lib.protocol.thor.ThorException

class ThorCrashReporter(private val application: Application) : CrashReporter {
    override fun report(e: Throwable) {
        BuglyLog.e("Thor-Throwable", "=============主动上报crash start=============")
        CrashReport.setUserSceneTag(application, 79635)
        CrashReport.putUserData(application, "x-origin", "thor-report")
        if (e is ThorException) {
            if (e.code == -1022) {
                CrashReport.postCatchedException(SecurityException("该用户可能被风控策略屏蔽，请联系运维确认ip是否全网被封!"))
            }
        }
        BuglyLog.e("Thor-Throwable", "=============主动上报crash end=============")
    }
}
