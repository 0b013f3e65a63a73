/*
 * Shows a confirmation dialog that either opens a WeChat mini program or declines, and reports the
 * choice to a WxMinProgramListener. showDialog stores the path and id in the fragment arguments
 * and shows the dialog under a fixed tag. onCreate reads them back into fields, and the ok button
 * passes them to WxMinProgramHelper.launchMiniProgram. Both buttons dismiss first and then call
 * the listener.
 */
package com.fenvolin.qualator.buyer.wxapi

import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.fenvolin.qualator.buyer.R
import com.fenvolin.qualator.buyer.wxapi.WxMinProgramLauncher.WxMinProgramHelper

/**
 * 跳转视频动弹框
 */
class WxMinProgramDialog: DialogFragment() {

    /**
     * Filled from the arguments in onCreate, so a value set directly before showing is
     * overwritten; a missing argument gives "".
     */
    var path: String = ""
    var id: String = ""
    var listener: WxMinProgramListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        path = arguments?.getString("path") ?: ""
        id =  arguments?.getString("id") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            it.setCanceledOnTouchOutside(true)
        }

        val root = inflater.inflate(R.layout.fragment_wx_min_program, container, false)

        val okButton = root.findViewById<TextView>(R.id.ok_button)!!
        val cancelButton = root.findViewById<TextView>(R.id.cancel_button)!!

        okButton.setOnClickListener {
            WxMinProgramHelper.launchMiniProgram(path, id)
            // Dismissal and the callback both sit inside this check, so with no listener a tap
            // leaves the dialog open, though the launch above still runs.
            listener?.let {
                try {
                    // dismissAllowingStateLoss avoids the exception that dismiss throws after the
                    // host state is saved, and the catch keeps any other failure from blocking the
                    // callback below.
                    dismissAllowingStateLoss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                it.onConfirm()
            }
        }

        cancelButton.setOnClickListener {
            listener?.let {
                try {
                    dismissAllowingStateLoss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                it.onCancel()
            }
        }
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            // The dialog takes 76% of the screen width (a 1080 px screen gives 820 px), and its
            // height follows the content.
            it.window!!.setLayout((metrics.widthPixels * 0.76).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A button dismissal does not pass through here, so each button click reports to the
        // listener only once.
        listener?.onCancel()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // A show after the activity has saved its state does nothing, and showDialog returns
            // normally.
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // 状态已保存时忽略显示
        }
    }

    fun showDialog(context: Context?, minProgramPath: String, minProgramId: String) {
        // A null or application context has no fragment manager to host the dialog, and any other
        // context that is not a FragmentActivity also leaves it unshown.
        if (context == null || context is Application) {
            return
        }
        if (context is FragmentActivity) {
            val fm = context.supportFragmentManager
            val ft =  fm.beginTransaction()
            val old = fm.findFragmentByTag("wx_min_program_dialog")
            if (old != null) {
                ft.remove(old).commitAllowingStateLoss()
                // 立刻执行事务
                fm.executePendingTransactions()
            }
            val dialog = this
            dialog.arguments = Bundle().also {
                it.putString("path", minProgramPath)
                it.putString("id", minProgramId)
            }

            dialog.show(fm, "wx_min_program_dialog")
        }
    }

    object DialogFactory {
        /**
         * Each call returns a fresh instance, so state such as the listener is never shared
         * between dialogs.
         */
        fun create(): WxMinProgramDialog {
            return WxMinProgramDialog()
        }
    }
}
