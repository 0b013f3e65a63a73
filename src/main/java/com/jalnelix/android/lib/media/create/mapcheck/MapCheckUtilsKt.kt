/*
 * Helpers for the map check-in flow: one copies CheckInParams into Intent extras, and the others
 * test for a location permission and whether a location provider is on.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat

// ====== 写入逻辑 ======

fun putTo(intent: Intent, params: CheckInParams) {
    // The keys are fixed strings, so any code that reads these extras must use the same five
    // names.
    intent.putExtra("auth", params.auth)
    intent.putExtra("authName", params.authName)
    intent.putExtra("themeColor", params.themeColor)
    intent.putExtra("addressName", params.addressName)
    intent.putExtra("poiId", params.poiId)
}


// ====== 基础权限 & 定位 ======

fun Context.hasFineOrCoarsePermission(): Boolean =
    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

fun Context.isLocationProviderEnabled(): Boolean {
    // Returns false when the location service cannot be cast to LocationManager; otherwise either
    // GPS or network being enabled is enough.
    val lm = getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
}
