/*
 * Forwards toast library errors to Bugly as caught exceptions tagged ToastError on the current
 * thread.
 */
package melrelor.startup

import com.tencent.bugly.library.Bugly
import com.jalnelix.androd.lib.toast.ToastReportCallback

class ToastErrorReporter : ToastReportCallback {
    override fun onError(throwable: Throwable) {
        Bugly.handleCatchException(Thread.currentThread(), throwable, "ToastError", null, true)
    }
}
