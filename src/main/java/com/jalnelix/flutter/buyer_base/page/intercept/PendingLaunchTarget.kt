/*
 * Holds the intent to relaunch after login and the activity name that triggers it.
 */
package com.jalnelix.flutter.buyer_base.page.intercept

import android.content.Intent

class PendingLaunchTarget {
    var intent: Intent? = null

    var targetClassName: String? = null
}
