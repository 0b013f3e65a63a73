/*
 * Forwards config-center errors to Bugly as caught exceptions tagged configCenterError on the
 * current thread.
 */
package melrelor.startup

import com.tencent.bugly.library.Bugly
import com.qualator.configcenter.ReportCallback

class ConfigCenterErrorReporter : ReportCallback {
    override fun onError(e: Throwable?) {
        Bugly.handleCatchException(Thread.currentThread(), e, "configCenterError", null, true)
    }
}
