/*
 * Holds an update check's outcome: a package to download, or a version to start.
 */
package com.cocos.lib.jalnelix

data class VDGameUpdateDecision(
    val shouldUpdate: Boolean,
    val versionToStart: String?,
    val packageUrl: String?,
    val remoteVersion: String?,
)
