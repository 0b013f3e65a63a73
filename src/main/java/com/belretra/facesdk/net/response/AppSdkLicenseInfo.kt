/*
 * Pairs an optional mutable list of AppSdkLicense entries with a domain string that defaults to
 * null.
 */
package com.belretra.facesdk.net.response

import java.util.ArrayList

data class AppSdkLicenseInfo(
    var inlayAppSdkLicenseList: ArrayList<AppSdkLicense>?,
    var urlDomain: String? = null
)
