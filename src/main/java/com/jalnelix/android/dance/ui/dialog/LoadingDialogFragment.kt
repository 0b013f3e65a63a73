/*
 * Shows a non-cancelable loading dialog with a circular progress view, a percentage label, a
 * message and an optional close button. Initial values come from the arguments Bundle written by
 * create and are read in onCreate, and the setters may be called at any time after that. A setter
 * called before onViewCreated has bound the views stores its value in a pending field. Once the
 * views exist, applyPendingState pushes the pending value, or else the stored field, into them.
 * The close button runs the optional close callback and then dismisses.
 */
package com.jalnelix.android.dance.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalnelix.android.dance.R
import com.jalnelix.android.dance.view.CircularProgressView

/**
 * 加载对话框
 * 
 * 特性：
 * - 显示环形进度
 * - 支持显示关闭按钮
 */
class LoadingDialogFragment : DialogFragment() {

    private var closeButton: ImageButton? = null
    private var progressBar: CircularProgressView? = null
    private var loadingTextView: TextView? = null
    private var progressTextView: TextView? = null

    /**
     * These hold the current values and are kept even after the views exist, so applyPendingState
     * can fall back to them; the defaults match the defaults of create.
     */
    private var progress: Int = 0
    private var loadingText: String = "加载中"
    private var showCloseButton: Boolean = false

    // 视图创建前设置的值，待视图创建后应用
    private var pendingProgress: Int? = null
    private var pendingLoadingText: String? = null
    private var pendingShowCloseButton: Boolean? = null

    // 关闭按钮点击回调
    private var onCloseListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment has no arguments Bundle, the field defaults stay in place.
        arguments?.let {
            progress = it.getInt(ARG_PROGRESS, 0)
            loadingText = it.getString(ARG_LOADING_TEXT, "加载中")
            showCloseButton = it.getBoolean(ARG_SHOW_CLOSE_BUTTON, false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the dialog's content is set, which is why the window is
        // set up here rather than in onViewCreated; clearing FLAG_DIM_BEHIND together with a zero
        // dimAmount leaves the screen behind undimmed.
        dialog.window?.let { window ->
            window.requestFeature(android.view.Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
            window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val params = window.attributes
            params.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT
            params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT
            params.dimAmount = 0f
            window.attributes = params
        }
        // Back presses and outside taps do not close it, so only the close button or a dismiss
        // from the caller does.
        isCancelable = false
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.wd_dance_dialog_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // Must follow bindViews, because applying the state writes into the views that bindViews
        // just looked up.
        applyPendingState()
    }

    /**
     * 绑定视图
     */
    private fun bindViews(view: View) {
        closeButton = view.findViewById(R.id.btn_close)
        progressBar = view.findViewById(R.id.progress_bar)
        loadingTextView = view.findViewById(R.id.tv_loading_text)
        progressTextView = view.findViewById(R.id.tv_progress_text)
    }

    /**
     * 应用挂起的状态
     */
    private fun applyPendingState() {
        // A pending value wins over the field; each setter also writes the field, so for example
        // setProgress(40) before the view exists yields 40 on either path.
        val progressValue = pendingProgress ?: progress
        val textValue = pendingLoadingText ?: loadingText
        val showCloseValue = pendingShowCloseButton ?: showCloseButton

        progressBar?.progress = progressValue
        // The label shows the raw integer followed by a percent sign, so 40 renders as 40%, and no
        // clamping to 0..100 happens here.
        progressTextView?.text = "${progressValue}%"
        loadingTextView?.text = textValue
        closeButton?.visibility = if (showCloseValue) View.VISIBLE else View.GONE

        // 关闭按钮点击事件
        closeButton?.setOnClickListener {
            // The callback runs first and dismiss second, so the listener is called before
            // dismissal starts; a null callback just closes the dialog.
            onCloseListener?.invoke()
            dismiss()
        }
        
        // 清除挂起状态
        pendingProgress = null
        pendingLoadingText = null
        pendingShowCloseButton = null
    }

    /**
     * 设置进度
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        // Only progressBar is checked, but progressTextView is also written; both are looked up
        // together in bindViews, so they become available at the same time.
        if (progressBar != null) {
            progressBar?.progress = progress
            progressTextView?.text = "${progress}%"
        } else {
            pendingProgress = progress
        }
    }

    /**
     * 设置加载文本
     */
    fun setLoadingText(text: String) {
        this.loadingText = text
        if (loadingTextView != null) {
            loadingTextView?.text = text
        } else {
            pendingLoadingText = text
        }
    }

    /**
     * 设置是否显示关闭按钮
     */
    fun setShowCloseButton(show: Boolean) {
        this.showCloseButton = show
        if (closeButton != null) {
            closeButton?.visibility = if (show) View.VISIBLE else View.GONE
        } else {
            pendingShowCloseButton = show
        }
    }

    /**
     * 设置关闭按钮点击回调
     */
    fun setOnCloseListener(listener: (() -> Unit)?) {
        // The listener is read only when the close button is clicked, so it can be set before or
        // after the dialog is shown.
        this.onCloseListener = listener
    }

    companion object {
        private const val ARG_PROGRESS = "progress"
        private const val ARG_LOADING_TEXT = "loading_text"
        private const val ARG_SHOW_CLOSE_BUTTON = "show_close_button"

        fun create(
            progress: Int = 0, 
            loadingText: String = "加载中",
            showCloseButton: Boolean = false
        ): LoadingDialogFragment {
            // The values go into the arguments Bundle, which the fragment keeps across recreation,
            // and onCreate copies them into the fields.
            val fragment = LoadingDialogFragment()
            val args = Bundle()
            args.putInt(ARG_PROGRESS, progress)
            args.putString(ARG_LOADING_TEXT, loadingText)
            args.putBoolean(ARG_SHOW_CLOSE_BUTTON, showCloseButton)
            fragment.arguments = args
            return fragment
        }
    }
}
