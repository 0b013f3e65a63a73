package com.jalnelix.android.dance.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.jalnelix.android.dance.R

/**
 * 待机提示：录制前（拍摄须知关闭后、准备状态下）提示用户比出 V 手势开始录制，录制时隐藏。
 */
class StartIdleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        setText(R.string.wd_dance_start_idle)
    }
}
