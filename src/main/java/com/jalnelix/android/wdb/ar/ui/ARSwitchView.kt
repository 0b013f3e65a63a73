package com.jalnelix.android.wdb.ar.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The photo/video mode switch under the capture button: a tap flips it, checked meaning video.
 */
class ARSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    interface OnClickCheckedListener {
        fun onClick(checked: Boolean, fromUser: Boolean)
    }

    private var listener: OnClickCheckedListener? = null

    var isChecked = false
        private set

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        val pad = (12 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
        showMode()
        setOnClickListener { setChecked(!isChecked, true) }
    }

    fun setOnClickCheckedListener(listener: OnClickCheckedListener?) {
        this.listener = listener
    }

    fun setChecked(checked: Boolean, fromUser: Boolean = false) {
        isChecked = checked
        showMode()
        listener?.onClick(checked, fromUser)
    }

    private fun showMode() {
        text = if (isChecked) "拍照  [视频]" else "[拍照]  视频"
    }
}
