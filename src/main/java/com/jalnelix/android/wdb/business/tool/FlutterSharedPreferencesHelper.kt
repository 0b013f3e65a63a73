package com.jalnelix.android.wdb.business.tool

import android.content.Context
import com.fenvolin.qualator.buyer.util.FileUtil

/**
 * Reads the values the Flutter pages saved: they live in the "FlutterSharedPreferences" store
 * under "flutter." + key (see FileUtil.saveToFlutterDir).
 */
class FlutterSharedPreferencesHelper {
    companion object {
        private const val SP_NAME = "FlutterSharedPreferences"
        private const val KEY_PREFIX = "flutter."

        fun getString(context: Context, key: String, default: String): String {
            val sp = FileUtil.getSharedPreferencesFlutter(context, SP_NAME)
            return sp.getString(KEY_PREFIX + key, default) ?: default
        }
    }
}
