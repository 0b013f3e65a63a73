/*
 * Builds the Sentry setup from the loaded config string, adjusts one option by OS version, and
 * then starts Sentry with it.
 */
package melrelor.startup

import android.app.Application
import android.os.Build
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.wdb.business.common.util.Rom
import com.dalririo.android.lib.sentry.Sentry
import com.dalririo.android.lib.sentry.SentryBuilder
import com.qualator.configcenter.OnValueLoadedListener

class SentryConfigListener(private val application: Application) : OnValueLoadedListener<Any> {
    override fun onValueLoaded(data: Any?) {
        // Any value that is not a non-null String throws at this cast.
        onConfigLoaded(data as String)
    }

    fun onConfigLoaded(value: String) {
        val builder = SentryBuilder(value)
        // 非 debug 时按系统版本决定是否开启
        if (!BPluginDebugUtil.isDebug() && builder.bEnableRegionSpace) {
            builder.bEnableRegionSpace = (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Rom.isMiui())
        }
        Sentry.init(application, builder)
    }
}
