/*
 * Lets a ViewModelProvider build the update view model with its game id and its state and event
 * callbacks, which the default factory cannot pass.
 */
package com.cocos.lib.jalnelix

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VDGameUpdateViewModelFactory(
    private val gameId: String,
    private val stateCallback: (VDGameUpdateUiState) -> Unit,
    private val eventCallback: (VDGameUpdateEvent) -> Unit,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check also passes when a supertype of the view model is requested.
        if (modelClass.isAssignableFrom(VDGameUpdateViewModel::class.java)) {
            return VDGameUpdateViewModel(gameId, stateCallback, eventCallback) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
