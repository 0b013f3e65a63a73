/*
 * Shows a non-cancelable confirmation dialog with two text buttons, restart recording and exit,
 * and each button runs its optional callback and then dismisses. onCreateDialog removes the title
 * and the window background and dims the screen behind. onStart then replaces the provisional full
 * width with a width that leaves a margin on each side. The callbacks are held only in fields and
 * are set by the caller on the instance.
 */
package com.jalnelix.android.dance.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalnelix.android.dance.R

/**
 * 拍摄退出确认弹窗
 * 
 * 提示用户重新拍摄或退出
 */
class RecordExitDialogFragment : DialogFragment() {

    private var restartButton: TextView? = null
    private var exitButton: TextView? = null

    // 按钮点击回调
    private var onRestartListener: (() -> Unit)? = null
    private var onExitListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to precede the content being set, so the window changes live in
        // onCreateDialog.
        dialog.window?.let { window ->
            window.requestFeature(android.view.Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
            
            // 设置对话框样式
            val params = window.attributes
            // This full width is only provisional, because onStart sets the final width once the
            // dialog starts.
            params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            params.dimAmount = 0.5f // 半透明背景
            window.attributes = params
        }
        isCancelable = false // 禁止点击外部关闭
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            // 左右各留屏幕宽度 12% 的边距
            val displayMetrics = android.util.DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels
            // The margin is truncated to whole pixels before it is doubled; on a 1080-pixel-wide
            // screen 129.6 becomes 129, giving 1080 - 258 = 822 pixels.
            val dialogWidth = screenWidth - (screenWidth * 0.12f).toInt() * 2
            
            val params = window.attributes
            params.width = dialogWidth
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.wd_dance_dialog_record_exit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // The listeners read the callback fields at click time, so callbacks set after this point
        // still take effect.
        setupListeners()
    }

    /**
     * 绑定视图
     */
    private fun bindViews(view: View) {
        restartButton = view.findViewById(R.id.btn_restart_record)
        exitButton = view.findViewById(R.id.btn_exit)
    }

    /**
     * 设置按钮监听
     */
    private fun setupListeners() {
        // 重新拍摄按钮
        restartButton?.setOnClickListener {
            // Both buttons invoke their callback before dismiss, and a null callback just closes
            // the dialog.
            onRestartListener?.invoke()
            dismiss()
        }

        // 退出按钮
        exitButton?.setOnClickListener {
            onExitListener?.invoke()
            dismiss()
        }
    }

    /**
     * 设置重新拍摄回调
     */
    fun setOnRestartListener(listener: (() -> Unit)?) {
        this.onRestartListener = listener
    }

    /**
     * 设置退出回调
     */
    fun setOnExitListener(listener: (() -> Unit)?) {
        this.onExitListener = listener
    }

    companion object {
        /**
         * Takes no parameters, so all configuration goes through the two callback setters.
         */
        fun create(): RecordExitDialogFragment {
            return RecordExitDialogFragment()
        }
    }
}
