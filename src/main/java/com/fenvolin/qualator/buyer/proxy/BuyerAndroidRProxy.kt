/*
 * Wraps two platform calls in static entry points. When PrivacySentry reports a dangerous state,
 * getHardwareAddress records the call through doFilePrinter and returns a one-byte array.
 * Otherwise it serializes callers on a lock and loads the address through CachePrivacyManager's
 * disk cache, reading the real interface only while the app is in the foreground.
 * registerOnSharedPreferenceChangeListener passes straight through to the SharedPreferences.
 */
package com.fenvolin.qualator.buyer.proxy

import android.content.SharedPreferences
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager
import com.yl.lib.sentry.hook.PrivacySentry
import com.yl.lib.sentry.hook.cache.CachePrivacyManager
import com.yl.lib.sentry.hook.util.PrivacyProxyUtil
import java.net.NetworkInterface

open class BuyerAndroidRProxy {
    object Proxy {
        private val objectHardMacLock = Any()

        @JvmStatic
        fun getHardwareAddress(networkInterface: NetworkInterface): ByteArray {
            if (PrivacySentry.Privacy.inDangerousState()) {
                PrivacyProxyUtil.Util.doFilePrinter("NetworkInterface-getHardwareAddress", "mac地址-getHardwareAddress", bVisitorMode = true)
                return ByteArray(1)
            } else {
                synchronized(objectHardMacLock) {
                    return CachePrivacyManager.Manager.loadWithDiskCache("NetworkInterface-getHardwareAddress", "mac地址-getHardwareAddress", "") {
                        var address = ""
                        if (AppStatusManager.getInstance().isApplicationForeground()) {
                            // ISO-8859-1 maps each byte to exactly one char, so the toByteArray
                            // below gives back the same bytes. A null address, or a call made in
                            // the background, yields an empty value.
                            address = networkInterface.hardwareAddress?.let { String(it, Charsets.ISO_8859_1) } ?: ""
                        }
                        address
                    }.toByteArray(Charsets.ISO_8859_1)
                }
            }
        }

        @JvmStatic
        fun registerOnSharedPreferenceChangeListener(sharedPreferences: SharedPreferences, listener: SharedPreferences.OnSharedPreferenceChangeListener) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        }
    }
}
