package com.jalnelix.android.wdb.business.tool.evaluate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

/** Opens this app's page in the phone's app market, to update it or to rate it. */
object MarketLaunchHelper {

    /** The app's market page; throws ActivityNotFoundException when no market is installed. */
    fun startMarket(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /** The app's market page for a review; the web store page when no market app answers. */
    fun startMarketEvaluate(activity: Activity) {
        try {
            startMarket(activity)
        } catch (e: ActivityNotFoundException) {
            val web = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                activity.startActivity(web)
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }
}
