package com.cocos.lib.jalnelix

import org.json.JSONObject

object VDGameUpdatePolicy {
    // Starts the local version unless the config enables an update with a package URL
    // and a remote version that differs from the local one; parse errors also start local.
    @JvmStatic
    fun decide(jsonStr: String?, localVersion: String?): VDGameUpdateDecision {
        return try {
            // Null input becomes an empty object, which has no package and so starts local.
            val json = JSONObject(jsonStr ?: "{}")
            // A missing "enable" key counts as enabled.
            if (!json.optBoolean("enable", true)) {
                return startLocal(localVersion)
            }
            val gamePackage = json.optJSONObject("spaceCocosGamePackage")
                ?: return startLocal(localVersion)
            val remoteVersion = gamePackage.optString("resourceVersion", "")
            val packageUrl = gamePackage.optString("packageUrl", "")
            // An empty remote version skips this match, so an update can still follow.
            if (remoteVersion.isNotEmpty() && remoteVersion == localVersion) {
                return startLocal(localVersion)
            }
            if (packageUrl.isEmpty()) {
                return startLocal(localVersion)
            }
            VDGameUpdateDecision(true, null, packageUrl, remoteVersion)
        } catch (e: Exception) {
            startLocal(localVersion)
        }
    }

    private fun startLocal(localVersion: String?): VDGameUpdateDecision {
        return VDGameUpdateDecision(false, localVersion, null, null)
    }
}
