/*
 * Installs Tinker through BeforeApplicationInitHelper, using an ApplicationLike that
 * setApplicationLike must supply before run. A class-wide lock and a companion flag turn repeat
 * runs into no-ops once Tinker reports itself installed. If installation fails, the flag stays
 * false and a later run tries again.
 */
package melrelor.startup

import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper as AppInitializer
import com.tencent.tinker.entry.ApplicationLike
import com.tencent.tinker.lib.tinker.Tinker
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime

class TinkerInitTask : Task(taskName) {

    private var applicationLike: Any? = null

    override fun run() {
        synchronized(TinkerInitTask::class.java) {
            if (initialized) {
                return
            }
            val application = TaskRuntime.getApplication()
            // The stored value is cast to ApplicationLike, so any other non-null type throws
            // ClassCastException here.
            AppInitializer.getInstance(application).setApplicationLike(applicationLike as ApplicationLike?)
            AppInitializer.getInstance(application).installTinker()
            if (Tinker.isTinkerInstalled()) {
                initialized = true
            }
        }
    }

    fun setApplicationLike(entryApplicationLike: Any?) {
        applicationLike = entryApplicationLike
    }

    companion object {
        private var initialized: Boolean = false

        @JvmStatic
        val taskName = "Tinker"
    }
}
