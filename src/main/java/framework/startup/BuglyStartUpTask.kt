/*
 * Startup task with no dependencies that initializes Bugly through BeforeApplicationInitHelper.
 */
package framework.startup

import android.app.Application
import com.fenvolin.qualator.buyer.application.BeforeApplicationInitHelper
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask

@StartUpTask(taskName = "bugly")
class BuglyStartUpTask @JvmOverloads constructor(
    val name: String,
    val application: Application? = null
) : BaseTask(name) {

    override fun onReady() {
        // Unlike the login and emoticon tasks, this passes the possibly null application straight
        // to both calls without checking it.
        BeforeApplicationInitHelper.getInstance(application).initBugly(application)
    }

    override fun getDependencyNames(): MutableList<String> {
        return ArrayList()
    }
}
