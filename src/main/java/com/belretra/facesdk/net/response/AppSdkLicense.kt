/*
 * Holds a channel, a license string and wbAppId, all nullable and null by default.
 */
package com.belretra.facesdk.net.response

data class AppSdkLicense(
    var sdkChannel: String? = null,
    var appSdkLicense: String? = null,
    var wbAppId: String? = null
)
