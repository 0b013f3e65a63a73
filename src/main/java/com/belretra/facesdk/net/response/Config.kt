/*
 * Wraps one nullable URL field that stays null unless given.
 */
package com.belretra.facesdk.net.response

data class Config(
    var resultH5Url: String? = null
)
