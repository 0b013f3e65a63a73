/*
 * Two-outcome callback for a launch prompt, implemented by DialogCallback.
 */
package com.fenvolin.qualator.buyer.wxapi

interface LaunchCallback {
    fun onConfirm()
    fun onCancel()
}
