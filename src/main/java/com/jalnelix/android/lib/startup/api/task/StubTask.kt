/*
 * Declares a TaskLifecycle implementation that covers onStart, onFinish and onRelease.
 */
package com.jalnelix.android.lib.startup.api.task

import com.jalnelix.android.lib.startup.common.task.TaskLifecycle

class StubTask : TaskLifecycle {
    override fun onStart() {
        TODO("Not yet implemented")
    }

    override fun onFinish() {
        TODO("Not yet implemented")
    }

    override fun onRelease() {
        TODO("Not yet implemented")
    }
}
