/*
 * Receives project progress: start, each task's completion by name, and finish.
 */
package com.jalnelix.android.lib.startup.api.project

interface OnProjectListener {
    fun onFinish()
    fun onStart()
    fun onTaskFinish(name: String)
}
