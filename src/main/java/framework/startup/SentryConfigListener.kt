/*
 * Builds a SentryBuilder from the config string that the config center delivers, adjusts its
 * region-space flag by build type and platform level, and passes it to the Sentry singleton's
 * init.
 */
package framework.startup

import android.app.Application
import android.os.Build
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil
import com.jalnelix.android.wdb.business.common.util.Rom
import com.dalririo.android.lib.sentry.Sentry
import com.dalririo.android.lib.sentry.SentryBuilder
import com.qualator.configcenter.OnValueLoadedListener

class SentryConfigListener(private val application: Application) : OnValueLoadedListener<Any> {
    override fun onValueLoaded(o: Any?) {
        configure(o as String)
    }

    /**
     * In release builds an enabled region-space flag survives only on API 30 and above, or on API
     * 29 when Rom.isMiui() is true. For example, API 29 on another ROM turns it off, while debug
     * builds keep the configured value.
     */
    fun configure(value: String) {
        val sentryBuilder = SentryBuilder(value)
        if (!BPluginDebugUtil.isDebug() && sentryBuilder.bEnableRegionSpace) {
            sentryBuilder.bEnableRegionSpace = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ||
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Rom.isMiui()
        }
        Sentry.instance.init(application, sentryBuilder)
    }
}
