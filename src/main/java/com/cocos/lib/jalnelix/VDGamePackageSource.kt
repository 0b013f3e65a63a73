/*
 * Decides whether to load the local game package. The answer comes from the calling Activity's
 * intent, with a default of yes whenever no value can be read.
 */
package com.cocos.lib.jalnelix

import android.app.Activity
import android.content.Context

import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * 宿主游戏包来源参数约定。
 *
 * 默认加载本地包；参数显式为 "0" 或 "false" 时不加载本地包。
 */
object VDGamePackageSource {

    const val EXTRA_LOAD_LOCAL_PACKAGE = "load_local_package"

    @JvmStatic
    fun shouldLoadLocalInDebug(value: String?): Boolean {
        // Example: " FALSE " trims and lowercases to "false", giving false. Null, "", "1" and
        // "yes" all give true.
        return when (value?.trim()?.lowercase(Locale.US)) {
            "0", "false" -> false
            else -> true
        }
    }

    /**
     * 从 Intent extras 或 data 的查询参数中读取是否加载本地包。
     */
    fun shouldLoadLocalInDebug(context: Context): Boolean {
        // A context that is not an Activity, or an Activity with no intent, gives true.
        val activity = context as? Activity ?: return true
        val intent = activity.intent ?: return true
        val extras = intent.extras
        // An extra takes precedence over the data query parameter and is read through toString.
        // For example, a Boolean false becomes "false" and an Int 0 becomes "0".
        val extraValue = if (extras?.containsKey(EXTRA_LOAD_LOCAL_PACKAGE) == true) {
            extras.get(EXTRA_LOAD_LOCAL_PACKAGE)
        } else {
            null
        }
        return shouldLoadLocalInDebug(
            extraValue?.toString() ?: intent.data?.getQueryParameter(EXTRA_LOAD_LOCAL_PACKAGE)
        )
    }
}
