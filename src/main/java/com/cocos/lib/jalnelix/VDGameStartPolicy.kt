/*
 * Allows a game to start when a version string is non-empty or a local package is allowed.
 */
package com.cocos.lib.jalnelix

object VDGameStartPolicy {
    @JvmStatic
    fun canStart(version: String?, allowLocalPackage: Boolean): Boolean {
        return !version.isNullOrEmpty() || allowLocalPackage
    }
}
