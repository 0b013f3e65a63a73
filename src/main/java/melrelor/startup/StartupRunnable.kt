/*
 * Runnable that runs ImInitTask directly, outside the task graph's scheduling.
 */
package melrelor.startup

class StartupRunnable : Runnable {
    override fun run() {
        ImInitTask().run()
    }
}
