package com.jalnelix.android.wdb.route.util;

/**
 * Empty marker interface.
 */

interface RouteMarker {
}
