/*
 * Carries an init call's result; any absent field defaults to false, "0" or an empty message.
 */
package com.belretra.facesdk.net.response

data class InitResponse(
    var success: Boolean = false,
    val code: String = "0",
    var msg: String = ""
)
