/*
 * Every 5 seconds, on the given handler, takes a memory sample through MemoryInfo.collectVmSize
 * and reports its text as a tracking event. Scheduling comes from PeriodicTask, whose constructor
 * posts the first run; each run posts the next through restart until cancel is called.
 */
package framework.memory

import android.app.Application
import android.os.Handler
import android.text.TextUtils
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import framework.task.PeriodicTask

internal class ProcessInfoWatcher(application: Application, handler: Handler) :
    PeriodicTask(application, handler, "ProcessInfoWatcher") {
    override fun createRunnable(): Runnable {
        return object : Runnable {
            override fun run() {
                // A run that starts after cancel stops here without rescheduling.
                if (cancelFlag.get()) {
                    return
                }
                try {
                    sendTrackEvent(MemoryInfo.collectVmSize())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                restart()
            }
        }
    }

    private fun sendTrackEvent(text: String) {
        var curPage: String?
        try {
            curPage = WDUT.getCurPage()
        } catch (e: Exception) {
            e.printStackTrace()
            curPage = ""
        }

        // An empty page, or one whose lookup threw, is reported as Sentry. The event is sent even
        // when the sample text is empty.
        if (TextUtils.isEmpty(curPage)) {
            curPage = "Sentry"
        }
        WDUT.trackEvent(
            UTEventInfo
                .newBuilder()
                .setEventId(10)
                .setArg1(text)
                .setPage(curPage!!)
                .build()
        )
    }

    override fun restart() {
        super.restart()
    }

    override fun computeInterval(): Long {
        return 5000
    }
}
