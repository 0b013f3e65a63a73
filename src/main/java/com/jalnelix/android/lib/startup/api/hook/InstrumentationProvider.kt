package com.jalnelix.android.lib.startup.api.hook

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import com.jalnelix.android.lib.startup.api.StartUpManager

/**
 * The Instrumentation StartUpManager installs: until the start-up project has finished its init,
 * an activity other than the two launch pages opens the launcher page instead, with the same
 * intent, which LaunchDelegate hands on once init is done.
 */
object InstrumentationProvider {

    private const val LAUNCHER = "com.fenvolin.qualator.buyer.activity.WDInitActivity"
    private const val OFFLINE = "com.fenvolin.lib.gtpush.OfflineActivity"

    fun provide(): Instrumentation = HoldingInstrumentation()

    private class HoldingInstrumentation : Instrumentation() {
        override fun newActivity(cl: ClassLoader, className: String, intent: Intent?): Activity {
            if (!StartUpManager.isSUProjectInitFinished && className != LAUNCHER && className != OFFLINE) {
                return super.newActivity(cl, LAUNCHER, intent)
            }
            return super.newActivity(cl, className, intent)
        }
    }
}
