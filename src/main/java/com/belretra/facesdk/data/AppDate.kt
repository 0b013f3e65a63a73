/*
 * Holds six nullable string fields, each defaulting to null, with data-class equality and copy.
 */
package com.belretra.facesdk.data

data class AppDate(
    var bundleId: String? = null,
    var feature: String? = null,
    var platform: String? = null,
    var production: String? = null,
    var type: String? = null,
    var url: String? = null
)
