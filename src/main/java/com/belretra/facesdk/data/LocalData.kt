/*
 * Pairs an optional AppDate with an optional license string, both null by default.
 */
package com.belretra.facesdk.data

data class LocalData (
    var appDate: AppDate? = null,
    var pituLicense: String? = null
)
