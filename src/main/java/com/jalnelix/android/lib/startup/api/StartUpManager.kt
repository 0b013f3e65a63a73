/*
 * Singleton startup state. initialize stores the application, project and timeout, and gives
 * extraInfo a fresh JSONObject. It then tries to install an instrumentation hook and finally
 * starts the project with the timeout. A failed hook install is recorded in extraInfo and does not
 * stop startup.
 */
package com.jalnelix.android.lib.startup.api

import android.app.Application
import com.alibaba.fastjson.JSONObject
import com.fenvolin.Globals
import com.jalnelix.android.lib.startup.api.hook.InstrumentationProvider
import com.jalnelix.android.lib.startup.api.project.SUProject
import com.jalnelix.android.lib.startup.api.project.SUProjectException
import com.jalnelix.android.lib.startup.api.util.StartUpLogger
import framework.ir.InstrumentationInstaller

object StartUpManager {

    var project: SUProject? = null

    private var application: Application? = null

    var extraInfo: JSONObject? = null

    /**
     * -1 is used when no timeout is given. It is passed unchanged to project.start and returned by
     * getDelayMs.
     */
    var timeout = -1L

    /**
     * Volatile, so a flag set on one thread is seen by readers on other threads.
     */
    @Volatile
    var isSUProjectInitFinished = false

    fun initialize(
            application: Application,
            timeout: Long = -1L,
            project: SUProject
    ) {
        StartUpManager.application = application
        StartUpManager.project = project
        StartUpManager.extraInfo = JSONObject()
        StartUpManager.timeout = timeout
        try {
            val result = InstrumentationInstaller.install(InstrumentationProvider.provide())
            StartUpLogger.error("======> hookInstrumentation: $result")
        } catch (e: Exception) {
            StartUpLogger.error("======> hookInstrumentation: ${e.message}")
            // e.message can be null, in which case a null value is stored under the key.
            extraInfo?.put("hookErrorMessage", e.message)
        }
        // Runs after all fields are assigned, so its not-initialized checks pass when called from
        // here.
        applyTimeoutToProject()
    }

    // What the launch page reads: the project, whether its init has finished, and how long to wait.
    fun currentProject(): SUProject? = project

    fun isInitFinished(): Boolean = isSUProjectInitFinished

    fun setInitFinished(finished: Boolean) {
        isSUProjectInitFinished = finished
    }

    fun getDelayMs(): Long = timeout

    fun reset() {
    }

    fun applyTimeoutToProject() {
        // A direct call before initialize throws here.
        if (application == null) throw SUProjectException("start up application not init")
        val suProject = project ?: throw SUProjectException("start up project not init")
        suProject.start(timeout)
    }

    fun getApplication(): Application {
        // Falls back to Globals' application when initialize has not run yet.
        return application ?: Globals.getApplication()
    }

}
