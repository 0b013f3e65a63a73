/*
 * Hosts a filter panel and reports its navigation to ActivityStore. onCreate inflates the layout
 * and keeps the panel, and onResume asks it to load filters, so loading repeats each time the
 * screen returns to the front. finish and the three start overrides each notify ActivityStore, and
 * finish does so before the activity closes.
 */
package com.jalnelix.android.lib.media.ugckit

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.jalnelix.android.lib.media.ugckit.view.filter.FilterPanel
import com.vidan.android.navtomain.ActivityStore

class FilterActivity: Activity() {
    var filterPanel: FilterPanel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filter_activity)
        filterPanel = findViewById(R.id.beauty_panel_layout)
    }

    override fun onResume() {
        super.onResume()
        filterPanel?.loadFilters(4)
    }

    override fun finish() {
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        // Recorded before delegating, so it runs even when no activity is started.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
