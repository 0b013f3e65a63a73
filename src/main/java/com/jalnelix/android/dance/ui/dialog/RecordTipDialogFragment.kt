/*
 * Shows a full-screen, non-cancelable tip dialog whose artwork contains a drawn button, alongside
 * a separate close button. The close button and a tap inside a fixed region of the background
 * image both call dismiss. dismiss is overridden to notify the optional dismiss callback after
 * calling the base dismiss. The content container's width is set to 67% of the screen after it is
 * laid out, and the hit region is recomputed from the image's current size on every touch-down.
 */
package com.jalnelix.android.dance.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.jalnelix.android.dance.R

/**
 * 拍摄提示弹窗
 */
class RecordTipDialogFragment : DialogFragment() {

    private var backgroundImage: ImageView? = null
    private var closeButton: ImageButton? = null

    // 关闭回调
    private var onDismissListener: (() -> Unit)? = null

    override fun dismiss() {
        // Both close paths in this class go through here, so the callback fires once per dismiss
        // call, after the fragment's removal has been requested.
        super.dismiss()
        // 通知调用方弹窗已关闭
        onDismissListener?.invoke()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        
        // 设置全屏和透明背景
        dialog.window?.let { window ->
            window.requestFeature(android.view.Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
            // Passing FLAG_FULLSCREEN as both the value and the mask hides the status bar while
            // the dialog is shown.
            window.setFlags(
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            
            // 设置对话框铺满屏幕
            val params = window.attributes
            params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
            params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT
            params.dimAmount = 0.5f // 设置背景变暗
            window.attributes = params
        }
        isCancelable = false // 禁止点击外部关闭
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.wd_dance_dialog_record_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        backgroundImage = view.findViewById(R.id.iv_dialog_background)
        closeButton = view.findViewById(R.id.btn_dialog_close)
        
        // 根据屏幕宽度动态设置 content_container 宽度为 67%
        val contentContainer = view.findViewById<View>(R.id.content_container)
        // Posting defers the change until the view is attached and laid out; on a 1080-pixel
        // screen the width becomes 723, because 0.67 × 1080 = 723.6 is truncated.
        contentContainer?.post {
            val resources = resources
            val screenWidth = resources.displayMetrics.widthPixels
            val targetWidth = (screenWidth * 0.67f).toInt()
            
            val params = contentContainer.layoutParams
            params.width = targetWidth
            contentContainer.layoutParams = params
        }
        
        setupListeners()
    }

    /**
     * 设置监听器
     */
    private fun setupListeners() {
        // 右上角关闭按钮
        closeButton?.setOnClickListener {
            dismiss()
        }
        
        // 按钮在图片中，通过图片点击检测来处理
        backgroundImage?.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // 判断是否点击在按钮区域
                val x = event.x
                val y = event.y
                
                // Only ACTION_DOWN is examined, so returning true consumes the gesture while false
                // lets the touch fall through to other handling.
                if (isInsideButtonArea(view, x, y)) {
                    dismiss()
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * 判断点击是否在按钮区域内
     */
    private fun isInsideButtonArea(view: View, x: Float, y: Float): Boolean {
        // event.x and event.y are relative to the image view, so the region is measured in the
        // same local coordinates.
        val width = view.width.toFloat()
        val height = view.height.toFloat()
        
        // 按钮区域宽度为中央 80%，高度为视图的 70% 至 78% 之间
        val buttonWidth = width * 0.8f
        // For a 1000 × 2000 view the region has width 800, left 100, right 900, bottom 1560 and
        // top 1400, so a tap at (500, 1450) hits and a tap at (500, 1300) does not.
        val buttonLeft = (width - buttonWidth) / 2
        val buttonRight = buttonWidth + buttonLeft
        val buttonBottom = height * 0.78f
        val buttonTop = buttonBottom - height * 0.08f
        
        // Log详细信息用于调试
        com.jalnelix.android.dance.util.Log.debug("RecordTip", "点击坐标: ($x, $y), 视图尺寸: ${width}x${height}")
        com.jalnelix.android.dance.util.Log.debug("RecordTip", "按钮区域: left=$buttonLeft, top=$buttonTop, right=$buttonRight, bottom=$buttonBottom")
        
        // All four edges are inclusive.
        val isInside = x >= buttonLeft && x <= buttonRight && y >= buttonTop && y <= buttonBottom
        return isInside
    }

    /**
     * 设置关闭回调
     */
    fun setOnDismissListener(listener: () -> Unit) {
        // Replaces any earlier listener, and unlike the other dialogs this setter does not accept
        // null.
        this.onDismissListener = listener
    }

    companion object {
        /**
         * 创建拍摄提示弹窗
         */
        fun create(): RecordTipDialogFragment {
            // Returns a plain instance, and the dismiss callback is set afterwards through
            // setOnDismissListener.
            return RecordTipDialogFragment()
        }
    }
}
