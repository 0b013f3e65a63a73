/*
 * Wraps NewFeaturePopView in a PopupWindow that drops below an anchor and closes itself after a
 * delay, on an outside touch or from the close button. showTips and showAtAnchor cast the content
 * view back to NewFeaturePopView, so they rely on a non-null constructor context. The pending
 * auto-dismiss Runnable is kept so dismiss can cancel it.
 */
package com.jalnelix.android.lib.media.image.ui.widget

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class NewFeaturePopWindow(context: Context?) : PopupWindow(context) {

    private var dismissTask: Runnable? = null

    init {
        val popupView = if (context != null) NewFeaturePopView(context) else null
        contentView = popupView
        // A background drawable is set together with isOutsideTouchable so that touches outside
        // the popup dismiss it.
        setBackgroundDrawable(BitmapDrawable())
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        popupView?.setOnCloseClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }


    fun showTips(tips: String) {
        val popView = contentView as NewFeaturePopView
        popView.setTips(tips)
    }

    fun showAtAnchor(anchor: View, duration: Long) {
        val popView = contentView as NewFeaturePopView
        popView.setAnchor(anchor)
        showAsDropDown(anchor)
        dismissTask = object : Runnable {
            override fun run() {
                if (this@NewFeaturePopWindow.isShowing) {
                    dismiss()
                }
            }
        }
        // The timer is posted on the content view, and dismiss removes it from that same view.
        contentView.postDelayed(dismissTask, duration)
    }

    override fun dismiss() {
        // Exceptions from dismissing or from removing the callback are printed and swallowed, so
        // callers never see them.
        try {
            super.dismiss()
            contentView?.removeCallbacks(dismissTask)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
