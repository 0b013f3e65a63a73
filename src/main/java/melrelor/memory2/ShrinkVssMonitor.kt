/*
 * Starts the c_2 component through init, timing that call and logging the cost and whether it
 * returned 0, while release and reset forward straight to c_2. A private listener object is set on
 * the config and receives vss, crs, shrinkStep and a success flag. It passes them to
 * trackInitStats, which reports them as a WDUT event with id 11 under the current page name.
 */
package melrelor.memory2

import android.content.Context
import android.text.TextUtils
import com.jalnelix.android.lib.shrinkvss.c_2
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.lib.ut.api.UTEventInfo
import melrelor.util5.SentryLog

/**
 * Shrinks the virtual memory (VSS) of the process and reports the shrink result.
 */
class ShrinkVssMonitor {

    companion object {

        /**
         * @param context to get Application context
         * @return patrons init success or not
         */
        fun init(context: Context): Boolean {

            val config = c_2.a()
            config.c = 0.75f

            // Only the c_2 call is timed, so the logged cost excludes config setup.
            val start = System.currentTimeMillis()
            val data = c_2.a(context, config)
            val cost = System.currentTimeMillis() - start

            config.i = TrackingListener

            // Only a return of 0 counts as success; any other code gives false.
            val success = data == 0
            SentryLog.logger.log("Patrons init cost $cost ms, is Success $success")

            return success
        }

        fun release() {
            c_2.a()
        }

        fun reset() {
            c_2.b()
        }

        private object TrackingListener: c_2.b {
            override fun a(vss: Long, crs: Long, shrinkStep: Long, success: Boolean) {
                //结果回调
                trackInitStats(vss, crs, shrinkStep, success)
            }
        }

        private fun trackInitStats(vss: Long, crs: Long, shrinkStep: Long, success: Boolean) {
            var curPage: String?
            try {
                curPage = WDUT.getCurPage()
            } catch (e: Exception) {
                e.printStackTrace()
                curPage = ""
            }

            // Null and empty both become "Sentry", which keeps the later non-null assertion from
            // failing.
            if (TextUtils.isEmpty(curPage)) {
                curPage = "Sentry"
            }

            // Numbers travel as strings, and success becomes arg1 "1" or "0".
            val args = HashMap<String, Any>()
            args["vss"] = vss.toString()
            args["crs"] = crs.toString()
            args["shrinkStep"] = shrinkStep.toString()

            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(11)
                    .setArg1(if (success) 1.toString() else 0.toString())
                    .setArgs(args)
                    .setPage(curPage!!)
                    .build())
        }
    }
}
