/*
 * Every five seconds, collects the memory report from MemoryStats and sends it as a tracking event
 * with id 10, tagged with the current page. The runnable reschedules itself through restart()
 * after each run. It keeps going until cancel() sets the flag checked at the top of run().
 */
package melrelor.memory

import android.app.Application
import android.os.Handler
import android.text.TextUtils
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import melrelor.periodic.PeriodicTask

/**
 * Periodically reports the process memory figures as a tracking event.
 */
class ProcessInfoWatcher(context: Application, sHandler: Handler) :
    PeriodicTask(context, sHandler, "ProcessInfoWatcher") {

    override fun createTask(): Runnable {
        return object : Runnable {
            override fun run() {
                if (cancelled.get()) {
                    return
                }
                try {
                    val message = MemoryStats.collect()
                    sendEvent(message)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs even after a failed collect or send, so a single error does not stop the
                // cycle.
                restart()
            }
        }
    }

    private fun sendEvent(message: String?) {
        var page: String?
        try {
            page = WDUT.getCurPage();
        } catch (th: Exception) {
            page = "";
            th.printStackTrace()
        }
        // Falls back to the page name Sentry when the page lookup throws or returns null or empty.
        if (TextUtils.isEmpty(page)) {
            page = "Sentry"
        }
        var builder: UTEventInfo.Builder =
            UTEventInfo.newBuilder().setEventId(10).setArg1(message);
        WDUT.trackEvent(builder.setPage(page!!).build())
    }

    public override fun restart() {
        super.restart()

    }

    override fun getInitialDelay(): Long {
        return 5000L
    }

}
