/*
 * Hosts the dance screen: it sends volume keys to the music stream, inflates the layout and lets
 * content draw under a transparent status bar. It also reports to ActivityStore when it finishes
 * and when it launches other activities through the overridden start methods. Some of those calls
 * happen before the framework call and some after.
 */
package com.jalnelix.android.dance.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.jalnelix.android.dance.R
import com.vidan.android.navtomain.ActivityStore

class DanceActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Volume keys adjust media volume on this screen even when no sound is playing.
        volumeControlStream = AudioManager.STREAM_MUSIC
        setContentView(R.layout.wd_dance_activity_dance)
        // Runs after setContentView, so the decor view already exists when its flags are changed.
        setImmersiveMode(this)
    }

    private fun setupStatusBar() {
        // 1. 开启 Edge to Edge 模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        
        // 2. 获取控制器
        val controller: WindowInsetsControllerCompat? = WindowCompat.getInsetsController(window, window.decorView)
        
        // 3. 强制设置状态栏内容为白色 (isAppearanceLightStatusBars = false)
        controller?.isAppearanceLightStatusBars = false
        
        // 4. 显示导航栏和状态栏
        controller?.show(WindowInsetsCompat.Type.navigationBars())
        controller?.show(WindowInsetsCompat.Type.statusBars())
    }

    protected fun setImmersiveMode(activity: Activity) {
        // 透明状态栏，内容延伸到状态栏下方
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = Color.TRANSPARENT

        val decorView = activity.window.decorView
        // Only the two layout flags are added; any visibility flags already on the decor view are
        // kept.
        decorView.systemUiVisibility =
            mergeFlags(
                decorView.systemUiVisibility, View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            )
    }

    /**
     * Helper method to merge flags in systemUiVisibility.
     */
    private fun mergeFlags(flags: Int, flagsToSet: Int): Int {
        // Kotlin evaluates infix and/or from left to right, so this clears the target bits and
        // then sets them again, which gives flags or flagsToSet; for example, flags 0b0101 with
        // flagsToSet 0b0011 gives 0b0111.
        return flags and flagsToSet.inv() or flagsToSet
    }

    override fun finish() {
        // ActivityStore is told before super.finish runs, while the activity is still live.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        // Recorded only after the framework has handled the intents.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        // Recorded before the call and whatever it returns, so a false result is still recorded.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)

    }
}
