/*
 * Holds a status and expiry time, both zero by default, plus a nullable license id and signature.
 */
package com.belretra.facesdk.net.response

data class CheckResult(
    var status: Int = 0,
    var expiredTime: Long = 0,
    var licenseId: String? = null,
    var signature: String? = null,
    var appSdkLicenseInfo: String?
)
