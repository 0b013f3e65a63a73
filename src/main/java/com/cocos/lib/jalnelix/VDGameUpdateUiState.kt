/*
 * Screen states for the update flow, from checking and confirmation through download percent to an
 * error that keeps the package and version.
 */
package com.cocos.lib.jalnelix

sealed class VDGameUpdateUiState {
    data class Message(val text: String) : VDGameUpdateUiState()
    object Checking : VDGameUpdateUiState()
    data class NeedConfirm(val packageUrl: String, val remoteVersion: String?) : VDGameUpdateUiState()
    data class Downloading(val percent: Int) : VDGameUpdateUiState()
    data class Error(val packageUrl: String?, val remoteVersion: String?, val message: String) : VDGameUpdateUiState()
}
