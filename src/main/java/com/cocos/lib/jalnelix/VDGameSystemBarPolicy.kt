/*
 * Builds and applies system-bar settings for an update screen and a game screen. Both clear the
 * translucent bar flags, draw transparent bar backgrounds, and lay content out under the bars with
 * dark status-bar icons. The game flags add a hidden navigation bar with sticky immersive mode on
 * top of the update flags.
 */
package com.cocos.lib.jalnelix

import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

object VDGameSystemBarPolicy {
    fun applyUpdate(window: Window) {
        applySystemBars(window, updateDecorViewFlags())
    }

    fun applyGame(window: Window) {
        applySystemBars(window, gameDecorViewFlags())
    }

    fun gameDecorViewFlags(): Int {
        return updateDecorViewFlags() or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun statusBarColor(): Int = Color.TRANSPARENT

    fun updateDecorViewFlags(): Int {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    private fun applySystemBars(window: Window, decorViewFlags: Int) {
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Assigning the value replaces every earlier visibility flag rather than merging with it.
        window.decorView.systemUiVisibility = decorViewFlags
        window.statusBarColor = statusBarColor()
        window.navigationBarColor = Color.TRANSPARENT
    }
}
