/*
 * Holds an activity ID together with a longitude and latitude, all mutable.
 */
package com.jalnelix.android.wdb.ar.request

data class ARGetActivityRequest(var activityId: Long, var longitude: Double, var latitude: Double)
