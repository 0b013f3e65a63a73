/*
 * Empty package-private interface, visible only inside this util package.
 */
package com.jalnelix.android.lib.ut.util;

interface UtilMarker {
}
