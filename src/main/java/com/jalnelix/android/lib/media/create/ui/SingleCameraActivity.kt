/*
 * Hosts one TakePhotoFragment in media_choose_fragment_panel and hands capture results back
 * through shared capture state. onCreate reuses a fragment the fragment manager already holds and
 * builds one from intent extras only when none is found. takePhotoCallback is exposed through
 * getCaptureCallback: results go to CreativeStateManager.mCaptureState's selectCallback, and a
 * cancel closes the activity. A local "finish_capture" broadcast also closes it; the receiver is
 * registered in onCreate and removed in onDestroy. finish and three of the activity-start
 * overrides report to ActivityStore.
 */
package com.jalnelix.android.lib.media.create.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.image.ui.TakePhotoFragment
import com.jalnelix.android.lib.media.state.CreativeStateManager
import com.vidan.android.navtomain.ActivityStore
import melrelor.capture.CaptureCallbackProvider

// 单独的拍照Activity
class SingleCameraActivity : CreateBaseActivity(), CaptureCallbackProvider {

    /**
     * Set either by the fragment-manager lookup in onCreate or by showCameraFragment; null before
     * that.
     */
    var takePhotoFragment: TakePhotoFragment? = null
    /**
     * Created by registerFinishReceiver; onDestroy unregisters it only when it is non-null.
     */
    var finishSelfReceiver: BroadcastReceiver? = null

    /**
     * Of the four callbacks only onResult and onCancel act; onResultUpdate and onError ignore
     * their arguments.
     */
    var takePhotoCallback: AssetSelectCallback<*> = object : AssetSelectCallback<Any> {

        override fun onResult(result: MutableList<Any>) {
            // The shared state is read when the result arrives, so if mCaptureState or its
            // selectCallback is null the result is dropped silently.
            val state = CreativeStateManager.mCaptureState

            state?.selectCallback?.onResult(result)
        }

        override fun onResultUpdate(result: MutableList<Any>) {

        }

        override fun onCancel() {
            // Goes through the finish override below, so ActivityStore is notified on cancel as
            // well.
            finish()
        }

        override fun onError(code: Int, errMsg: String) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wd_create_activity_single_camera)
        // After recreation the fragment manager restores the fragment itself, so a found instance
        // is kept rather than adding a second one over it.
        takePhotoFragment = supportFragmentManager
            .findFragmentById(R.id.media_choose_fragment_panel) as? TakePhotoFragment
        if (takePhotoFragment == null) {
            showCameraFragment()
        }

        // With fitsSystemWindows off, the content view gets no system-window padding and its
        // layout can extend under the status bar, which fits isTransparentStatusBar returning
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val contentView = decorView.findViewById<View>(android.R.id.content)
            contentView.fitsSystemWindows = false
        }
        registerFinishReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (finishSelfReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(finishSelfReceiver!!)
        }
    }

    /**
     * Any LocalBroadcastManager broadcast in this process with action "finish_capture" closes this
     * activity.
     */
    private fun registerFinishReceiver() {
        finishSelfReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("finish_capture")
        LocalBroadcastManager.getInstance(this).registerReceiver(finishSelfReceiver!!, intentFilter)
    }

    fun showCameraFragment() {
        val bundle = Bundle()
        // Each group of extras is read in its own try, so a failure in one still leaves the
        // other's values in the bundle; create_same_id falls back to -1 when absent.
        try {
            if (intent != null) {
                bundle.putString("create_same_mt", intent.getStringExtra("create_same_mt"))
                bundle.putLong("create_same_id", intent.getLongExtra("create_same_id", -1))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (intent != null) {
                bundle.putString("from", intent.getStringExtra("from"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        takePhotoFragment = TakePhotoFragment.newInstance(bundle)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // A freshly created fragment is not yet added, so the add branch is the one normally
        // taken.
        if (!takePhotoFragment!!.isAdded) {
            fragmentTransaction.add(R.id.media_choose_fragment_panel, takePhotoFragment!!)
        } else {
            fragmentTransaction.show(takePhotoFragment!!)
        }
        // Allowing state loss lets the commit run even after the activity has saved its state, at
        // the risk that this change is missing on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun getCaptureCallback(): AssetSelectCallback<*>? {
        return takePhotoCallback
    }

    // 交由ActivityStore检测任务栈并记录页面跳转
    override fun finish() {
        // ActivityStore checks the task before super.finish() actually ends the activity.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun isTransparentStatusBar() = true

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        // Here and in startActivityForResult the start is recorded after super returns;
        // startActivityIfNeeded records it before calling super.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)

        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
