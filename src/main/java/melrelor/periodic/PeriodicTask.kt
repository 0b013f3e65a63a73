/*
 * Keeps a runnable cycling on a Handler. The constructor builds the runnable through createTask(),
 * takes getInitialDelay() as the delay for every post, and calls start() at once. The runnable
 * re-arms itself by calling restart().
 */
package melrelor.periodic

import android.app.Application
import android.os.Handler
import melrelor.util5.SentryLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Posts [task] on the handler after [interval] milliseconds until cancelled.
 */
abstract class PeriodicTask(
    context: Application,
    sHandler: Handler,
    name: String
) {

    private val handler: Handler = sHandler
    var task: Runnable
    var interval: Long
    val cancelled: AtomicBoolean = AtomicBoolean(false)
    var name: String
    val application: Application

    init {
        this.application = context
        this.name = name
        // These abstract calls run before a subclass's own property initializers, so their results
        // must not depend on subclass fields.
        task = createTask()
        interval = getInitialDelay()
        start()
    }

    open fun start() {
        if (isCancelled()) {
            return
        }
        SentryLog.info("$name start")
        // Removing any pending post first keeps at most one pending post of task on the handler.
        handler.removeCallbacks(task)
        handler.postDelayed(task, interval)
    }

    open fun restart() {
        start()
    }

    open fun pause() {
        SentryLog.info("$name pause")
        handler.removeCallbacks(task)
    }

    open fun cancel() {
        SentryLog.info("$name cancel")
        // Nothing in this class clears the flag, so once cancel() has run, start() does nothing.
        // pause() alone can be undone by calling start().
        cancelled.compareAndSet(false, true)
        pause()
    }

    fun getIsCancelled(): AtomicBoolean = cancelled

    private fun isCancelled(): Boolean {
        return cancelled.get()
    }

    abstract fun createTask(): Runnable
    abstract fun getInitialDelay(): Long
}
