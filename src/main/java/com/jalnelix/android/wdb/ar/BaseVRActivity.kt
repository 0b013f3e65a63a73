/*
 * Base activity that sets up the shared app context and an activity-scoped ARViewModel, passes an
 * optional "locationNeed" string extra to that view model as a boolean, and then styles the status
 * bar. Subclasses choose the style by overriding isTransparentStatusBar and
 * isConfigBlackStatusBar. Transparency wins: once it is enabled, the black colour request is
 * ignored. On releases before Lollipop there is no transparency, and colour is faked with a view
 * of status-bar height inside the content view.
 */
package com.jalnelix.android.wdb.ar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.ViewModelProvider
import com.fenvolin.compat.permission.WDPermissionActivity
import com.jalnelix.android.wdb.ar.ui.ARViewModel
import com.jalnelix.android.wdb.ar.util.AppContextHolder
import com.jalnelix.android.wdb.ar.util.DensityUtil

/**
 * VR 操作页面基类
 */

open class BaseVRActivity : WDPermissionActivity() {

    var activityId: Long = 0L
    lateinit var viewModel: ARViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContextHolder.init(this)
        // Obtained before the extras are read, because the extra is written into this view model.
        viewModel = ViewModelProvider(this).get(ARViewModel::class.java)
        try {
            val extras = intent
            if (extras != null) {
                val serialize = extras.getStringExtra("locationNeed")
                if (serialize != null) {
                    // parseBoolean gives true only for "true" in any letter case, so "1" or "yes"
                    // yields false. A missing extra leaves the view model's value unchanged.
                    val locationNeed = java.lang.Boolean.parseBoolean(serialize)
                    viewModel.setLocationNeed(locationNeed)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If a subclass returns true from both hooks, the black bar is skipped because
        // applyStatusBarColor returns early when transparent.
        if (isTransparentStatusBar()) {
            makeStatusBarTransparent(this)
        }
        if (isConfigBlackStatusBar()) {
            setBlackStatusBar()
        }
    }

    open fun isConfigBlackStatusBar(): Boolean {
        return false
    }

    open fun isTransparentStatusBar(): Boolean {
        return false
    }

    private fun setBlackStatusBar() {
        applyStatusBarColor(Color.BLACK)
    }

    private fun applyStatusBarColor(color: Int) {
        if (isTransparentStatusBar()) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // The window only paints statusBarColor when the translucent flag is cleared and
                // the draws-system-bar-backgrounds flag is set. Any exception here is swallowed,
                // leaving the bar as it was.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = color

            } catch (e: Exception) {
            }
        } else {
            window.attributes.flags = window.attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            val decorView = findViewById<ViewGroup>(android.R.id.content)
            val decorChild = decorView.getChildAt(0)
            var statusBarView: View? = null
            // A first child whose measured height equals the status bar height, for example 72 px
            // against 72 px, is taken as an earlier bar view and recoloured, so repeated calls do
            // not stack views.
            if (decorChild != null && decorChild.measuredHeight == DensityUtil.getStatusBarHeight(this)) {
                statusBarView = decorChild
                statusBarView.setBackgroundColor(color)
            } else {
                statusBarView = View(this)
                val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.getStatusBarHeight(this))
                statusBarView.setBackgroundColor(color)
                decorView.addView(statusBarView, lp)
            }
        }
    }

    private fun makeStatusBarTransparent(activity: Activity) {
        // Below Lollipop the transparent request does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }

        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT
        var systemUiVisibility = activity.window.decorView.systemUiVisibility
        // These flags let content lay out behind the now-transparent status bar.
        systemUiVisibility = mergeFlags(systemUiVisibility,
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        activity.window.decorView.systemUiVisibility = systemUiVisibility
    }

    private fun mergeFlags(oldFlags: Int, addedFlags: Int): Int {
        var oldFlags = oldFlags
        // Clearing and then setting the bits gives the same result as a plain OR. For example,
        // 0b0101 merged with 0b0011 becomes 0b0100 and then 0b0111.
        oldFlags = oldFlags and addedFlags.inv()
        oldFlags = oldFlags or addedFlags
        return oldFlags
    }
}
