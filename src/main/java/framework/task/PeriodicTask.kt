/*
 * Runs a subclass-supplied runnable on a handler after a fixed delay; the subclass repeats it by
 * calling restart from inside the runnable. The constructor builds the runnable and interval and
 * posts the first run. cancel sets a one-way flag that blocks every later start.
 */
package framework.task

import android.app.Application
import android.os.Handler
import framework.util3.Sentry
import java.util.concurrent.atomic.AtomicBoolean

// Posts its runnable on the handler after the interval; once cancelled it is not posted again.
abstract class PeriodicTask(val application: Application, handler: Handler, name: String) {

    val cancelFlag = AtomicBoolean(false)
    var taskName = ""
    private val handler: Handler? = handler
    var runnable: Runnable
    var interval: Long = 0

    private val isCancelled: Boolean
        get() = cancelFlag.get()

    abstract fun createRunnable(): Runnable
    abstract fun computeInterval(): Long

    open fun start() {
        if (isCancelled) {
            return
        }
        Sentry.log("$taskName start")
        if (handler != null && runnable != null) {
            // Removing first keeps at most one pending post of this runnable, so repeated start
            // calls reset the delay rather than stack runs.
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, interval)
        }
    }

    open fun restart() {
        start()
    }

    open fun pause() {
        Sentry.log("$taskName pause")
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable)
        }
    }

    open fun cancel() {
        Sentry.log("$taskName cancel")
        cancelFlag.compareAndSet(false, true)
        pause()
    }

    /**
     * This block runs inside the superclass constructor, so subclass overrides of createRunnable
     * and computeInterval execute before the subclass's own properties are initialized.
     */
    init {
        this.taskName = name
        runnable = createRunnable()
        interval = computeInterval()

        assert(runnable != null)
        assert(interval > 0)

        start()
    }
}
